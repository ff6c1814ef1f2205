/*
 * Loads a paged list of charge records for audit from a signed form POST and shows it in a
 * pull-to-refresh list, with counters for three audit outcomes. Tab clicks pick the pay type and
 * the popup picks the audit status. Search, pull-down, tab and popup actions reset to page 0 and
 * clear the list before calling getChargeList. The OkHttp callback parses the JSON off the main
 * thread and posts a Message to mChargeHandler, which updates the views on the UI thread. Each
 * page-0 request bumps mListGeneration, and the handler uses it to drop stale pages and to undo
 * page increments only for current requests.
 */
package com.brivibex.caiyunguanjia.activity;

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
import com.brivibex.caiyunguanjia.adapter.ChargeAuditAdapter;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.ChangeShenhePopWindow;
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ChargeAuditActivity extends BaseActivity{

    /**
     * Message codes for mChargeHandler. Codes 88 (session expired) and 99 (non-200 HTTP status)
     * are used as bare literals in the handler and the callback.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;

    @BindView(R.id.qb_tv)
    TextView qbTv;
    @BindView(R.id.qb_line)
    View qbLine;
    @BindView(R.id.xj_tv)
    TextView xjTv;
    @BindView(R.id.xj_line)
    View xjLine;
    @BindView(R.id.zx_tv)
    TextView zxTv;
    @BindView(R.id.zx_line)
    View zxLine;

    private RelativeLayout mrlNotData;
    /**
     * Accumulates every page loaded so far for the current filter. Any change of filter or search
     * clears it before reloading.
     */
    private List<ChargeBean> mChargeList = null;
    /**
     * Holds the last page delivered to the handler. It is only read within the same handleMessage
     * call.
     */
    private List<ChargeBean> mChargeTempList = null;
    private ChangeShenhePopWindow mPopupWindow;
    private LinearLayout mllAll, mllChange;
    private EditText metSearch;
    private PullToRefreshListView mPullRefreshListView;
    private RelativeLayout mrlBack;
    private TextView mtvAdd, mtvSearch, mtvCommit, mtvDSHNumber, mtvTYNumber, mtvBTYNumber, mtvChange;
    private ChargeAuditAdapter mAdapter = null;

    /**
     * Audit-status code sent as "shzt". It starts at "003", the same value the popup assigns to
     * its "待审核" item, and the popup replaces it with the code tied to the chosen label.
     */
    private String mSHZT = "003";
    private String mKHMC = "";
    /**
     * Server "message" text written by the callback before it posts a failure with arg1 2333. The
     * handler shows it only in that case.
     */
    private String mErrorMsg = "";

    /**
     * Summary counts taken from the response's "hz" object on the network thread before the
     * success message is sent. Only the three shown counters are displayed, and mAllContractNumber
     * is stored but not shown.
     */
    private int mAllContractNumber = 0;
    private int mDSHContractNumber = 0;
    private int mTYContractNumber = 0;
    private int mBTYContractNumber = 0;
    /**
     * Zero-based page index sent as "page". Pull-up increments it before the request, and failure
     * paths step it back.
     */
    private int mPageNumber = 0;
    /**
     * Request generation. getChargeList increments it only when mPageNumber is 0, and every
     * callback message carries the value captured at send time in arg2.
     */
    private int mListGeneration = 0;

    /**
     * Runs on the main thread. Every message first closes the progress dialog opened by
     * getChargeList.
     */
    private Handler mChargeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what){
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // Undo the pull-up increment so the next pull-up asks for the same page again.
                    // For example, a failed page 3 resets the index to 2, and the next pull-up
                    // requests 3. A failure from an older generation is ignored here, so it cannot
                    // move the new list's index.
                    if(msg.arg2 == mListGeneration && mPageNumber > 0) mPageNumber--;
                    // 2333 is the marker arg1 set by the callback when the server answered with a
                    // code other than "1" or "2". In that case the server's own message is shown.
                    if(msg.arg1 == Integer.valueOf("2333")){
                        MsgToast.toast(ChargeAuditActivity.this, mErrorMsg, "s");
                    }else{
                        MsgToast.toast(ChargeAuditActivity.this, "获取收费列表失败，请重新获取", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // Drops a page from an earlier filter or search. For example, a page-2 reply
                    // from generation 5 that arrives after a pull-down started generation 6 is
                    // discarded, so it never mixes into the new list.
                    if(msg.arg2 != mListGeneration) break;
                    mChargeTempList = (List<ChargeBean>) msg.obj;
                    mPullRefreshListView.onRefreshComplete();
                    // Size before appending, used to scroll to the first new row. With 20 rows and
                    // 10 new ones, the selection goes to index 20.
                    int position = mChargeList.size();
                    if(mChargeTempList != null && mChargeTempList.size() > 0){
                        mChargeList.addAll(mChargeTempList);
                    }
                    if(mChargeList != null && mChargeList.size() > 0){
                        mrlNotData.setVisibility(View.GONE);
                    }else{
                        mrlNotData.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built on every success over the whole accumulated list. It
                    // receives the current paytype.
                    mAdapter = new ChargeAuditAdapter(ChargeAuditActivity.this, mChargeList, paytype);
                    mPullRefreshListView.setAdapter(mAdapter);
                    // Scrolling only happens when rows were added. An empty page leaves the
                    // position alone.
                    if(mChargeList.size()>position){
                        if(mChargeTempList.size() > 0){
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        }else{
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mChargeList.size() - 1);
                        }
                    }
                    mtvDSHNumber.setText("" + mDSHContractNumber);
                    mtvTYNumber.setText("" + mTYContractNumber);
                    mtvBTYNumber.setText("" + mBTYContractNumber);
                    break;

                // Server code "2". The handler only opens LoginActivity with extra mark=1. This
                // activity is not finished, and the page index is not changed.
                case 88:
                    MsgToast.toast(ChargeAuditActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(ChargeAuditActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;

                // Non-200 HTTP status. The page index is rolled back under the same generation
                // rule as the failure case.
                case 99:
                    if(msg.arg2 == mListGeneration && mPageNumber > 0) mPageNumber--;
                    MsgToast.toast(ChargeAuditActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        // Binding must come before changeBackground, which uses the @BindView fields. mChargeList
        // must exist before getChargeList, because the handler appends to it.
        ButterKnife.bind(this);
        mChargeList = new ArrayList<ChargeBean>();

        // paytype starts as "9", so the first tab is highlighted and the first request uses that
        // pay type.
        changeBackground();
        initViews();
        onClick();
        getChargeList();
    }

    /**
     * Plain findViewById lookups for views that are not bound by ButterKnife. These must run
     * before onClick attaches listeners to them.
     */
    private void initViews() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.charge_ll_all);
        mllChange = (LinearLayout) findViewById(R.id.charge_ll_change);
        mtvAdd = (TextView) findViewById(R.id.charge_tv_add);
        mtvChange = (TextView) findViewById(R.id.charge_tv_change);
        mtvTYNumber = (TextView) findViewById(R.id.charge_tv_ys_number);
        mtvBTYNumber = (TextView) findViewById(R.id.charge_tv_bty_number);
        mtvDSHNumber = (TextView) findViewById(R.id.charge_tv_ws_number);
        mtvSearch = (TextView) findViewById(R.id.charge_tv_search);
        mtvCommit = (TextView) findViewById(R.id.charge_tv_all_commit);
        metSearch = (EditText) findViewById(R.id.charge_et_search);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.charge_listview);

        // The no-argument proxy sets the labels for the pull-down header. The "last updated" time
        // is fixed at screen creation and is not refreshed later.
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");

        // getLoadingLayoutProxy(false, true) targets only the pull-up footer, so these are the
        // load-more labels.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");
    }

    private void onClick() {
        //返回
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        //点击空白处隐藏输入法
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow ( v.getWindowToken ( ), 0 );
            }
        });
        //添加
        mtvAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        //选择类型
        mllChange.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A new popup is built only when none exists or the previous one is no longer
                // showing, so a tap while it is open does nothing.
                if(mPopupWindow == null || !mPopupWindow.isShowing()){
                    mPopupWindow = new ChangeShenhePopWindow(ChargeAuditActivity.this, mllChange, popItemsOnClick);
                }
            }
        });
        //搜索
        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Starting at page 0 also starts a new generation in getChargeList. That makes any
                // in-flight replies for the old search stale.
                mPageNumber = 0;
                mKHMC = metSearch.getText().toString().trim();
                mChargeList.clear();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow ( v.getWindowToken ( ), 0 );
                getChargeList();
            }
        });
        //提交 不用了
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
            }
        });
        //上下拉监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // GetDataTask closes the refresh indicator about two seconds later, independently
                // of the network request. The success handler also closes it.
                new GetDataTask().execute();
                mPageNumber = 0;
                mChargeList.clear();
                getChargeList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
                // Advance before the request so getChargeList sends the next page. Failure
                // handling steps this back.
                mPageNumber++;
                getChargeList();
            }
        });
    }

    /**
     * Sleeps about two seconds on a background thread, then ends the pull-to-refresh animation on
     * the UI thread. It fetches no data.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                // An interrupt only cuts the wait short. onPostExecute still runs.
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
     * Builds the signed form request from the current filters and page, then sends it
     * asynchronously. Every outcome reaches mChargeHandler as a message. Callers set mPageNumber,
     * and clear mChargeList for a fresh list, before calling this.
     */
    private void getChargeList() {
        showPro(this);
        // Only a fresh list (page 0) starts a new generation. Pull-up pages share the current
        // generation so they are accepted.
        if (mPageNumber == 0) {
            mListGeneration++;
        }
        final int generation = mListGeneration;
        // The status is captured now, so rows are stamped with the status that was requested, even
        // if the popup changes mSHZT before the reply arrives.
        final String shzt = mSHZT;
        String md5Str="";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // This map is the input handed to SignToken.createSign. appkey and sign are added only to
        // the form body below, so keep the map and form fields in step when changing parameters.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("shzt", mSHZT);
        map.put("sfzt", "999");
        map.put("khmc", mKHMC);
        map.put("page", "" + mPageNumber);
        map.put("paytype", paytype);
        map.put("from", "1");
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token="+Global.global_token + "&";
            // The token is passed as a "token=...&" prefix string alongside the map. If
            // UnsupportedEncodingException is thrown, md5Str stays "" and the request is still
            // sent with an empty sign.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same values as the signing map, plus appkey, the shared timestamp and the computed
        // sign.
        RequestBody requestBody = new FormBody.Builder()
                .add("zydm", Global.global_zydm).add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm).add("dljguuid", Global.global_dljguuid)
                .add("shzt", mSHZT).add("sfzt", "999")
                .add("khmc", mKHMC).add("page", "" + mPageNumber)
                .add("paytype", paytype)
                .add("from", "1")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder().url(Constant.getChargeList).post(requestBody).build();

        //创建一个Call
        final Call call = Global.mOkHttpClient.newCall(request);
        //加入队列 异步操作
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //访问异常的情况，进行错误提示
                Message msg = mChargeHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                msg.arg2 = generation;
                mChargeHandler.sendMessage(msg);
            }

            //请求成功执行的方法，回调函数
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any exception while parsing ends in a generation-tagged failure message. This
                // includes a missing "code", a non-object "hz" or a null "data".
                try {
                    // A non-200 reply is closed here because its body is never read. Reading the
                    // body as a string in the success path consumes it.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = 99;
                        msg.arg2 = generation;
                        mChargeHandler.sendMessage(msg);
                        return;
                    }
                    // A null result from Util.getGsonObject goes to the plain failure message in
                    // the else branch.
                    JsonObject jsonObject = Util.getGsonObject(response.body().string());
                    if (jsonObject != null) {
                        String result = jsonObject.get("code").getAsString();
                        if ("1".equals(result)) {
                            final List<ChargeBean> tempList = new ArrayList<>();
                            JsonArray arrayContract = jsonObject.getAsJsonArray("data");

                            // The counts are stored in fields before the success message is
                            // posted, and the handler reads them when it updates the counters.
                            JsonObject jsonHTZS = jsonObject.get("hz").getAsJsonObject();
                            mAllContractNumber = Util.getNullKeyInt(jsonHTZS, "shzsl");
                            mTYContractNumber = Util.getNullKeyInt(jsonHTZS, "tysl");
                            mDSHContractNumber = Util.getNullKeyInt(jsonHTZS, "dshsl");
                            mBTYContractNumber = Util.getNullKeyInt(jsonHTZS, "btysl");
                            // Each element of "data" becomes one ChargeBean. Missing keys are
                            // handled by the Util.getNullKey* helpers, and the ht_fwq/ht_fwz longs
                            // are formatted as yyyy-MM-dd.
                            for (JsonElement jsonObj : arrayContract) {
                                JsonObject js = jsonObj.getAsJsonObject();
                                ChargeBean calCheck = new ChargeBean();
                                calCheck.setSjbm(Util.getNullKeyString(js, "sjbm"));
                                calCheck.setHtbm(Util.getNullKeyString(js, "htbm"));
                                calCheck.setKhbm(Util.getNullKeyString(js, "khbm"));
                                calCheck.setCompanyName(Util.getNullKeyString(js, "khmc"));
                                calCheck.setYSK(Util.doubleToString(Util.getNullKeyDouble(js, "ysk")));
                                calCheck.setSJSK(Util.doubleToString(Util.getNullKeyDouble(js, "sjsk")));
                                calCheck.setLrrmc(Util.getNullKeyString(js, "lrrmc"));
                                calCheck.setZydm(Util.getNullKeyString(js, "zydm"));
                                calCheck.setDljg_bm(Util.getNullKeyString(js, "dljg_bm"));
                                calCheck.setLrry(Util.getNullKeyString(js, "lrry"));
                                calCheck.setSfxm_dm(Util.getNullKeyString(js, "sfxm_dm"));
                                calCheck.setSfxm_mc(Util.getNullKeyString(js, "sfxm_mc"));
                                calCheck.setZgkj_mc(Util.getNullKeyString(js, "zgkj_mc"));
                                calCheck.setKhjl_mc(Util.getNullKeyString(js, "khjl_mc"));
                                calCheck.setSffs_dm(Util.getNullKeyString(js, "sffs_dm"));
                                calCheck.setSffs_mc(Util.getNullKeyString(js, "sffs_mc"));
                                calCheck.setSfms_dm(Util.getNullKeyString(js, "sfms_dm"));
                                calCheck.setSfms_mc(Util.getNullKeyString(js, "sfms_mc"));
                                calCheck.setKhjl(Util.getNullKeyString(js, "khjl"));
                                calCheck.setHt_fwq(Util.getDateTime(Util.getNullKeyLong(js, "ht_fwq"), "yyyy-MM-dd"));
                                calCheck.setHt_fwz(Util.getDateTime(Util.getNullKeyLong(js, "ht_fwz"), "yyyy-MM-dd"));
                                calCheck.setBzxx(Util.getNullKeyString(js, "bzxx"));
                                calCheck.setShzt(shzt);
                                tempList.add(calCheck);
                            }
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                            msg.obj = tempList;
                            msg.arg2 = generation;
                            mChargeHandler.sendMessage(msg);
                        } else if ("2".equals(result)) {
                            Message msg = mChargeHandler.obtainMessage();
                            msg.what = 88;
                            mChargeHandler.sendMessage(msg);
                        } else {
                            // mErrorMsg is written before the message is sent, so the handler can
                            // read it when arg1 is 2333.
                            mErrorMsg = jsonObject.get("message").getAsString();
                            //接口返回错误信息，进行错误提示
                            Message msg = mChargeHandler.obtainMessage();
                            msg.arg1 = Integer.valueOf("2333");
                            msg.arg2 = generation;
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mChargeHandler.sendMessage(msg);
                        }
                    } else {
                        //访问异常的情况，进行错误提示
                        Message msg = mChargeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                        msg.arg2 = generation;
                        mChargeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    //访问异常的情况，进行错误提示
                    Message msg = mChargeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    msg.arg2 = generation;
                    mChargeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Pay-type code sent as "paytype" and passed to the adapter: "9", "0" or "1", set by the three
     * tabs.
     */
    private String paytype = "9";
    /**
     * Every popup click resets to page 0 and clears the list, even the default branch. An
     * unmatched view therefore reloads with an unchanged mSHZT.
     */
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPageNumber = 0;
            mChargeList.clear();
            switch (v.getId()) {
                case R.id.pop_tv_all:
                    mSHZT = "998";
                    mtvChange.setText("全部");
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_dsh:
                    mSHZT = "003";
                    mtvChange.setText("待审核");
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_wsh:
                    mSHZT = "000";
                    mtvChange.setText("未审核");
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_dis_bh:
                    mSHZT = "002";
                    mtvChange.setText("驳回");
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_ty:
                    mSHZT = "001";
                    mtvChange.setText("同意");
                    mPopupWindow.dismiss();
                    break;
                default:

                    break;
            }
            // The reload runs after mSHZT is updated, so the new request and its generation use
            // the chosen status. The popup is dismissed again here with a null guard, which also
            // covers the default branch.
            getChargeList();
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    /**
     * Each tab sets paytype, re-highlights the tabs, and reloads from page 0 with a cleared list.
     */
    @OnClick({R.id.qb_tv, R.id.xj_tv, R.id.zx_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.qb_tv:
                paytype = "9";
                changeBackground();
                mPageNumber = 0;
                mChargeList.clear();
                getChargeList();
                break;
            case R.id.xj_tv:
                paytype = "0";
                changeBackground();
                mPageNumber = 0;
                mChargeList.clear();
                getChargeList();
                break;
            case R.id.zx_tv:
                paytype = "1";
                changeBackground();
                mPageNumber = 0;
                mChargeList.clear();
                getChargeList();
                break;
        }
    }

    /**
     * 选择切换背景
     */
    private void changeBackground() {
        // All three tabs are first reset to the unselected colours. Then at most one is
        // highlighted, so a paytype outside "9", "0" or "1" leaves none highlighted.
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
