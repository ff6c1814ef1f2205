/*
 * Shows a server-side list of flows one page at a time, with a name search, a date-range filter,
 * adding a flow, opening its details and deleting it. Every fetch goes through getFlowList, which
 * signs the current filter fields (mTimeStart, mTimeEnd, mLcmc, mPageNumber) and posts them with
 * OkHttp. The network callbacks run off the main thread, so they only store results in fields and
 * post a message code to mFlowHandler. mFlowHandler runs on the main thread: it closes the
 * progress indicator, then either appends the page to mFMList and rebuilds the adapter, or rolls
 * the page back and shows a toast. Because a successful fetch appends rather than replaces, each
 * fresh query first sets mPageNumber to 0 and clears mFMList, then calls getFlowList.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.FlowManagerAdapter;
import com.brivibex.caiyunguanjia.bean.FlowManagerBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 流程管理
 */
public class FlowManagerActivity extends BaseActivity {
    private RelativeLayout mrlBack; // 标题栏返回按钮区域
    private RelativeLayout mrlNotData; // 无数据提示区域
    /**
     * Root layout; tapping it only hides the keyboard (see onClick), it never triggers a search.
     */
    private RelativeLayout mrlAll;
    private PullToRefreshListView mPullRefreshListView;
    private TextView mtvAdd;
    private TextView mtvSearch;
    private TextView mtvTime;
    private EditText metSearch;
    /**
     * Rows gathered across all pages loaded so far; the adapter is built over this list and the
     * item-click handler indexes into it.
     */
    private List<FlowManagerBean> mFMList = null;
    /**
     * Latest page parsed on the network thread and read by mFlowHandler on
     * HANDLER_MASSAGE_GET_SUCCESS; each successful response replaces it.
     */
    private List<FlowManagerBean> mFMTempList = null;
    private FlowManagerAdapter mFMAdapter = null;
    /**
     * Date dialog currently open, set back to null once it is confirmed with an end time or
     * cancelled.
     */
    private NoChangeDateDialog mDateDlg;

    /**
     * Handler message codes; mFlowHandler also handles the literal codes 88 (server code "2",
     * login timed out) and 99 (transport failure or non-200 status).
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_DELETE_LOSE = 2;
    private static final int HANDLER_MASSAGE_DELETE_SUCCESS = 3;
    /**
     * Server "message" text from the last rejected request; the handler shows it only when the
     * message's arg1 is 2333.
     */
    private String mErrorMsg = "";
    /**
     * Date bounds sent as startDate and endDate; both stay empty unless a valid range is confirmed
     * in the date dialog.
     */
    private String mTimeStart = "";
    private String mTimeEnd = "";
    /**
     * Trimmed search text, captured when the search button is tapped and sent as "lcmc".
     */
    private String mLcmc = "";
    /**
     * Zero-based page index sent as "page"; a pull-up raises it before fetching, and a failed list
     * fetch lowers it again so the next pull-up asks for the same page.
     */
    private int mPageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_manager);
        // The list has to exist before the first fetch, because the success handler appends into
        // it.
        mFMList = new ArrayList<FlowManagerBean>();
        initViews();
        onClick();

        // The first load runs with empty filters and page 0.
        getFlowList();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlAll = (RelativeLayout) findViewById(R.id.fm_rl_all);
        mtvAdd = (TextView) findViewById(R.id.fm_tv_add);
        mtvTime = (TextView) findViewById(R.id.fm_tv_create_time);
        mtvSearch = (TextView) findViewById(R.id.fm_tv_search);
        metSearch = (EditText) findViewById(R.id.fm_et_search);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.fm_lv_flow);

        // 下拉刷新设置
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        // The no-argument proxy changes the labels at both ends; the proxy calls below with
        // (false, true) then replace the pull-up end's labels, so the two gestures show different
        // text.
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新"); // 刚下拉时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中..."); // 刷新时
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新"); // 下拉达到一定距离时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载"); // 刚上拉时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中..."); // 加载时
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载"); // 上拉达到一定距离时，显示的提示

    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Hides the keyboard and clears focus from the search box without changing any filter.
        mrlAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();
            }
        });

        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A new search starts again at page 0 and empties the list, since a successful
                // fetch appends to what is already there.
                mLcmc = metSearch.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();
                mPageNumber = 0;
                mFMList.clear();
                getFlowList();
            }
        });

        mtvAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(FlowManagerActivity.this, AddFlowActivity.class);
                // Request code 0 is the one onActivityResult checks to decide whether to reload.
                startActivityForResult(intent, 0);
            }
        });

        mtvTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Passing true makes the dialog show its title row.
                showDateDialog(true);
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // GetDataTask ends the refresh animation after two seconds whatever the request
                // does; the failure branches of mFlowHandler never call onRefreshComplete
                // themselves.
                new GetDataTask().execute();
                mPageNumber = 0;
                mFMList.clear();
                getFlowList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
                // Example: after pages 0 and 1 have loaded, mPageNumber is 1, so this requests
                // page 2; if that fetch fails, the handler sets it back to 1.
                mPageNumber = mPageNumber + 1;
                getFlowList();
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Does nothing until at least one page has loaded and the adapter exists.
                if (mFMAdapter != null && mFMList.size() > 0) {
                    // Position 0 belongs to the pull-to-refresh header row, so the first flow row
                    // arrives as position 1 and maps to index 0.
                    FlowManagerBean bean = mFMList.get(position - 1);
                    if (bean != null) {
                        Intent intent = new Intent(FlowManagerActivity.this, FlowDetailsActivity.class);
                        intent.putExtra("bean", bean);
                        startActivity(intent);
                    } else {
                        MsgToast.toast(FlowManagerActivity.this, "请选择一个流程", "s");
                    }
                }
            }
        });
    }

    // 获取流程列表
    private void getFlowList() {
        // The progress indicator shown here is closed by mFlowHandler, which calls closePro for
        // every message it receives.
        showPro(FlowManagerActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The signed map holds the same values as the form body, except appkey and sign; the token
        // goes into the signature input only and is never sent as a field.
        Map<String, String> map = new HashMap<String, String>();
        map.put("startDate", mTimeStart);
        map.put("endDate", mTimeEnd);
        map.put("lcmc", mLcmc);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("page", "" + mPageNumber);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // timeStr is reused so that the timestamp sent matches the timestamp that was signed.
        RequestBody body = new FormBody.Builder().add("startDate", mTimeStart).add("endDate", mTimeEnd).add("lcmc", mLcmc).add("dljgbm", Global.global_dljgbm).add("dljguuid", Global.global_dljguuid).add("page", "" + mPageNumber).add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.flowListUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // These callbacks run on an OkHttp thread, so they touch no views and only set fields and
        // post handler messages.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mFlowHandler.obtainMessage();
                // arg2 = 1 marks a list request, so the handler rolls mPageNumber back on codes 99
                // and 88; deleteFlow leaves arg2 unset.
                msg.what = 99;
                msg.arg2 = 1;
                mFlowHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        // The body is never read on this path, so the response is closed
                        // explicitly.
                        response.close();
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = 99;
                        msg.arg2 = 1;
                        mFlowHandler.sendMessage(msg);
                    } else {
                        // A null result from Util.getGsonObject falls to the else branch below and
                        // leads to the generic failure toast.
                        JsonObject json = Util.getGsonObject(response.body().string());

                        if (json != null) {
                            // Code "1" means success, "2" sends the user to login through message
                            // 88, and any other code reports the server's message.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                mFMTempList = new ArrayList<FlowManagerBean>();
                                JsonArray dataArray = json.getAsJsonArray("data");
                                // The "data" array is deserialized straight into FlowManagerBean
                                // objects; this replaces the empty list assigned just above.
                                mFMTempList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<FlowManagerBean>>() {
                                }.getType());
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mFlowHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = 88;
                                msg.arg2 = 1;
                                mFlowHandler.sendMessage(msg);
                            } else {
                                // arg1 2333 tells the handler to show mErrorMsg instead of the
                                // generic text.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mFlowHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mFlowHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mFlowHandler.sendMessage(msg);
                        }

                    }
                } catch (Exception e) {
                    Message msg = mFlowHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mFlowHandler.sendMessage(msg);
                }
            }
        });
    }

    // 删除流程
    public void deleteFlow(String id, String lcId) {
        // Uses the same signing scheme as getFlowList, signing only id, lcid and timestamp.
        showPro(FlowManagerActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("lcid", lcId);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder().add("id", id).add("lcid", lcId).add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.deleteFlowUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mFlowHandler.obtainMessage();
                // Without arg2, the handler leaves mPageNumber unchanged for delete failures.
                msg.what = 99;
                mFlowHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = 99;
                        mFlowHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());

                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                // On success the handler reloads the list from page 0, so the
                                // deleted row disappears.
                                msg.what = HANDLER_MASSAGE_DELETE_SUCCESS;
                                mFlowHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = 88;
                                mFlowHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mFlowHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                                mFlowHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                            mFlowHandler.sendMessage(msg);
                        }

                    }
                } catch (Exception e) {
                    Message msg = mFlowHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                    mFlowHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 (adding a flow) is handled; result code 1 reloads from the first page,
        // and any other result leaves the list as it is.
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    mPageNumber = 0;
                    mFMList.clear();
                    getFlowList();
                }
                break;
            default:
                break;
        }
    }

    // 流程管理数据列表
    private Handler mFlowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the progress indicator closes for every code, including
            // unknown ones.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_SUCCESS: {
                    mPullRefreshListView.onRefreshComplete();
                    // Row count before appending, used to scroll to the first new row. Example: 10
                    // rows shown, a page of 10 arrives, so the size becomes 20 and the selection
                    // moves to index 10.
                    int position = mFMList.size();
                    if (mFMTempList != null && mFMTempList.size() > 0) {
                        mFMList.addAll(mFMTempList);
                    }

                    // The no-data view stays visible only when nothing at all has loaded, for
                    // example when page 0 returns an empty data array.
                    if (mFMList != null && mFMList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is set on every success, which resets the scroll position; the
                    // setSelection below moves it back to where the new rows begin.
                    mFMAdapter = new FlowManagerAdapter(FlowManagerActivity.this, mFMList);
                    mPullRefreshListView.setAdapter(mFMAdapter);
                    if (mFMList.size() > position) {
                        if (mFMTempList.size() > 0) {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        } else {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mFMList.size() - 1);
                        }
                    }
                    break;
                }
                case HANDLER_MASSAGE_GET_LOSE:
                    // Undoes a pull-up increment so the next attempt requests the same page; page
                    // 0 is never lowered further.
                    if (mPageNumber > 0) {
                        mPageNumber = mPageNumber - 1;
                    }
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(FlowManagerActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(FlowManagerActivity.this, "获取流程列表失败，请重试", "s");
                    }
                    break;
                // After a delete, the list is reloaded from page 0 rather than edited in place.
                case HANDLER_MASSAGE_DELETE_SUCCESS:
                    mPageNumber = 0;
                    mFMList.clear();
                    getFlowList();
                    break;
                case HANDLER_MASSAGE_DELETE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(FlowManagerActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(FlowManagerActivity.this, "删除失败，请稍后重试", "s");
                    }
                    break;
                // Login timed out: the page is rolled back only for list requests (arg2 1), then
                // LoginActivity opens with mark 1 while this activity stays in the back stack.
                case 88:
                    if (msg.arg2 == 1 && mPageNumber > 0) {
                        mPageNumber = mPageNumber - 1;
                    }
                    MsgToast.toast(FlowManagerActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(FlowManagerActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    if (msg.arg2 == 1 && mPageNumber > 0) {
                        mPageNumber = mPageNumber - 1;
                    }
                    MsgToast.toast(FlowManagerActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sleeps two seconds on a background thread, then on the main thread ends the pull-to-refresh
     * animation; its result is always null.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        @Override
        protected LinearLayout doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Opens the date dialog set to today's year, month and day from Util; isClickType controls
     * whether the title row is shown.
     */
    private void showDateDialog(boolean isClickType) {
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();

        // 选择日期对话框
        mDateDlg = new NoChangeDateDialog(FlowManagerActivity.this, R.style.CustomDialog, setYear, setMonth, setDay);
        mDateDlg.show();
        RelativeLayout rlTitle = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        // 是否显示标题
        if (!isClickType) {
            rlTitle.setVisibility(View.GONE);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
        }
        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both bounds are reset on every confirm that has an end time. If range mode is not
                // chosen, they stay empty and the list is fetched without a date filter.
                int year, month, day;
                int endYear, endMonth, endDay;
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                // If no end time was chosen, only a toast appears; the dialog stays open and the
                // filters and list are left unchanged.
                if (!bean.isEndChose()) {
                    MsgToast.toast(FlowManagerActivity.this, "请选择结束时间", "s");
                } else {
                    mTimeStart = "";
                    mTimeEnd = "";
                    if (bean != null) {
                        year = mDateDlg.getYear();
                        month = mDateDlg.getMonth();
                        day = mDateDlg.getDate();
                        // Caps days for 30-day months, for example month 4 with day 31 becomes 30.
                        if (month == 4 || month == 6 || month == 9 || month == 11) // 小月
                        {
                            if (day > 30)
                                day = 30;
                        } else if (month == 2) // 闰年和平年的2月
                        {
                            // February is capped at 29 when year % 4 is 0 and at 28 otherwise, for
                            // example day 30 with year % 4 equal to 1 becomes 28.
                            int ys = year % 4;
                            if (ys == 0) {
                                if (day > 29)
                                    day = 29;
                            } else {
                                if (day > 28)
                                    day = 28;
                            }
                        }

                        // 是否选择区间查询
                        if (bean.isChoseType()) {
                            // The end date is capped by the same month rules as the start date.
                            endYear = mDateDlg.getEndYear();
                            endMonth = mDateDlg.getEndMonth();
                            endDay = mDateDlg.getEndDate();
                            if (endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) // 小月
                            {
                                if (endDay > 30)
                                    endDay = 30;
                            } else if (endMonth == 2) // 闰年和平年的2月
                            {
                                int ys = endYear % 4;
                                if (ys == 0) {
                                    if (endDay > 29)
                                        endDay = 29;
                                } else {
                                    if (endDay > 28)
                                        endDay = 28;
                                }
                            }

                            // Compares year, then month, then day. Example: start month 5 day 10
                            // and end month 5 day 9 in the same year is rejected. Because both
                            // bounds were already cleared above, a later search or refresh runs
                            // without a date filter until a valid range is confirmed.
                            if (year > endYear || year == endYear && month > endMonth || year == endYear && month == endMonth && day > endDay) {
                                MsgToast.toast(FlowManagerActivity.this, "结束时间不能在开始时间之前！", "s");
                                return;
                            } else {
                                // Month and day are looked up by index in the Constant tables, so
                                // month must be 1 to 12 and day 1 to 31; the caps above keep the
                                // day inside that range.
                                mTimeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                                mTimeEnd = endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1];
                                if (isClickType) {
                                    String str = mTimeStart + "~" + mTimeEnd;
                                }
                            }
                        }
                    }
                    // Confirming starts a fresh query from page 0, with or without a date range.
                    mPageNumber = 0;
                    mFMList.clear();
                    getFlowList();
                    // The dialog is dismissed only after the fetch has started, and the field is
                    // cleared so the next tap builds a new dialog.
                    mDateDlg.dismiss();
                    mDateDlg = null;
                }
            }
        });

        // 取消按钮
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Cancelling leaves the date filters and the list exactly as they were.
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }
}
