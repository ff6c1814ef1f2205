/*
 * Shows a paged list of charge records for one customer, with pull-down to reload from page 0 and
 * pull-up to fetch the next page. onCreate reads the "shzt" and "khmc" extras, sets up the views
 * and listeners, then calls getChargeList. That method signs the form fields with SignToken and
 * posts them through the shared OkHttp client. The callback runs on a background thread: it parses
 * the reply into mChargeTempList and the summary counts, then sends a message code to
 * mChargeHandler. On the main thread the handler appends the page to mChargeList, rebuilds the
 * adapter, restores the scroll position and fills the count labels. mPageNumber, mChargeTempList,
 * mErrorMsg and the counts are written by the callback or the listeners and read by the handler.
 */
package com.brivibex.caiyunguanjia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.HistoryChargeAdapter;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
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
 * 历史收费记录页面
 */

public class HistoryChargeActivity extends BaseActivity {

    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0X00;//获取列表失败
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 0X01;//获取列表成功
    /**
     * mChargeList holds every page loaded so far. mChargeTempList holds only the latest page and
     * is replaced on each successful reply.
     */
    private List<ChargeBean> mChargeList = null, mChargeTempList = null;
    private PullToRefreshListView mPullRefreshListView;
    private HistoryChargeAdapter mAdapter = null;
    private RelativeLayout mrlBack;
    private TextView mtvTYNumber, mtvBTYNumber, mtvWSNumber, mtvCompanyName;
    /**
     * mErrorMsg holds the server's "message" for failures tagged with arg1 2333. mSHZT is only
     * copied into each bean. mKHMC is both the request filter and the title.
     */
    private String mErrorMsg = "", mSHZT = "", mKHMC = "";
    /**
     * The counts come from the reply's "hz" object. mPageNumber is the zero-based page sent as
     * "page".
     */
    private int mAllContractNumber = 0, mWSContractNumber = 0, mTYContractNumber = 0, mBTYContractNumber = 0,
                mPageNumber = 0;                        //当前页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_charge);

        // The list must exist before the first success message, because the handler appends to it.
        mChargeList = new ArrayList<>();

        mSHZT = getIntent().getStringExtra("shzt");
        mKHMC = getIntent().getStringExtra("khmc");

        // The views are found before the listeners are set and before the request starts, because
        // the handler writes to these views.
        initViews();
        onClick();
        getChargeList();
    }

    //初始化控件
    private void initViews() {

        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTYNumber = (TextView) findViewById(R.id.charge_tv_ys_number);
        mtvBTYNumber = (TextView) findViewById(R.id.charge_tv_bty_number);
        mtvWSNumber = (TextView) findViewById(R.id.charge_tv_ws_number);
        mtvCompanyName = (TextView) findViewById(R.id.history_tv_company);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.charge_listview);
        // 设置下拉刷新、逻辑
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(
                System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // 设置上拉加载更多逻辑
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");

        if (mKHMC != null) {
            mtvCompanyName.setText(mKHMC);
        }
    }

    //按钮添加事件
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // 下拉刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // GetDataTask ends the refresh animation after a fixed two-second wait, apart from
                // the request; a successful reply also ends it.
                new GetDataTask().execute();
                // Resetting the page and replacing the list makes the handler's append start from
                // empty, so a reload replaces the rows.
                mPageNumber = 0;
                mChargeList = new ArrayList<>();
                getChargeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
                // The page is raised before the request; the handler lowers it again on any reply
                // other than success.
                mPageNumber = mPageNumber + 1;
                getChargeList();
            }
        });
    }

    /**
     * 刷新列表和加载更多获取线程
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        // 后台处理部分
        @Override
        protected LinearLayout doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // Runs off the main thread, and the result is always null; only the delay matters
                // to onPostExecute.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        // 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
        @Override
        protected void onPostExecute(LinearLayout result) {
            // onPostExecute runs on the main thread, so it can touch the list view directly.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }


    /**
     * Created with no Looper while the activity is built, so it runs on the main thread and can
     * update views sent from the OkHttp callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler mChargeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog opened by getChargeList is closed for every message code.
            closePro();
            // Undoes the page step on failure, e.g. page 3 fails and goes back to 2, so the next
            // pull-up asks for 3 again. It never goes below 0 and also applies to codes 88 and 99.
            if (msg.what != HANDLER_MASSAGE_GET_LIST_SUCCESS && mPageNumber > 0) mPageNumber = mPageNumber - 1;
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // 2333 marks failures where the server sent its own text in mErrorMsg.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(HistoryChargeActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(HistoryChargeActivity.this, "获取收费列表失败，请重新获取", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    mPullRefreshListView.onRefreshComplete();
                    // The size before appending is the index of the first new row, e.g. 20 old
                    // rows plus 20 new gives selection 20.
                    int position = mChargeList.size();
                    if(mChargeTempList != null && mChargeTempList.size()>0){
                        mChargeList.addAll(mChargeTempList);
                    }
                    if(mChargeList.size() == 0){
                        MsgToast.toast(HistoryChargeActivity.this, "当前搜索条件下无数据", "s");
                    }
                    // A new adapter resets the scroll to the top, so the selection below moves the
                    // view back to where the new rows begin.
                    mAdapter = new HistoryChargeAdapter(HistoryChargeActivity.this, mChargeList);
                    mPullRefreshListView.setAdapter(mAdapter);
                    // The view moves only when this page added rows.
                    if(mChargeList.size() > position){
                        if(mChargeTempList.size() > 0){
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        } else {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mChargeList.size() - 1);
                        }
                    }
                    mtvWSNumber.setText("" + mWSContractNumber);
                    mtvTYNumber.setText("" + mTYContractNumber);
                    mtvBTYNumber.setText("" + mBTYContractNumber);
                    break;
                // Sent when the server code is "2": opens LoginActivity with mark 1 and leaves
                // this activity open underneath.
                case 88:
                    MsgToast.toast(HistoryChargeActivity.this, "登录超时，请重新登录", "s");
                    Intent intent32 = new Intent(HistoryChargeActivity.this, LoginActivity.class);
                    intent32.putExtra("mark", 1);
                    startActivity(intent32);
                    break;
                // Sent for any HTTP status other than 200.
                case 99:
                    MsgToast.toast(HistoryChargeActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    /**
     * 获取收费列表
     */
    private void getChargeList() {
        // The dialog stays up until the handler receives a message.
        showPro(this);
        //参加token的签名
        String token = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        // The signed map holds the same fields as the form except appkey and sign, and the token
        // prefix is passed to createSign separately.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // The status filter is always sent empty; mSHZT is used only to label beans.
        map.put("shzt", "");
        map.put("khmc", mKHMC);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("page", "" + mPageNumber);
        map.put("timestamp", timestamp);
        try {
            String tokenhead = "token=" + Global.global_token + "&";
            token = SignToken.createSign(map, true, tokenhead);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody formBody = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("shzt", "")
                .add("khmc", mKHMC)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("page", "" + mPageNumber)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", token)
                .build();
        Request request = new Request.Builder()
                .url(Constant.chargeListUrl)
                .post(formBody)
                .build();

        // enqueue returns at once, and its callbacks run on an OkHttp worker thread, so all UI
        // work goes through mChargeHandler.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message chargeListFail = mChargeHandler.obtainMessage();
                chargeListFail.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                mChargeHandler.sendMessage(chargeListFail);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only status 200 is parsed; any other status closes the body and is reported
                    // as code 99.
                    if (response.code() == 200) {
                        // 获取服务端返回的json格式数据
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // 获取服务端state
                            String state = json.get("code").getAsString();
                            // 判断state状态
                            if ("1".equals(state)) {
                                // A new list is made for each successful reply; the handler reads
                                // it after the message arrives.
                                mChargeTempList = new ArrayList<>();
                                //获取收费列表
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                JsonObject jsonHTZS = json.get("hz").getAsJsonObject();
                                mAllContractNumber = Util.getNullKeyInt(jsonHTZS, "shzsl");
                                mTYContractNumber = Util.getNullKeyInt(jsonHTZS, "tysl");
                                mWSContractNumber = Util.getNullKeyInt(jsonHTZS, "wshsl");
                                mBTYContractNumber = Util.getNullKeyInt(jsonHTZS, "btysl");
                                // 解析json值
                                for (JsonElement jsonEle : jsonArray) {
                                    JsonObject jsonData = jsonEle.getAsJsonObject();
                                    ChargeBean bean = new ChargeBean();
                                    bean.setSjbm(Util.getNullKeyString(jsonData, "sjbm"));
                                    bean.setHtbm(Util.getNullKeyString(jsonData, "htbm"));
                                    bean.setKhbm(Util.getNullKeyString(jsonData, "khbm"));
                                    bean.setCompanyName(Util.getNullKeyString(jsonData, "khmc"));
                                    bean.setYSK(Util.doubleToString(Util.getNullKeyDouble(jsonData, "ysk")));
                                    bean.setSJSK(Util.doubleToString(Util.getNullKeyDouble(jsonData, "sjsk")));
                                    bean.setLrrmc(Util.getNullKeyString(jsonData, "lrrmc"));
                                    bean.setZydm(Util.getNullKeyString(jsonData, "zydm"));
                                    bean.setDljg_bm(Util.getNullKeyString(jsonData, "dljg_bm"));
                                    bean.setLrry(Util.getNullKeyString(jsonData, "lrry"));
                                    // lrrq is read as a long and formatted with date and time; the
                                    // service dates below keep only the date.
                                    bean.setTime(Util.getDateTime(Util.getNullKeyLong(jsonData, "lrrq"), "yyyy-MM-dd HH:mm:ss"));
                                    bean.setSfxm_dm(Util.getNullKeyString(jsonData, "sfxm_dm"));
                                    bean.setSfxm_mc(Util.getNullKeyString(jsonData, "sfxm_mc"));
                                    bean.setSffs_dm(Util.getNullKeyString(jsonData, "sffs_dm"));
                                    bean.setSffs_mc(Util.getNullKeyString(jsonData, "sffs_mc"));
                                    bean.setSfms_dm(Util.getNullKeyString(jsonData, "sfms_dm"));
                                    bean.setSfms_mc(Util.getNullKeyString(jsonData, "sfms_mc"));
                                    bean.setHt_fwq(Util.getDateTime(Util.getNullKeyLong(jsonData, "ht_fwq"), "yyyy-MM-dd"));
                                    bean.setHt_fwz(Util.getDateTime(Util.getNullKeyLong(jsonData, "ht_fwz"), "yyyy-MM-dd"));
                                    bean.setBzxx(Util.getNullKeyString(jsonData, "bzxx"));
                                    // The status comes from the launching intent, not from the
                                    // reply.
                                    bean.setShzt(mSHZT);
                                    mChargeTempList.add(bean);
                                }

                                Message chargeListSuccess = mChargeHandler.obtainMessage();
                                chargeListSuccess.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mChargeHandler.sendMessage(chargeListSuccess);
                            } else if ("2".equals(state)) {
                                Message init88 = mChargeHandler.obtainMessage();
                                init88.what = 88;
                                mChargeHandler.sendMessage(init88);
                            } else {
                                // The text is stored before the message is sent, so the handler
                                // reads this reply's message.
                                mErrorMsg = json.get("message").getAsString();//返回错误信息
                                Message chargeListFail = mChargeHandler.obtainMessage();
                                chargeListFail.arg1 = 2333;
                                chargeListFail.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mChargeHandler.sendMessage(chargeListFail);
                            }

                        } else {
                            Message MySourceFail = mChargeHandler.obtainMessage();
                            MySourceFail.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mChargeHandler.sendMessage(MySourceFail);
                        }
                    } else {
                        response.body().close();
                        Message init99 = mChargeHandler.obtainMessage();
                        init99.what = 99;
                        mChargeHandler.sendMessage(init99);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a missing "code", "hz" or "data", ends
                    // in the generic failure toast.
                    Message chargeListFail = mChargeHandler.obtainMessage();
                    chargeListFail.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mChargeHandler.sendMessage(chargeListFail);
                }
            }
        });
    }

}
