/*
 * Shows a filterable, pull-to-refresh list of reception records fetched from a server, and lets
 * the user assign or delete one checked record. Status tabs, the date dialog and pull-down refresh
 * set the mStatus, mSearchMonth, mTimeStart and mTimeEnd filters and then call getReceptionList,
 * which posts a signed form request through the shared OkHttp client. The network callbacks run
 * off the main thread, so they only parse the reply and post message codes to mTaskHandler. The
 * handler then updates the list, shows toasts or opens the login screen. Deletion takes the same
 * path through deleteTask and then reloads the list, and the first load starts from onCreate
 * through changeBackground.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ReceptionListAdapter;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.bean.ReceptionInfoBean;
import com.brivibex.caiyunguanjia.dialog.DateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

public class ReceptionInfoActivity extends BaseActivity {

    private RelativeLayout mrlBack, mrlDate;
    private TextView mtvAll, mtvYSL, mtvWSL, mtvYWC, mtvYLS, mtvDF, mtvDelete, mtvShowTime;
    private LinearLayout mllMenu;
    private ImageView mimgAll, mimgYSL, mimgWSL, mimgYWC, mimgYLS, mimgMenu, mimgCalendar;
    private RelativeLayout mrlNotData;
    /**
     * An empty string means no status filter. changeBackground highlights the tab that matches the
     * value; any other value leaves every tab unhighlighted but is still sent as slzt.
     */
    private String mStatus = "";// 未受理 001，已受理 002，已完成 003, 已拉锁 004
    /**
     * Set only by the dialog's month mode, as year-month-01. Each confirm clears all three date
     * filters first, so after a confirm either this field or the start/end pair is filled, never
     * both.
     */
    private String mSearchMonth = "";//年月
    private String mTimeStart = "";//开始时间
    private String mTimeEnd = "";//结束时间
    /**
     * Written on the network thread from the server's "message" field just before a message with
     * arg1 2333 is sent, so the handler can show the server's own text.
     */
    private String mErrorMsg = "";
    /**
     * Tracks whether mllMenu is visible. The menu button toggles it, and touch scrolling or a
     * pull-down resets it to false.
     */
    private boolean isMenuShow = false;
    private PullToRefreshListView mPullRefreshListView;
    private ReceptionListAdapter mReceptionListAdapter = null;
    /**
     * Each successful load replaces this list. Item clicks and getChoseItem read it, so the
     * checked flags they look at live on these beans.
     */
    private List<ReceptionInfoBean> mReceptionInfoBeanList = null;
    /**
     * The checked row found by getChoseItem, or null if none is checked. Assign and delete act on
     * it, and every delete reply sets it back to null.
     */
    private ReceptionInfoBean mCheckBean = null;
    private DateDialog mDateDlg;

    /**
     * What codes handled by mTaskHandler; the session-timeout code 88 and the connection-error
     * code 99 are used as literals instead.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_DEL_LOSE = 2;
    private static final int HANDLER_MASSAGE_DEL_SUCCESS = 3;


    /**
     * Created with the activity on the main thread, so handleMessage runs there. This lets the
     * OkHttp callbacks reach the views only by posting messages.
     */
    private Handler mTaskHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This runs first for every code, including 88 and 99, so the progress shown by
            // getReceptionList or deleteTask is always closed, whatever the outcome.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    mReceptionInfoBeanList = (List<ReceptionInfoBean>) msg.obj;
                    mPullRefreshListView.onRefreshComplete();
                    // An empty or null result shows the no-data view, but an adapter is still
                    // installed so the rows from the previous load disappear.
                    if (mReceptionInfoBeanList != null && mReceptionInfoBeanList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built on each load, because each load delivers a new
                    // list object in mReceptionInfoBeanList.
                    mReceptionListAdapter = new ReceptionListAdapter(mReceptionInfoBeanList, ReceptionInfoActivity.this);
                    mPullRefreshListView.setAdapter(mReceptionListAdapter);
                    break;
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // arg1 is 2333 only when the server answered with a code other than "1" or
                    // "2"; mErrorMsg then holds its message. A null JSON body or a parse exception
                    // arrives without it and gets the fixed text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ReceptionInfoActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ReceptionInfoActivity.this, "获取业务列表失败，请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_DEL_LOSE:
                    // Failure and success both clear the selection and reload, so the list shows
                    // the server's state after any delete attempt.
                    mCheckBean = null;
                    getReceptionList();
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ReceptionInfoActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ReceptionInfoActivity.this, "删除失败", "s");
                    }
                    break;
                case HANDLER_MASSAGE_DEL_SUCCESS:
                    mCheckBean = null;
                    getReceptionList();
                    MsgToast.toast(ReceptionInfoActivity.this, "删除成功", "s");
                    break;
                // Either request sends 88 when the server returns code "2". LoginActivity opens
                // with mark 1, and this activity is not finished.
                case 88:
                    MsgToast.toast(ReceptionInfoActivity.this, "登录超时，请重新登录", "s");
                    Intent it = new Intent(ReceptionInfoActivity.this, LoginActivity.class);
                    it.putExtra("mark", 1);
                    startActivity(it);
                    break;
                // Sent on a transport failure or any HTTP status other than 200.
                case 99:
                    MsgToast.toast(ReceptionInfoActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receptioninfo_manager);
        // The status filter can come from the launching intent; a missing extra becomes "", which
        // means all statuses.
        mStatus = getIntent().getStringExtra("status_chose");
        mStatus = mStatus == null ? "" : mStatus;
        // The order matters: views must be bound before listeners attach, and changeBackground
        // both paints the tabs and performs the first load.
        initView();
        onClick();
        changeBackground();
    }

    private void initView() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlBack = (RelativeLayout) findViewById(R.id.rp_back);
        mrlDate = (RelativeLayout) findViewById(R.id.business_manager_rl_date);
        mtvAll = (TextView) findViewById(R.id.reception_tv_all);
        mtvYSL = (TextView) findViewById(R.id.reception_tv_ysl);
        mtvWSL = (TextView) findViewById(R.id.reception_tv_wsl);
        mtvYWC = (TextView) findViewById(R.id.reception_tv_ywc);
        mtvYLS = (TextView) findViewById(R.id.reception_tv_yls);
        mllMenu = (LinearLayout) findViewById(R.id.task_ll_menu);
        mtvDF = (TextView) findViewById(R.id.task_menu_tv_df);
        mtvDelete = (TextView) findViewById(R.id.task_menu_tv_delete);
        mimgAll = (ImageView) findViewById(R.id.task_img_all);
        mimgYSL = (ImageView) findViewById(R.id.task_img_ysl);
        mimgWSL = (ImageView) findViewById(R.id.task_img_being);
        mimgYWC = (ImageView) findViewById(R.id.task_img_postpone);
        mimgYLS = (ImageView) findViewById(R.id.task_img_not_begin);
        mimgMenu = (ImageView) findViewById(R.id.task_img_menu);
        mtvShowTime = (TextView) findViewById(R.id.task_tv_time);
        mimgCalendar = (ImageView) findViewById(R.id.reception_img_rili);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.reception_lv);
        // The label is computed once, at creation, so it shows when the screen opened, not when
        // the list was last refreshed.
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只下拉
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Each status tab sets mStatus and calls changeBackground, which repaints the tabs and
        // reloads the list with the current date filters.
        mtvAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mStatus = "";
                changeBackground();
            }
        });

        mtvYSL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mStatus = "002";
                changeBackground();
            }
        });

        mtvWSL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mStatus = "001";
                changeBackground();
            }
        });

        mtvYWC.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mStatus = "003";
                changeBackground();
            }
        });

        mtvYLS.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mStatus = "004";
                changeBackground();
            }
        });
        mimgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state drives both the menu's visibility and the icon rotation passed to
                // ViewUtil.mRotate.
                isMenuShow = !isMenuShow;
                int type = 0;
                if (isMenuShow) {
                    type = View.VISIBLE;
                } else {
                    type = View.GONE;
                }
                mllMenu.setVisibility(type);
                ViewUtil.mRotate(mimgMenu, isMenuShow);
            }
        });

        mtvDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChoseItem rescans the current list on each tap, so a selection from an
                // earlier load is never reused.
                getChoseItem();
                if (mCheckBean != null) {
                    // Only a record whose blzt is "001" can be assigned. AddTaskActivity receives
                    // the bean plus from "1" and type "0", and is started with request code 0.
                    if (mCheckBean.getBlzt().equals("001")) {
                        Intent intent = new Intent(ReceptionInfoActivity.this, AddTaskActivity.class);
                        intent.putExtra("RPbean", mCheckBean);
                        intent.putExtra("from", "1");
                        intent.putExtra("type", "0");
                        startActivityForResult(intent, 0);
                    } else {
                        MsgToast.toast(ReceptionInfoActivity.this, "只有未受理状态才能分配任务", "s");
                    }
                } else {
                    MsgToast.toast(ReceptionInfoActivity.this, "请选择一个业务", "s");
                }

            }
        });

        mtvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChoseItem();
                if (mCheckBean != null) {
                    // Only blzt "002" is refused. Any other value goes straight to deleteTask,
                    // with no confirmation step.
                    if (mCheckBean.getBlzt().equals("002")) {
                        MsgToast.toast(ReceptionInfoActivity.this, "已受理业务不能删除", "s");
                    } else {
                        deleteTask();
                    }
                } else {
                    MsgToast.toast(ReceptionInfoActivity.this, "请选择一个业务", "s");
                }
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean index is the click position minus one, so the row at position 1 opens
                // the first bean. The guard skips clicks before the first load and on an empty
                // list.
                if (mReceptionListAdapter != null && mReceptionInfoBeanList.size() > 0) {
                    Intent intent = new Intent(ReceptionInfoActivity.this, ReceptionActivity.class);
                    intent.putExtra("HZID", mReceptionInfoBeanList.get(position - 1).getId());
                    startActivity(intent);
                }
            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts both the two-second GetDataTask and a real reload. The
                // failure, 88 and 99 branches of the handler do not end the refresh, so
                // GetDataTask is what stops the indicator after a failed load.
                new GetDataTask().execute();
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                // 刷新列表
                getReceptionList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
            }
        });
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll hides the menu; a fling that continues on its own
                // leaves it alone.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mllMenu.setVisibility(View.GONE);
                    isMenuShow = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mrlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
    }

    /**
     * The map must hold the same fields and values as the form body, apart from appkey and sign,
     * because the sign is computed over the map together with the token string. Adding a body
     * field without putting it in the map changes what the signature covers.
     */
    private void getReceptionList() {
        showPro(this);
        String md5Str = "";
        // The same timestamp string goes into both the signed map and the body, so the two always
        // match.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("slzt", mStatus);
        map.put("sqrqq", mTimeStart);
        map.put("sqrqz", mTimeEnd);
        map.put("sqyf", mSearchMonth);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("slzt", mStatus)
                .add("sqrqq", mTimeStart)
                .add("sqrqz", mTimeEnd)
                .add("sqyf", mSearchMonth)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.getReceptionList).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = null;
                msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = null;
                try {
                    // A non-200 status is reported as a connection error, and the body is closed
                    // without being read.
                    if (response.code() != 200) {
                        response.body().close();
                        msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        // getGsonObject can return null here; that case becomes a list failure
                        // with the generic toast.
                        if (json != null) {
                            // "1" means success and "2" leads to the login screen; any other code
                            // takes its message text. A missing "code" or "message" field throws,
                            // and the catch below turns that into a generic list failure.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                // The rows are collected into a new list that the success
                                // message carries to the main thread. A missing field makes
                                // getAsString throw, and the catch below turns that into a list
                                // failure, so one bad row fails the whole load.
                                List<ReceptionInfoBean> list = new ArrayList<ReceptionInfoBean>();
                                for (JsonElement jsonEle : jsonArray) {
                                    JsonObject jsonData = jsonEle.getAsJsonObject();
                                    ReceptionInfoBean bean = new ReceptionInfoBean();
                                    bean.setCompanyName(jsonData.get("gsmc").getAsString());// 客户名
                                    bean.setReceptionType(jsonData.get("ywlx_mc").getAsString());//业务类型
                                    bean.setTime(jsonData.get("lyrq").getAsString());//操作时间
                                    bean.setUserName(jsonData.get("KHMC").getAsString());//联系人
                                    bean.setId(jsonData.get("HZID").getAsString());//任务id
                                    // BLZT is the only field read through Util.getNullKeyString
                                    // instead of get(...).getAsString().
                                    bean.setBlzt(Util.getNullKeyString(jsonData, "BLZT"));
                                    list.add(bean);
                                }
                                msg = mTaskHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                msg.obj = list;
                                mTaskHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                msg = mTaskHandler.obtainMessage();
                                msg.what = 88;
                                mTaskHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                msg = mTaskHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mTaskHandler.sendMessage(msg);
                            }
                        } else {
                            msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mTaskHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 延时两秒后结束刷新状态
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        /**
         * Sleeps 2000 ms on a background thread. An interruption is logged and cuts the wait
         * short, and the result is always null and is never read.
         */
        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("msg", "GetDataTask:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // Runs on the main thread after the wait and ends the refresh state, whether or not
            // the real load has finished.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Callers make sure mCheckBean is non-null through getChoseItem first. Only hzid and timestamp
     * are signed; appkey and sign go in the body only.
     */
    private void deleteTask() {
        showPro(this);
        String md5Str = "";
        String hzid = "" + mCheckBean.getId();
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("hzid", hzid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("hzid", hzid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.deleteywhz).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = null;
                msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = null;
                try {
                    // As with the list request, any non-200 status becomes a connection error with
                    // code 99.
                    if (response.code() != 200) {
                        response.body().close();
                        msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                msg = mTaskHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_DEL_SUCCESS;
                                mTaskHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                msg = mTaskHandler.obtainMessage();
                                msg.what = 88;
                                mTaskHandler.sendMessage(msg);
                            } else {
                                // The server text is saved before DEL_LOSE is sent with arg1 2333,
                                // so the handler shows it instead of "删除失败".
                                mErrorMsg = json.get("message").getAsString();
                                msg = mTaskHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_DEL_LOSE;
                                mTaskHandler.sendMessage(msg);
                            }
                        } else {
                            msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_DEL_LOSE;
                            mTaskHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_DEL_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Walks the whole list. If several rows are checked the last one wins, and if none is checked
     * mCheckBean stays null. The rotate call passes the unchanged isMenuShow, so the menu's
     * visibility is not changed here.
     */
    private void getChoseItem() {
        mCheckBean = null;
        ViewUtil.mRotate(mimgMenu, isMenuShow);
        if (mReceptionInfoBeanList != null) {
            for (int i = 0; i < mReceptionInfoBeanList.size(); i++) {
                boolean isCheck = mReceptionInfoBeanList.get(i).ischeck();
                if (isCheck) {
                    mCheckBean = new ReceptionInfoBean();
                    mCheckBean = mReceptionInfoBeanList.get(i);
                }
            }
        }
    }

    /**
     * Builds a new DateDialog on each open, preset to the current year, month and day from Util.
     */
    private void showDateDialog() {
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        mDateDlg = new DateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay);
        mDateDlg.show();
        // The buttons are looked up after show(), because a Dialog builds its content views when
        // it is first shown.
        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
        btnOk.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // The old filters are saved so a rejected range can restore them. All three are
                // then cleared, so the month filter and the range filter never apply together.
                String oldMonth = mSearchMonth;
                String oldStart = mTimeStart;
                String oldEnd = mTimeEnd;
                mSearchMonth = "";
                mTimeStart = "";
                mTimeEnd = "";
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                // If the dialog returns no picker bean, all date filters stay cleared and the
                // reload below runs without a date filter.
                if (bean != null) {
                    int year = mDateDlg.getYear();
                    int month = mDateDlg.getMonth();
                    int day = mDateDlg.getDate();
                    // Caps the day at the month's length: month 4, day 31 becomes 30; month 2
                    // becomes 29 when the year divides by 4 and 28 otherwise. Other months keep
                    // the picked day.
                    if (month == 4 || month == 6 || month == 9 || month == 11) {
                        if (day > 30) {
                            day = 30;
                        }
                    } else if (month == 2) {
                        int ys = year % 4;
                        if (ys == 0) {
                            if (day > 29) {
                                day = 29;
                            }
                        } else {
                            if (day > 28) {
                                day = 28;
                            }
                        }
                    }
                    // Month mode: mSearchMonth gets year-month-01, the label shows only year and
                    // month, and mTimeStart and mTimeEnd stay empty.
                    if (!bean.isChoseType()) {
                        mSearchMonth = year + "-" + Constant.SJDY[month - 1] + "-01";
                        mtvShowTime.setText(year + "-" + Constant.SJDY[month - 1]);
                    } else {
                        int endYear = mDateDlg.getEndYear();
                        int endMonth = mDateDlg.getEndMonth();
                        int endDay = mDateDlg.getEndDate();
                        // The end date is capped with the same month-length rule as the start
                        // date.
                        if (endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
                            if (endDay > 30) {
                                endDay = 30;
                            }
                        } else if (endMonth == 2) {
                            int ys = endYear % 4;
                            if (ys == 0) {
                                if (endDay > 29) {
                                    endDay = 29;
                                }
                            } else {
                                if (endDay > 28) {
                                    endDay = 28;
                                }
                            }
                        }
                        // Compares year, then month, then day. In the same year, start month 5 and
                        // end month 3 is rejected; equal start and end dates pass.
                        if (year > endYear || year == endYear && month > endMonth || year == endYear && month == endMonth && day > endDay) {
                            MsgToast.toast(ReceptionInfoActivity.this, "结束时间不能在开始时间之前！", "s");
                            // The dialog stays open, the previous filters are restored, and the
                            // list is not reloaded.
                            mSearchMonth = oldMonth;
                            mTimeStart = oldStart;
                            mTimeEnd = oldEnd;
                            return;
                        }
                        // SJDY is indexed by month - 1 and SJDY_DAY by day - 1, so month must be 1
                        // to 12 and day at least 1.
                        mTimeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                        mTimeEnd = endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1];
                        String showTime;
                        // When no end was chosen, the label shows only the start, although
                        // mTimeEnd is still sent with the request.
                        if (bean.isEndChose()) {
                            showTime = mTimeStart + "~" + mTimeEnd;
                        } else {
                            showTime = mTimeStart;
                        }
                        mtvShowTime.setText(showTime);
                    }
                }
                // The list reloads before the dialog closes. Clearing mDateDlg means the next open
                // builds a fresh dialog.
                getReceptionList();
                // 取消弹出框
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
        // Cancel leaves the filters and the list as they were.
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 取消弹出框
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }

    /**
     * Looks up the five tab TextViews again, resets them all to black on white, highlights the one
     * that matches mStatus in blue, then reloads. Both onCreate and every tab change reach
     * getReceptionList through here.
     */
    private void changeBackground() {
        mtvAll = (TextView) findViewById(R.id.reception_tv_all);
        mtvYSL = (TextView) findViewById(R.id.reception_tv_ysl);
        mtvWSL = (TextView) findViewById(R.id.reception_tv_wsl);
        mtvYWC = (TextView) findViewById(R.id.reception_tv_ywc);
        mtvYLS = (TextView) findViewById(R.id.reception_tv_yls);
        mtvAll.setTextColor(getResources().getColor(R.color.black));
        mtvYSL.setTextColor(getResources().getColor(R.color.black));
        mtvWSL.setTextColor(getResources().getColor(R.color.black));
        mtvYWC.setTextColor(getResources().getColor(R.color.black));
        mtvYLS.setTextColor(getResources().getColor(R.color.black));
        mimgAll.setBackgroundResource(R.color.white);
        mimgYSL.setBackgroundResource(R.color.white);
        mimgWSL.setBackgroundResource(R.color.white);
        mimgYWC.setBackgroundResource(R.color.white);
        mimgYLS.setBackgroundResource(R.color.white);
        switch (mStatus) {
            case "":
                mtvAll.setTextColor(getResources().getColor(R.color.blue));
                mimgAll.setBackgroundResource(R.color.blue);
                break;
            case "002":
                mtvYSL.setTextColor(getResources().getColor(R.color.blue));
                mimgYSL.setBackgroundResource(R.color.blue);
                break;
            case "001":
                mtvWSL.setTextColor(getResources().getColor(R.color.blue));
                mimgWSL.setBackgroundResource(R.color.blue);
                break;
            case "003":
                mtvYWC.setTextColor(getResources().getColor(R.color.blue));
                mimgYWC.setBackgroundResource(R.color.blue);
                break;
            case "004":
                mtvYLS.setTextColor(getResources().getColor(R.color.blue));
                mimgYLS.setBackgroundResource(R.color.blue);
                break;
        }
        // The reload uses the new mStatus together with the current date filters, which persist
        // across tab changes.
        getReceptionList();
    }
}
