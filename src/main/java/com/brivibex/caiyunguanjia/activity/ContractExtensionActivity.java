/*
 * Shows a paged, pull-to-refresh list of contracts, filtered by an expiry tab and a customer-name
 * search, and loads each page with a signed OkHttp form POST. getContractList parses the reply on
 * the OkHttp thread and posts the outcome to mCEHandler, which updates mContractList and the
 * adapter on the main thread. refrenshList goes back to page 0, clears the list and bumps
 * mRequestSerial, so a reply tagged with an older serial is dropped instead of being appended. Tab
 * changes, searches, pull-down and onResume all end in refrenshList, while pull-up advances
 * mPageNumber and appends the next page.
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
import com.brivibex.caiyunguanjia.adapter.ContractExtensionAdapter;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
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

public class ContractExtensionActivity extends BaseActivity {

    /**
     * Message codes for mCEHandler; besides these two, the handler also takes 99 for a non-200
     * HTTP status and 88 for a server code of 2.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;

    private PullToRefreshListView mPullRefreshListView;

    private TextView mtvMonth;
    private TextView mtvTwoMonth;
    private TextView mtvThreeMonth;
    private TextView mtvAll;
    private LinearLayout mllAll;
    private EditText metSearch;
    private TextView mtvSearch;

    private RelativeLayout mrlBack;
    private RelativeLayout mrlNotData;

    private String mDays = "-1"; //-1其他，0本月，1次月
    private String mKHMC = ""; //客户名称
    /**
     * Server-supplied text for the last failed reply; it is written on the OkHttp thread and shown
     * by mCEHandler only when the message has arg1 2333.
     */
    private String mErrorMsg = "";
    /**
     * Zero-based page index sent as the page field; pull-up raises it before requesting, and the
     * failure paths lower it again while it is above 0, so the next pull-up asks for the failed
     * page again.
     */
    private int mPageNumber = 0;
    /**
     * Rows shown so far, shared by reference with the adapter; refrenshList clears it in place and
     * successful replies append to it.
     */
    private List<ContractListItemBean> mContractList = null;
    /**
     * Holds the rows of the last successful response. mCEHandler sets it on the main thread from
     * the message it receives.
     */
    private List<ContractListItemBean> mContractTempList = null;
    /**
     * Generation counter for the list: refrenshList increments it and each request captures the
     * value at send time, so mCEHandler can discard a successful reply from before the latest
     * reset.
     */
    private int mRequestSerial = 0;
    private ContractExtensionAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_extension);
        ButterKnife.bind(this);

        // Must exist before the first refrenshList, which runs through changeBg from onResume
        // right after onCreate.
        mContractList = new ArrayList<>();
        initView();
        onClick();
    }

    /**
     * View的一些初始化工作
     */
    private void initView() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.contract_ll_all);
        mtvMonth = (TextView) findViewById(R.id.ce_tv_month);
        mtvTwoMonth = (TextView) findViewById(R.id.ce_tv_two_month);
        mtvThreeMonth = (TextView) findViewById(R.id.ce_tv_three_month);
        mtvAll = (TextView) findViewById(R.id.ce_tv_all);
        mtvSearch = (TextView) findViewById(R.id.contract_extension_tv_search);
        metSearch = (EditText) findViewById(R.id.contract_extension_et_search);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ce_lv_contract);
        // 设置刷新时显示的文本
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: "
                + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");

        // The (false, true) proxy addresses only the end-side loading layout, so these labels give
        // pull-up its own wording; the last-updated time is stamped once here and not updated
        // later.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: "
                + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");
    }

    /**
     * 一些监听
     */
    private void onClick() {
        // Tapping the surrounding layout hides the keyboard and clears focus from the search box
        // without running a search.
        mllAll.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
            metSearch.clearFocus();
        });
        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The text is captured before refrenshList so the new request filters on it; an
                // empty box sends an empty khmc.
                mKHMC = metSearch.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                metSearch.clearFocus();
                refrenshList();
            }
        });
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ContractExtensionActivity.this.finish();
            }
        });
        //下拉刷新代码
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                new GetDataTask().execute();
                // Pull-down restarts from page 0 with a new serial; GetDataTask closes the refresh
                // indicator after 2 seconds even if the request has not answered yet, and a
                // successful reply also closes it.
                refrenshList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                new GetDataTask().execute();
                // Pull-up keeps the current serial, so the reply passes the check in mCEHandler
                // and is appended; for example, after page 0 brought 20 rows, page 1 is requested
                // and its rows follow from index 20.
                mPageNumber++;
                getContractList();
            }
        });
    }

    /**
     * 获取合同列表
     */
    private void getContractList() {
        // Paired with closePro, which mCEHandler calls first for every message, so each outcome of
        // this request hides the progress dialog.
        showPro(ContractExtensionActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The map holds the same fields and values as the form body below except appkey and sign,
        // and the token goes to createSign separately instead of being sent; a field added to the
        // body but not here is not part of the sign input.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("htzt", "002"); //002为有效合同
        map.put("khbm", "");
        map.put("khmc", mKHMC);
        map.put("page", mPageNumber + "");
        map.put("days", mDays); //-1其他，0本月，1次月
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
                .add("htzt", "002") //002为有效合同
                .add("khbm", "")
                .add("khmc", mKHMC)
                .add("page", mPageNumber + "")
                .add("days", mDays) //-1其他，0本月，1次月
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.contractListUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // Captured at send time and returned as arg2 on success; a refrenshList call made while
        // this request is in flight makes the reply stale.
        final int serial = mRequestSerial;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure messages carry no serial, so they roll back mPageNumber even if a newer
                // refresh has started since.
                Message msg = mCEHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE; //获取列表失败
                mCEHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 becomes message 99 without reading the body, which
                    // is why the response is closed here.
                    if (response.code() != 200) {
                        Message msg = mCEHandler.obtainMessage();
                        msg.what = 99; //网络连接错误
                        response.close();
                        mCEHandler.sendMessage(msg);
                    } else {
                        // A null parse result, or a missing code or data field that throws below,
                        // ends as HANDLER_MASSAGE_GET_LIST_LOSE through the else branch or the
                        // outer catch.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) { //成功
                                // Rows are built into a fresh list on this thread and handed over
                                // whole as msg.obj, so mContractList itself changes only on the
                                // main thread.
                                List<ContractListItemBean> tempList = new ArrayList<>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    ContractListItemBean bean = new ContractListItemBean();
                                    bean.setHTBM(Util.getNullKeyString(jsonData, "HTBM")); //合同编码
                                    bean.setCompanyName(Util.getNullKeyString(jsonData, "YHMC")); //用户名称
                                    bean.setServeTimeQ(Util.getNullKeyString(jsonData, "FWQXQ")); //服务期限起
                                    bean.setServeTimeZ(Util.getNullKeyString(jsonData, "FWQXZ")); //服务期限止
                                    bean.setSignTime(Util.getNullKeyString(jsonData, "QYRQ")); //签约日期
                                    bean.setFKFS_DM(Util.getNullKeyString(jsonData, "FKFS_DM")); //付款方式代码
                                    bean.setMoney(Util.doubleToString(Util.getNullKeyDouble(jsonData, "ZFY"))); //总费用
                                    bean.setAllMoney(Util.doubleToString(Util.getNullKeyDouble(jsonData, "HJJE"))); //合计金额
                                    bean.setKHBM(Util.getNullKeyString(jsonData, "KHBM")); //客户编码
                                    bean.setContractSubject(Util.getNullKeyString(jsonData, "SFXM_MC")); //合同项目:SFXM_MC
                                    bean.setSFXM_DM(Util.getNullKeyString(jsonData, "SFXM_DM")); //收费项目代码
                                    bean.setSHZT_DM(Util.getNullKeyString(jsonData, "SHZT_DM")); //处理状态代码
                                    bean.setId(Util.getNullKeyInt(jsonData, "ID") + ""); //id
                                    bean.setFKXH_DM(Util.getNullKeyString(jsonData, "FKXH_DM")); //付款方式
                                    // Derived from the two codes read just above, so it must stay
                                    // after setFKFS_DM and setFKXH_DM.
                                    bean.setPayType(Util.getPayTypeBg(bean.getFKFS_DM(), bean.getFKXH_DM())); //付款方式对应的背景图
                                    bean.setBusinessType(Util.getNullKeyString(jsonData, "YWLX")); //业务类型
                                    tempList.add(bean);
                                }
                                Message msg = mCEHandler.obtainMessage();
                                msg.obj = tempList;
                                msg.arg2 = serial;
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS; //获取列表成功
                                mCEHandler.sendMessage(msg);
                            } else if ("2".equals(result)) { //token过期，重新登录
                                Message msg = mCEHandler.obtainMessage();
                                msg.what = 88; //token过期
                                mCEHandler.sendMessage(msg);
                            } else { //失败
                                // The text travels through the shared field, not the message; arg1
                                // 2333 tells the handler to show it instead of the generic failure
                                // text.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCEHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE; //获取列表失败
                                mCEHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCEHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE; //获取列表失败
                            mCEHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mCEHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE; //获取列表失败
                    mCEHandler.sendMessage(msg);
                }
            }
        });
    }

    private Handler mCEHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs on the main thread and closes the progress dialog first for every message code,
            // 88 and 99 included.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // Undoes the increment from a failed pull-up; at page 0 it stays 0.
                    if (mPageNumber > 0) mPageNumber--;
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ContractExtensionActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ContractExtensionActivity.this, "获取合同列表失败，请重新获取", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // The pull indicator is ended before the serial check, so a stale reply still
                    // stops it.
                    mPullRefreshListView.onRefreshComplete();
                    // Example: a tab switch raises the serial from 3 to 4 while a request tagged 3
                    // is in flight; its rows arrive with arg2 3 and are ignored, so they never mix
                    // into the cleared list.
                    if (msg.arg2 != mRequestSerial) {
                        break;
                    }
                    mContractTempList = (List<ContractListItemBean>) msg.obj;
                    // Old size, kept to scroll to the first appended row; with 20 rows and 10 new
                    // ones the selection goes to index 20.
                    int position = mContractList.size();
                    if (null != mContractTempList && mContractTempList.size() > 0) {
                        mContractList.addAll(mContractTempList);
                    }
                    // The empty-state view appears only when nothing has loaded since the last
                    // reset, not when a later page comes back empty.
                    if (null != mContractList && mContractList.size() > 0) {
                        ContractExtensionActivity.this.mrlNotData.setVisibility(View.GONE); //隐藏页面
                    } else {
                        ContractExtensionActivity.this.mrlNotData.setVisibility(View.VISIBLE); //显示页面
                    }
                    // A new adapter is set over the same backing list, which resets the scroll
                    // position, so the setSelection below moves it to the new rows.
                    mAdapter = new ContractExtensionAdapter(ContractExtensionActivity.this, mContractList);
                    mPullRefreshListView.setAdapter(mAdapter);
                    if (mContractList.size() > position) {
                        if (mContractTempList.size() > 0) {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        } else {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mContractList.size() - 1);
                        }
                    }
                    break;
                case 99: //网络连接错误
                    if (mPageNumber > 0) mPageNumber--;
                    MsgToast.toast(ContractExtensionActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case 88: //token过期，重新登录
                    MsgToast.toast(ContractExtensionActivity.this, "登录超时，请重新登录", "s");
                    // The login screen starts with mark 1, and this activity is not finished here,
                    // so it stays beneath the login screen.
                    Intent intent = new Intent(ContractExtensionActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1); //1为token过期，直接跳转到登录界面
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Page and serial change before the list is cleared and the request is sent, so the request
     * carries page 0 and the new serial while older replies fail the serial check.
     */
    private void refrenshList() {
        mPageNumber = 0;
        mRequestSerial++;
        mContractList.clear();
        mAdapter = new ContractExtensionAdapter(ContractExtensionActivity.this, mContractList);
        mPullRefreshListView.setAdapter(mAdapter);
        getContractList();
    }

    /**
     * 点击监听
     */
    @OnClick({R.id.cq_tv, R.id.by_tv, R.id.cy_tv})
    public void onViewClicked(View view) {
        // Each tab only records its mDays value; changeBg then repaints the tabs and reloads.
        switch (view.getId()) {
            case R.id.cq_tv:
                mDays = "-1";
                changeBg();
                break;
            case R.id.by_tv: //本月到期
                mDays = "0";
                changeBg();
                break;
            case R.id.cy_tv: //次月到期
                mDays = "1";
                changeBg();
                break;
        }
    }

    /**
     * Filled by ContractExtensionActivity_ViewBinding during ButterKnife.bind in onCreate and set
     * to null by its unbind.
     */
    @BindView(R.id.cq_line)
    View cqLine;
    @BindView(R.id.cq_tv)
    TextView cqTv;
    @BindView(R.id.by_line)
    View byLine;
    @BindView(R.id.by_tv)
    TextView byTv;
    @BindView(R.id.cy_line)
    View cyLine;
    @BindView(R.id.cy_tv)
    TextView cyTv;

    /**
     * 点击之后显示选中的背景
     */
    private void changeBg() {
        // All three tabs are reset to black with background-coloured underlines before the
        // selected one is painted blue.
        cqTv.setTextColor(getResources().getColor(R.color.black));
        byTv.setTextColor(getResources().getColor(R.color.black));
        cyTv.setTextColor(getResources().getColor(R.color.black));
        cqLine.setBackgroundResource(R.color.bg_activity);
        byLine.setBackgroundResource(R.color.bg_activity);
        cyLine.setBackgroundResource(R.color.bg_activity);
        switch (mDays) {
            case "-1":
                cqTv.setTextColor(getResources().getColor(R.color.blue));
                cqLine.setBackgroundResource(R.color.blue);
                break;
            case "0":
                byTv.setTextColor(getResources().getColor(R.color.blue));
                byLine.setBackgroundResource(R.color.blue);
                break;
            case "1":
                cyTv.setTextColor(getResources().getColor(R.color.blue));
                cyLine.setBackgroundResource(R.color.blue);
                break;
        }

        // Text typed in the box is applied on a tab switch even if search was not pressed.
        mKHMC = metSearch.getText().toString().trim();

        // Every call reloads from page 0, so changeBg is more than a repaint.
        refrenshList();

    }

    /**
     * 从别的activity回到此界面会走此方法
     */
    @Override
    protected void onResume() {
        // Returning to the screen, including right after onCreate, reloads the first page with the
        // current tab and search text through changeBg.
        super.onResume();
        //更改背景颜色
        changeBg();
    }


    /**
     * Timer used only to end the pull indicator: doInBackground sleeps 2000 ms off the main thread
     * and returns null, then onPostExecute calls onRefreshComplete on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        @Override
        protected LinearLayout doInBackground(Void... params) {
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
}
