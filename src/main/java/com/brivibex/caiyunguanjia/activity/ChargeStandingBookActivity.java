/*
 * Shows a paged, pull-to-refresh list of charge ledger rows fetched from the server. The rows are
 * filtered by a status code picked from a popup, a payment-type tab and a customer-name search.
 * Each filter change, search or pull-down resets mPageNumber to 0, clears mChargeList and calls
 * getChargeTZList, while a pull-up raises the page and appends to the list. getChargeTZList signs
 * the form fields, posts them with OkHttp and reports back through mPMSBHandler as message codes,
 * so the list and the views change only on the main thread. A sequence number taken on each page-0
 * request lets the handler drop a success that belongs to an older reset.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ChargeStandingBookAdapter;
import com.brivibex.caiyunguanjia.bean.ChargeTZBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.ChangeTaizhangPopWindow;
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Relies on BaseActivity's showPro and closePro around each list request: getChargeTZList opens
 * the progress view, and every handler branch closes it except a dropped stale success.
 */
public class ChargeStandingBookActivity extends BaseActivity {

    /**
     * 获取支出列表失败
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    /**
     * 获取支出列表成功
     **/
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
    /**
     * 删除失败
     */
    private static final int HANDLER_MASSAGE_DELETE_LOSE = 2;
    /**
     * 删除成功
     **/
    private static final int HANDLER_MASSAGE_DELETE_SUCCESS = 3;
    /**
     * 审批状态
     */
    private String mSHZT = "999";
    /**
     * 错误提示语
     */
    private String mErrorMsg = "";
    /**
     * 客户名称
     */
    private String mKHMC = "";
    /**
     * 分页数
     */
    private int mPageNumber = 0;
    /**
     * 支出数据 对象
     */
    private List<ChargeTZBean> mChargeList = null;
    /**
     * 支出数据 对象   临时存储
     */
    private List<ChargeTZBean> mChargeTempList = null;
    /**
     * 最近一次列表请求序号
     */
    private int mListRequestSeq = 0;
    /**
     * 返回
     */
    private RelativeLayout mrlBack;
    /* 选择审批状态 */
    private LinearLayout mllChange;
    /* 整体布局 */
    private LinearLayout mllAll;
    /* 无数据 */
    private RelativeLayout mrlNotData;
    /**
     * 搜索
     */
    private TextView mtvSearch;
    /**
     * 改变审批状态
     */
    private TextView mtvChange;
    /**
     * 客户名称
     */
    private EditText metSearch;
    /**
     * 下拉刷新
     */
    private PullToRefreshListView mPullRefreshListView;
    /**
     * 改变审批状态popwindow
     */
    private ChangeTaizhangPopWindow mPopupWindow;
    /**
     * 台账适配器
     */
    private ChargeStandingBookAdapter mAdapter;
    /**
     * These six fields are filled by ButterKnife.bind in onCreate, so they are usable only after
     * that call; changeBackground colours the three tabs and their underlines from paytype.
     */
    @BindView(R.id.qb_tv)
    TextView qbTv;
    @BindView(R.id.xj_tv)
    TextView xjTv;
    @BindView(R.id.zx_tv)
    TextView zxTv;
    @BindView(R.id.qb_line)
    View qbLine;
    @BindView(R.id.xj_line)
    View xjLine;
    @BindView(R.id.zx_line)
    View zxLine;

    /**
     * Order matters here: views must be bound and looked up before changeBackground and onClick
     * touch them, and mChargeList must exist before any click or handler message clears or appends
     * to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_standing_book);
        ButterKnife.bind(this);

        mChargeList = new ArrayList<ChargeTZBean>();

        // A missing "khmc" extra becomes an empty string, so the first request sends an empty
        // customer name rather than null.
        mKHMC = getIntent().getStringExtra("khmc") == null ? "" : getIntent().getStringExtra("khmc");
        initView();

        // paytype is already "9" from its field initializer at this point, so the first tab starts
        // highlighted.
        changeBackground();
        onClick();

        // When the caller asks for it, the status filter is set to "002" before the first request
        // so the opening load is already filtered, and the label shows the same text the popup
        // uses for that code.
        boolean isQianFei = getIntent().getBooleanExtra("isQianFei", false);
        if (isQianFei) {
            mSHZT = "002";

            mtvChange.setText("欠费中");

        }
        //获取台账列表
        getChargeTZList();
    }

    //下拉刷新，上拉加载
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        /**
         * Waits about two seconds off the main thread; an interruption is ignored and the result
         * is always null.
         */
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // Ends the pull indicator on the main thread about two seconds after a pull, whether
            // or not the list request has returned; a successful load also ends it in the handler.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * 获取控件
     */
    private void initView() {

        // These lookups must run before onClick, which registers listeners on these fields.
        mrlBack = (RelativeLayout) this.findViewById(R.id.back);
        mllAll = (LinearLayout) this.findViewById(R.id.charge_sb_ll_all);
        mllChange = (LinearLayout) this.findViewById(R.id.charge_sb_ll_change);
        mrlNotData = (RelativeLayout) this.findViewById(R.id.rl_not_data);
        mtvSearch = (TextView) this.findViewById(R.id.charge_sb_tv_search);
        mtvChange = (TextView) this.findViewById(R.id.charge_sb_tv_change);
        metSearch = (EditText) this.findViewById(R.id.charge_sb_et_search);
        mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.charge_sb_lv_contract);

        //下拉刷新
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        // The default proxy sets the pull-down labels; the "last updated" text is formatted once
        // here and is not refreshed later.
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        //上拉加载
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        // getLoadingLayoutProxy(false, true) addresses only the end layout, so these labels apply
        // to pull-up loading.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");
    }


    /**
     * 执行点击事件
     */
    private void onClick() {

        /* 点击返回键时 */
        mrlBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        /* 点击其它区域时 */
        mllAll.setOnClickListener(new View.OnClickListener() {
            // Hides the keyboard for the tapped view's window and drops focus from the search box,
            // without starting a request.
            public void onClick(View v) {
                //关闭键盘，并清除编辑框焦点
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();
            }
        });

        /* 点击审批状态时 */
        mllChange.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A new popup is built only when none exists or the current one is not showing, so
                // taps while it is open do nothing here.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    mPopupWindow = new ChangeTaizhangPopWindow(ChargeStandingBookActivity.this, mllChange, popItemsOnClick);
                }
            }
        });

        /* 点击搜索时 */
        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // The trimmed text becomes the name filter for this and every later request; an
                // empty box sends an empty khmc.
                mKHMC = metSearch.getText().toString().trim();
                //关闭键盘，并清除编辑框焦点
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();

                // Resetting to page 0 before the call makes getChargeTZList take a new sequence
                // number, so results from earlier filters are ignored.
                mPageNumber = 0;
                mChargeList.clear();
                //获取台账列表
                getChargeTZList();
            }
        });

        /* 下拉刷新，上拉加载 */
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts the indicator timeout, then reloads from page 0, replacing all rows.
                new GetDataTask().execute();
                mPageNumber = 0;
                mChargeList.clear();
                getChargeTZList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Since mPageNumber is above 0 here, the request reuses the current sequence
                // number. Its result is therefore kept only if no reset happened while it was in
                // flight.
                new GetDataTask().execute();
                // The page number goes up before the request and steps back if the request fails.
                // A successful page is appended after the existing rows.
                mPageNumber++;
                getChargeTZList();
            }
        });


    }

    /**
     * 页面返回结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 returning result code 1 reloads the list from page 0; any other
        // result leaves the list as it is.
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    mPageNumber = 0;
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取台账列表
     */
    private void getChargeTZList() {
        // Builds one signed form request for page mPageNumber with the current filters. The reply
        // comes back only as handler messages: 1 with the parsed page, 0 for a server or parse
        // failure, 88 for login timeout and 99 for a transport or HTTP failure.
        showPro(ChargeStandingBookActivity.this);
        // Page-0 requests start a new generation, while later pages reuse it. For example, a
        // search sends seq 4, and a pull-up after it also sends 4; a status change then sends 5,
        // so a late success tagged 4 is discarded.
        final int seq = mPageNumber == 0 ? ++mListRequestSeq : mListRequestSeq;
        String strSign = "";
        // One timestamp string is used both in the signed map and in the body, so the two carry
        // the same value.
        final long time = System.currentTimeMillis();
        String ts = String.valueOf(time);
        // This map holds the fields passed to SignToken.createSign; appkey and sign are added only
        // to the form body.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("zydm", Global.global_zydm);
        postParams.put("zyuuid", Global.global_zyuuid);
        postParams.put("dljgbm", Global.global_dljgbm);
        postParams.put("dljguuid", Global.global_dljguuid);
        postParams.put("shzt", "999");
        postParams.put("khmc", mKHMC);
        postParams.put("page", "" + mPageNumber);
        postParams.put("paytype", paytype);
        postParams.put("from", "0");
        postParams.put("sfzt", mSHZT);
        postParams.put("timestamp", ts);
        // The token is passed as a prefix string to the signer. If encoding fails, strSign stays
        // empty and the request is still sent.
        try {
            String strToken = "token=" + Global.global_token + "&";
            strSign = SignToken.createSign(postParams, true, strToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("shzt", "999")
                .add("khmc", mKHMC)
                .add("page", "" + mPageNumber)
                .add("paytype", paytype)
                .add("from", "0")
                .add("sfzt", mSHZT)
                .add("appkey", Global.global_appkey)
                .add("timestamp", ts)
                .add("sign", strSign)
                .build();

        Request request = new Request.Builder().url(Constant.getChargeList).post(requestBody).build();

        // enqueue runs the callbacks on an OkHttp thread, so they touch no views and only post
        // messages to mPMSBHandler.
        Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts code 99 without a sequence number.
                Message message = mPMSBHandler.obtainMessage();
                message.what = 99;
                mPMSBHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 closes the response and is reported like a network
                    // failure, as code 99.
                    if (response.code() != 200) {
                        response.close();
                        Message message = mPMSBHandler.obtainMessage();
                        message.what = 99;
                        mPMSBHandler.sendMessage(message);
                    } else {
                        // The body is parsed as JSON, and its "code" field chooses the outcome:
                        // "1" for data, "2" for login timeout, and anything else for a server
                        // error.
                        JsonObject pmsbJson = Util.getGsonObject(response.body().string());
                        if (pmsbJson != null) {
                            String strCode = pmsbJson.get("code").getAsString();
                            // The "data" array is turned into a typed list with a Gson TypeToken.
                            if ("1".equals(strCode)) {
                                // 请求成功
                                List<ChargeTZBean> tempList = new ArrayList<ChargeTZBean>();
                                JsonArray jsonArray = pmsbJson.getAsJsonArray("data");
                                Gson gson = new Gson();
                                // The parsed page travels with the message and is read later by
                                // the handler on the main thread.
                                tempList = gson.fromJson(jsonArray.toString(), new TypeToken<List<ChargeTZBean>>() {
                                }.getType());
                                Message message = mPMSBHandler.obtainMessage();
                                message.obj = tempList;
                                // arg2 carries the generation this request was sent under, for the
                                // stale check in the handler.
                                message.arg2 = seq;
                                message.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mPMSBHandler.sendMessage(message);
                            } else if ("2".equals(strCode)) {
                                // 登录超时
                                Message message = mPMSBHandler.obtainMessage();
                                // Code "2" maps to handler code 88, which sends the user to login.
                                message.what = 88;
                                mPMSBHandler.sendMessage(message);
                            } else {
                                // The server's text is stored in the shared field before the
                                // message is sent, and arg1 2333 tells the handler to show that
                                // text instead of the generic one.
                                mErrorMsg = pmsbJson.get("message").getAsString();
                                Message message = mPMSBHandler.obtainMessage();
                                message.arg1 = 2333;
                                message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mPMSBHandler.sendMessage(message);
                            }
                        } else {
                            // A body that does not parse to a JSON object gives the generic
                            // failure toast.
                            Message message = mPMSBHandler.obtainMessage();
                            message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mPMSBHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or mapping the body, such as a missing field, is
                    // also reported as the generic failure.
                    Message message = mPMSBHandler.obtainMessage();
                    message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mPMSBHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there, and all
     * list, adapter and view changes happen in this one place.
     */
    private Handler mPMSBHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    closePro();
                    // Undoes the pull-up increment so the next pull-up asks for the same page
                    // again; page 0 stays 0.
                    if (mPageNumber > 0) mPageNumber--;
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChargeStandingBookActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChargeStandingBookActivity.this, "获取支出列表失败，请重新获取", "s");
                    }

                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // A success from an older generation is dropped before any state changes, so
                    // it cannot append rows to a list rebuilt by a newer reset.
                    if (msg.arg2 != mListRequestSeq) {
                        break;
                    }
                    mChargeTempList = (List<ChargeTZBean>) msg.obj;
                    closePro();
                    mPullRefreshListView.onRefreshComplete();
                    //添加数据之前的 条数
                    int position = mChargeList.size();
                    //添加数据
                    if (mChargeTempList != null && mChargeTempList.size() > 0)
                        mChargeList.addAll(mChargeTempList);
                    // The empty-data view is shown only when the whole accumulated list is empty,
                    // not just the latest page.
                    if (mChargeList != null && mChargeList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built over the full list with the current status and
                    // paytype each time, instead of updating the old one.
                    mAdapter = new ChargeStandingBookAdapter(ChargeStandingBookActivity.this, mChargeList, mSHZT,paytype);
                    mPullRefreshListView.setAdapter(mAdapter);
                    // Scrolls to the first newly appended row. For example, with 20 rows and a
                    // page of 10 arriving, position is 20 and the list jumps to row 20. An empty
                    // page does not grow the list and leaves the scroll alone.
                    if (mChargeList.size() > position) {
                        if (mChargeTempList.size() > 0) {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        } else {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mChargeList.size() - 1);
                        }
                    }
                    break;
                case HANDLER_MASSAGE_DELETE_LOSE:
                    closePro();

                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChargeStandingBookActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChargeStandingBookActivity.this, "删除失败，请稍后重试", "s");
                    }

                    break;
                // Reloads from page 0 so the list is rebuilt from the server.
                case HANDLER_MASSAGE_DELETE_SUCCESS:
                    closePro();
                    //删除成功 刷新页面
                    mPageNumber = 0;
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
                // Shows a toast and opens LoginActivity with extra "mark" set to 1; this screen
                // stays open underneath.
                case 88:
                    closePro();
                    MsgToast.toast(ChargeStandingBookActivity.this, "登录超时，请重新登录", "s");
                    Intent in = new Intent(ChargeStandingBookActivity.this, LoginActivity.class);
                    in.putExtra("mark", 1);
                    startActivity(in);
                    break;
                // Transport or non-200 failure: steps the page back like code 0, then shows the
                // connection-error string.
                case 99:
                    closePro();
                    if (mPageNumber > 0) mPageNumber--;
                    MsgToast.toast(ChargeStandingBookActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                // Any unknown code still closes the progress view.
                default:
                    closePro();
                    break;
            }
        }
    };


    /**
     * 选择审批状态弹窗响应
     */
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {

            // Each item sets its status code and label, closes the popup and reloads from page 0.
            // An id outside these cases changes no filter.
            switch (v.getId()) {
                case R.id.pop_tv_all:            //全部
                    mSHZT = "999";
                    mPageNumber = 0;
                    mtvChange.setText("全部");
                    mPopupWindow.dismiss();
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
                case R.id.pop_tv_wsf:            //未收费
                    mSHZT = "000";
                    mPageNumber = 0;
                    mtvChange.setText("未收费");
                    mPopupWindow.dismiss();
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
                case R.id.pop_tv_ysf:            //已收费
                    mSHZT = "001";
                    mPageNumber = 0;
                    mtvChange.setText("已收费");
                    mPopupWindow.dismiss();
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
                case R.id.pop_tv_cfz://催费中
                    mSHZT = "003";
                    mPageNumber = 0;
                    mtvChange.setText("催费中");
                    mPopupWindow.dismiss();
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
                case R.id.pop_tv_qfz://欠费中
                    mSHZT = "002";
                    mPageNumber = 0;
                    mtvChange.setText("欠费中");
                    mPopupWindow.dismiss();
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
                case R.id.pop_tv_ydz://已到账
                    mSHZT = "004";
                    mPageNumber = 0;
                    mtvChange.setText("已到账");
                    mPopupWindow.dismiss();
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
                case R.id.pop_tv_hz://坏账
                    mSHZT = "005";
                    mPageNumber = 0;
                    mtvChange.setText("坏账");
                    mPopupWindow.dismiss();
                    mChargeList.clear();
                    //获取台账列表
                    getChargeTZList();
                    break;
            }
            // Runs after every branch, so the popup is also closed when the tapped id matches no
            // case.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    /**
     * Payment-type filter sent as "paytype" and passed to the adapter. changeBackground recognises
     * only "9", "0" and "1".
     */
    private String paytype = "9";

    /**
     * Each tab sets paytype, recolours the tabs and reloads from page 0.
     */
    @OnClick({R.id.qb_tv, R.id.xj_tv, R.id.zx_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.qb_tv:
                paytype = "9";
                changeBackground();
                mPageNumber = 0;
                mChargeList.clear();
                //获取台账列表
                getChargeTZList();
                break;
            case R.id.xj_tv:
                paytype = "0";
                changeBackground();
                mPageNumber = 0;
                mChargeList.clear();
                //获取台账列表
                getChargeTZList();
                break;
            case R.id.zx_tv:
                paytype = "1";
                changeBackground();
                mPageNumber = 0;
                mChargeList.clear();
                //获取台账列表
                getChargeTZList();
                break;
        }
    }

    /**
     * Resets all three tabs to black text with background-coloured lines, then highlights only the
     * tab matching paytype. Any other value leaves none highlighted.
     */
    private void changeBackground() {
        qbTv.setTextColor(getResources().getColor(R.color.black));
        xjTv.setTextColor(getResources().getColor(R.color.black));
        zxTv.setTextColor(getResources().getColor(R.color.black));
        qbLine.setBackgroundResource(R.color.bg_activity);
        xjLine.setBackgroundResource(R.color.bg_activity);
        zxLine.setBackgroundResource(R.color.bg_activity);
        switch (paytype) {
            case "9":
                qbTv.setTextColor(getResources().getColor(R.color.blue));
                qbLine.setBackgroundResource(R.color.blue);
                break;
            case "0":
                xjTv.setTextColor(getResources().getColor(R.color.blue));
                xjLine.setBackgroundResource(R.color.blue);
                break;
            case "1":
                zxTv.setTextColor(getResources().getColor(R.color.blue));
                zxLine.setBackgroundResource(R.color.blue);
                break;
        }
    }
}
