/*
 * Shows the expense ledger list page by page. On creation, search, pull refresh, a qualifying
 * activity result or a successful delete, it sets mPageNumber and calls getPayMentList, which
 * posts a signed form request through OkHttp. The network callbacks run off the main thread and
 * report only by sending messages to mPMSBHandler. The handler closes the progress dialog and then
 * updates the list, shows a toast or opens the login screen. Each response is parsed into
 * mPaymentTempList, and the handler appends it to mPaymentList, so rows pile up page by page until
 * a reset clears them.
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

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.PayMentStandingBookAdapter;
import com.brivibex.caiyunguanjia.bean.PayMentBean;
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

/**
 * 支出台账
 */

public class PayMentStandingBookActivity extends BaseActivity {

    private EditText metSearch;

    private TextView mtvSearch;

    private RelativeLayout mrlBack;

    private LinearLayout mllAll;

    private RelativeLayout mrlNotData;

    private PullToRefreshListView mPullRefreshListView;

    private PayMentStandingBookAdapter mAdapter;

    /**
     * Holds the response's message text when code is neither 1 nor 2. It is written on the network
     * thread and read by the handler only when arg1 is 2333.
     */
    private String mErrorMsg = "";

    /**
     * Sent as khmc on every list request, so later pages and refreshes keep the last searched text
     * until the next search click replaces it.
     */
    private String mKHMC = "";//搜索关键词

    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;//获取支出列表失败

    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;//获取支出列表成功

    private static final int HANDLER_MASSAGE_DELETE_LOSE = 2;//删除失败

    private static final int HANDLER_MASSAGE_DELETE_SUCCESS = 3;//删除成功

    /**
     * Starts at 0 and is sent as page. Pull-up raises it before the request, and the list-failure
     * branches lower it again, never below 0, so the next pull-up asks for the failed page again.
     */
    private int mPageNumber = 0;//加载多页时需要用到

    /**
     * Created once in onCreate and afterwards only cleared or appended to, never replaced, so each
     * adapter built from it shows every loaded page.
     */
    private List<PayMentBean> mPaymentList = null;//显示的支出列表数据

    /**
     * Rebuilt by each successful list response on the network thread and read by the success
     * branch of the handler. It stays null until the first success.
     */
    private List<PayMentBean> mPaymentTempList = null;//支出列表临时数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_standing_book);
        // Must exist before the first getPayMentList call, since search, refresh and the success
        // handler clear it or append to it.
        mPaymentList = new ArrayList<PayMentBean>();
        initView();
        onClick();
        // The first load asks for page 0 with an empty keyword.
        getPayMentList();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        mrlBack = (RelativeLayout)findViewById(R.id.back);
        mllAll = (LinearLayout)findViewById(R.id.payment_ll_all);
        mrlNotData = (RelativeLayout)findViewById(R.id.rl_not_data);
        mtvSearch = (TextView)findViewById(R.id.payment_tv_search);
        metSearch = (EditText)findViewById(R.id.payment_et_search);
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.payment_lv_contract);

        // 设置PullRefreshListView下拉刷新时的加载提示
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: "+ Util.getDateTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // 设置PullRefreshListView上拉加载时的加载提示
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: "+ Util.getDateTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");
    }

    /**
     * 点击事件
     */
    private void onClick(){

        mrlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //整个布局
        mllAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //输入法管理工具，监听系统中输入法变化
                InputMethodManager imm = (InputMethodManager) PayMentStandingBookActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                //隐藏输入法
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                //内容区域失去焦点
                metSearch.clearFocus();
            }
        });

        //搜索
        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {

                // Trimmed, so a keyword made only of spaces searches the same as an empty one.
                mKHMC = metSearch.getText().toString().trim();

                //输入法管理工具，监听系统中输入法变化
                InputMethodManager imm = (InputMethodManager) PayMentStandingBookActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                //隐藏输入法
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                //内容区域失去焦点
                metSearch.clearFocus();

                // A search restarts paging. Without the reset and the clear, the results would be
                // appended after the old rows and would ask for the wrong page.
                mPageNumber = 0;
                mPaymentList.clear();

                //获取支出列表
                getPayMentList();
            }
        });

        // PullRefreshListView的刷新监听器
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // GetDataTask only waits two seconds and then ends the refresh indicator. It runs
                // beside the real request, whose success branch also ends the indicator.
                new GetDataTask().execute();

                //刷新最新数据
                mPageNumber = 0;
                mPaymentList.clear();
                getPayMentList();
            }

            //上拉
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Needed here too because the failure branches of the handler never call
                // onRefreshComplete.
                new GetDataTask().execute();

                //加载下一页
                mPageNumber++;
                // If this page fails, the handler lowers mPageNumber back. With page 2 failing,
                // the counter returns to 1 and the next pull-up requests 2 again.
                getPayMentList();
            }
        });
    }

    /**
     * Its doInBackground sleeps two seconds and returns null, which is ignored. onPostExecute runs
     * on the main thread and ends the pull-to-refresh state whether or not the request has
     * finished or succeeded.
     */
    private class GetDataTask extends AsyncTask<Void, Void,LinearLayout> {
        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                // 等待两秒
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // 结束刷新状态
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // For request code 0, only result code 1 reloads the list from page 0. Any other
                // result keeps the rows that are shown.
                if (resultCode == 1) {//修改，新建支出成功

                    mPageNumber = 0;
                    mPaymentList.clear();

                    //获取最新支出列表
                    getPayMentList();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取支出列表
     */
    private void getPayMentList() {

        // Every message in mPMSBHandler closes this dialog, because closePro runs before the
        // switch, even for codes the switch ignores.
        showPro(PayMentStandingBookActivity.this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // The signed map holds the same fields as the form except appkey and sign. The token goes
        // only into the signature through tokenStr and is not a form field.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("page", mPageNumber + "");
        map.put("khmc", mKHMC);
        // The same timeStr goes into the body, so the signed timestamp and the sent timestamp
        // match.
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If encoding fails, the exception is only printed and md5Str stays empty. The request
            // is still sent, with an empty sign.
            md5Str = SignToken.createSign(map, true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder().add("dljgbm", Global.global_dljgbm).add("dljguuid", Global.global_dljguuid)
                .add("zydm", Global.global_zydm).add("zyuuid", Global.global_zyuuid).add("page", mPageNumber + "").add("khmc", mKHMC)
                .add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.paymentListUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);

        // OkHttp runs these callbacks on its own worker thread, so they hand results to
        // mPMSBHandler and do not touch views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPMSBHandler.obtainMessage();
                msg.what = 99;
                // arg2 = 1 marks this as a failed list request, so the handler lowers the page.
                // Delete failures send 99 without it.
                msg.arg2 = 1;
                mPMSBHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // Any status other than 200 is reported like a connection failure. The
                    // response is closed because its body is never read.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mPMSBHandler.obtainMessage();
                        msg.what = 99;
                        msg.arg2 = 1;
                        mPMSBHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        // A null parse result is reported as a plain list failure without arg1, so
                        // the generic toast text is shown.
                        if (json != null) {
                            // code "1" means rows are in data, and "2" leads to message 88 and the
                            // login screen. Any other code shows message. A missing code, data or
                            // message field throws, and the catch below handles it.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {

                                // A new list for each response, so a page with no rows leaves an
                                // empty list and never the rows of the previous page.
                                mPaymentTempList = new ArrayList<PayMentBean>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();

                                    PayMentBean bean = new PayMentBean();
                                    bean.setId(Util.getNullKeyString(jsonData, "id"));
                                    bean.setLxrdh(Util.getNullKeyString(jsonData, "lxrdh"));
                                    bean.setLxrxm(Util.getNullKeyString(jsonData, "lxrxm"));
                                    // The response key je is stored through setDfje. Every other
                                    // field is read under its own setter's name.
                                    bean.setDfje(Util.getNullKeyString(jsonData, "je"));
                                    bean.setQysh(Util.getNullKeyString(jsonData, "qysh"));
                                    bean.setQymc(Util.getNullKeyString(jsonData, "qymc"));
                                    bean.setSfxmmc(Util.getNullKeyString(jsonData, "sfxmmc"));
                                    bean.setSfxmdm(Util.getNullKeyString(jsonData, "sfxmdm"));
                                    bean.setSfsj(Util.getNullKeyString(jsonData, "sfsj"));
                                    bean.setRwmc(Util.getNullKeyString(jsonData, "rwmc"));
                                    bean.setRwid(Util.getNullKeyString(jsonData, "rwid"));
                                    bean.setBzxx(Util.getNullKeyString(jsonData, "bzxx"));

                                    mPaymentTempList.add(bean);
                                }

                                Message msg = mPMSBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mPMSBHandler.sendMessage(msg);

                            } else if ("2".equals(result)) {
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.what = 88;
                                mPMSBHandler.sendMessage(msg);
                            } else {
                                // Kept in a field because the message only carries ints here. arg1
                                // = 2333 tells the handler to show this text instead of the
                                // generic one.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mPMSBHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mPMSBHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mPMSBHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing the body ends as a generic list
                    // failure, which also lowers the page.
                    Message msg = mPMSBHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mPMSBHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 删除支出接口
     */
    public void deletePayMent(String paymentId) {

        // Uses the same signing scheme as getPayMentList, with id in place of the paging, keyword
        // and agency fields.
        showPro(PayMentStandingBookActivity.this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("id", paymentId);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder().add("id", paymentId).add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid).add("appkey", Global.global_appkey).add("timestamp", timeStr)
                .add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.deletePaymentUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPMSBHandler.obtainMessage();
                // No arg2 is set, so a failed delete leaves mPageNumber unchanged.
                msg.what = 99;
                mPMSBHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mPMSBHandler.obtainMessage();
                        msg.what = 99;
                        mPMSBHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if("1".equals(result)){

                                Message msg = mPMSBHandler.obtainMessage();
                                // On success the handler reloads from page 0 instead of removing
                                // the row locally.
                                msg.what = HANDLER_MASSAGE_DELETE_SUCCESS;
                                mPMSBHandler.sendMessage(msg);

                            }else if("2".equals(result)){
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.what = 88;
                                mPMSBHandler.sendMessage(msg);
                            }else{
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                                mPMSBHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mPMSBHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                            mPMSBHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mPMSBHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                    mPMSBHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on that
     * thread's looper and may update views.
     */
    private Handler mPMSBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                //获取台账列表失败
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // Undoes the pull-up increment so the same page is requested again. Page 0
                    // stays 0.
                    if (mPageNumber > 0) mPageNumber--;
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(PayMentStandingBookActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(PayMentStandingBookActivity.this, "获取支出列表失败，请重新获取", "s");
                    }

                    break;

                //获取列表成功
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:

                    // position is the row count before appending, which is the index of the first
                    // new row. With 20 rows shown and a page of 10 arriving, position is 20, the
                    // list grows to 30, and the selection jumps to row 20.
                    mPullRefreshListView.onRefreshComplete();
                    int position = mPaymentList.size();
                    if(mPaymentTempList != null && mPaymentTempList.size() > 0){
                        mPaymentList.addAll(mPaymentTempList);
                    }

                    // An empty result on page 0 shows the no-data view. A later empty page keeps
                    // the earlier rows, so the view stays hidden.
                    if(mPaymentList != null && mPaymentList.size() > 0){
                        mrlNotData.setVisibility(View.GONE);
                    }else{
                        mrlNotData.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is set on every success. This redraws the whole list from the
                    // first row, so the setSelection below is needed to keep the user at the newly
                    // loaded rows.
                    mAdapter = new PayMentStandingBookAdapter(PayMentStandingBookActivity.this, mPaymentList);

                    mPullRefreshListView.setAdapter(mAdapter);

                    // The selection moves only when rows were added. A reload that returns nothing
                    // leaves the list at its top.
                    if(mPaymentList.size() > position){
                        if(mPaymentTempList.size() > 0){
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        }else{
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mPaymentList.size() - 1);
                        }
                    }
                    break;

                //删除失败
                case HANDLER_MASSAGE_DELETE_LOSE:

                    if (msg.arg1 == 2333) {
                        MsgToast.toast(PayMentStandingBookActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(PayMentStandingBookActivity.this, "删除失败，请稍后重试", "s");
                    }

                    break;

                //删除成功
                case HANDLER_MASSAGE_DELETE_SUCCESS:

                    // Reloads everything from page 0, so the list matches the server after a
                    // delete and any later pages are dropped.
                    mPageNumber = 0;
                    mPaymentList.clear();
                    getPayMentList();

                    break;

                // Passes mark 1 to LoginActivity. This screen is not finished, so it stays under
                // the login screen.
                case 88:
                    //重新登录
                    MsgToast.toast(PayMentStandingBookActivity.this, "登录超时，请重新登录", "s");
                    Intent aIntent = new Intent(PayMentStandingBookActivity.this, LoginActivity.class);
                    aIntent.putExtra("mark", 1);
                    startActivity(aIntent);
                    break;
                case 99:
                    // Only list failures carry arg2 = 1, so connection failures on deletes never
                    // change the page.
                    if (msg.arg2 == 1 && mPageNumber > 0) mPageNumber--;
                    //请求失败
                    MsgToast.toast(PayMentStandingBookActivity.this, getString(R.string.http_connection_error), "s");
                    break;

                default:
                    break;
            }
        }
    };
}
