/*
 * Shows a pull-to-refresh list of products that can be filtered by shelf state, name and a date
 * range, and lets other code delete a product or change its shelf state. Each of getList,
 * deleteFlow and shangxiajiaFlow builds a signed form POST, sends it with OkHttp, and turns the
 * background response into a Message on mFlowHandler, which updates the UI on the main thread.
 * Filters and paging live in shared fields (sjzt, mLcmc, mTimeStart, mTimeEnd, mPageNumber), and
 * every filter change follows the same order: set the field, reset mPageNumber to 0, clear
 * mFMList, call getList. Results come back through mFMTempList and are appended to mFMList, so
 * pull-up paging grows the list rather than replacing it.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.brivibex.caiyunguanjia.adapter.ProductManagerAdapter;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.bean.ProductManagerBean;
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 产品管理
 */

public class ProductManagementActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    private TextView mtvAdd, mtvTime, mtvSearch;
    private TextView mtvqb, mtvsjz, mtvyxj;
    private View qbline, sjzline, yxjline;
    private EditText metSearch;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Accumulated rows for every page loaded so far; the adapter is rebuilt over this list after
     * each successful load, and any full reload clears it first.
     */
    private List<ProductManagerBean> mFMList = null;
    /**
     * Rows of the most recent list response, written on the OkHttp callback thread and appended to
     * mFMList by the handler; it is replaced wholesale on each success, never cleared.
     */
    private List<ProductManagerBean> mFMTempList = null;
    private ProductManagerAdapter mFMAdapter = null;
    /**
     * Server-supplied message, set on the callback thread just before a failure message carrying
     * arg1 2333, which tells the handler to show this text instead of its generic one.
     */
    private String mErrorMsg = ""; //错误信息
    private String mTimeStart = ""; //开始时间
    private String mTimeEnd = "";
    private String mLcmc = "";
    /**
     * Zero-based page sent as "page"; pull-up increments it before the request, and the failure
     * paths decrement it so a failed page is requested again next time.
     */
    private int mPageNumber = 0;
    /**
     * Initial value 1 selects the on-shelf tab; changeBackground highlights one tab per value and
     * getList sends it as "sjzt".
     */
    private int sjzt = 1; //0、禁用   1、启用   2、全部
    private RelativeLayout mrlNotData, mrlAll;
    /**
     * 时间弹窗
     */
    private NoChangeDateDialog mDateDlg;

    /**
     * handler返回值
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    /**
     * Message codes handled by mFlowHandler; 88 (session expired, server code "2") and 99
     * (transport or non-200 failure) are used as raw numbers by all three requests.
     */
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_DELETE_LOSE = 2;
    private static final int HANDLER_MASSAGE_DELETE_SUCCESS = 3;
    private static final int HANDLER_MASSAGE_changeShowStatic_LOSE = 4;
    private static final int HANDLER_MASSAGE_changeShowStatic_SUCCESS = 5;

    /**
     * Created during activity construction on the main thread, so this Handler uses the main
     * looper and its cases may touch views even though the OkHttp callbacks that post to it run on
     * a background thread.
     */
    private Handler mFlowHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends a request, so the progress shown by showPro at the start of each
            // request is closed here first, whatever the outcome.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LOSE:
                    // Undo the page advance made before a failed load, e.g. a pull-up that moved
                    // the page from 2 to 3 falls back to 2; page 0 is never decremented.
                    if (mPageNumber > 0) mPageNumber--;
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ProductManagementActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ProductManagementActivity.this, "获取流程列表失败，请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_SUCCESS:
                    mPullRefreshListView.onRefreshComplete();
                    // Size before appending marks where the new page starts, e.g. 20 rows present
                    // and 10 arrive gives position 20.
                    int position = mFMList.size();
                    // 将获取到的数据填充到界面上,
                    if (null != mFMTempList && mFMTempList.size() > 0) {
                        mFMList.addAll(mFMTempList);
                    }
                    if (mFMList != null && mFMList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is set each time, which resets the list scroll, hence the
                    // explicit setSelection below to land on the first row of the newly added
                    // page.
                    mFMAdapter = new ProductManagerAdapter(ProductManagementActivity.this, mFMList);
                    mPullRefreshListView.setAdapter(mFMAdapter);
                    // Only scroll when rows were added; an empty page leaves the selection where
                    // the new adapter put it.
                    if (mFMList.size() > position) {
                        if (mFMTempList.size() > 0) {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(position);
                        } else {
                            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(mFMList.size() - 1);
                        }
                    }
                    break;
                case HANDLER_MASSAGE_DELETE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ProductManagementActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ProductManagementActivity.this, "删除失败，请稍后重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_DELETE_SUCCESS:
                    // After a delete succeeds the whole list is reloaded from page 0 with the
                    // current filters, dropping every page loaded before.
                    mPageNumber = 0;
                    mFMList.clear();
                    getList();
                    break;
                case HANDLER_MASSAGE_changeShowStatic_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ProductManagementActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ProductManagementActivity.this, "上下架失败，请稍后重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_changeShowStatic_SUCCESS:
                    // Shelf-state change succeeded; reload from page 0 so the item appears or
                    // disappears according to the current tab.
                    mPageNumber = 0;
                    mFMList.clear();
                    getList();
                    break;
                // Session expired (server code "2"): send the user to LoginActivity with mark 1;
                // this activity is not finished here.
                case 88:
                    MsgToast.toast(ProductManagementActivity.this, "登录超时，请重新登录", "s");
                    Intent login = new Intent(ProductManagementActivity.this, LoginActivity.class);
                    login.putExtra("mark", 1);
                    startActivity(login);
                    break;
                case 99:
                    // arg2 is set to 1 only by getList's failure paths, so only a failed list load
                    // rolls the page back; delete and shelf-change failures leave paging alone.
                    if (msg.arg2 == 1 && mPageNumber > 0) mPageNumber--;
                    MsgToast.toast(ProductManagementActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    /**
     * JSON literal in the same shape getList parses: a "code", a "list" of product objects with
     * fields such as cpuuid, cpmc, sjzt, zdj and zgj, and a "message".
     */
    String ss = "{\"code\":\"1\",\"list\":[{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"\u00e4\u00ba\u00ba\u00e4\u00ba\u008b\u00e6\u009c\u008d\u00e5\u008a\u00a1\",\"cpdlDm\":\"\",\"cpdlMc\":\"\u00e5\u008a\u00b3\u00e5\u008a\u00a1\u00e6\u008b\u009b\u00e8\u0081\u0098\",\"cpuuid\":\"2d4c441d-cbba-4387-a596-b95e87026c6c\",\"cpmc\":\"\u00e5\u0095\u00a6\u00e5\u0095\u00a6\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":2.00,\"zgj\":2.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\u00e5\u00b7\u00b4\u00e6\u008b\u0089\u00e5\u00b7\u00b4\u00e6\u008b\u0089\",\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1544613258000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"\u00e4\u00ba\u00ba\u00e4\u00ba\u008b\u00e6\u009c\u008d\u00e5\u008a\u00a1\",\"cpdlDm\":\"\",\"cpdlMc\":\"\u00e5\u00b1\u0085\u00e4\u00bd\u008f\u00e8\u00af\u0081\u00e6\u0088\u00b7\u00e5\u008f\u00a3\",\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"cpmc\":\"\u00e5\u008f\u00a4\u00e4\u00ba\u00ba\",\"ywlx\":\"001\",\"dljgId\":\"\",\"zdj\":54.00,\"zgj\":656.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\u00e5\u0093\u00a6\u00e9\u0093\u00ba\",\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1544580356000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"惠税服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"个税惠税\",\"cpuuid\":\"114\",\"cpmc\":\"租赁所得\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1543197891000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"工商服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"注册\",\"cpuuid\":\"001\",\"cpmc\":\"内资注册-标准\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1540025970000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"工商服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"注册\",\"cpuuid\":\"002\",\"cpmc\":\"外资注册\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1540025970000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"工商服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"注册\",\"cpuuid\":\"003\",\"cpmc\":\"海外注册\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1540025970000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"工商服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"变更\",\"cpuuid\":\"004\",\"cpmc\":\"企业变更-普通\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1540025970000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"工商服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"变更\",\"cpuuid\":\"005\",\"cpmc\":\"企业变更-实地\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1540025970000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"工商服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"变更\",\"cpuuid\":\"006\",\"cpmc\":\"公司转让\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1540025970000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},{\"id\":0,\"cpbkDm\":\"\",\"cpbkMc\":\"工商服务\",\"cpdlDm\":\"\",\"cpdlMc\":\"注销\",\"cpuuid\":\"007\",\"cpmc\":\"企业注销-简易\",\"ywlx\":\"002\",\"dljgId\":\"\",\"zdj\":0.00,\"zgj\":0.00,\"sjzt\":1,\"sjsj\":\"\",\"xjsj\":\"\",\"cpdw\":\"\",\"cpms\":\"\",\"scbz\":0,\"xtmr\":1,\"lrry\":\"\",\"lrrmc\":\"\",\"lrrq\":1540025970000,\"gxry\":\"\",\"gxrmc\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"}],\"message\":\"成功！\"}";

    /**
     * Views and listeners must exist before getList runs, since the handler it triggers reads
     * mPullRefreshListView and mrlNotData; changeBackground runs after initViews so the tab views
     * are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_management);
        mFMList = new ArrayList<>();
        initViews();
        changeBackground();
        onClick();
        getList();
    }

    /**
     * Resets all three tabs to black text and a background-coloured underline, then colours
     * exactly one blue according to sjzt; a value outside 0 to 2 leaves none highlighted.
     */
    private void changeBackground() {
        mtvqb.setTextColor(getResources().getColor(R.color.black));
        mtvsjz.setTextColor(getResources().getColor(R.color.black));
        mtvyxj.setTextColor(getResources().getColor(R.color.black));
        qbline.setBackgroundResource(R.color.bg_activity);
        sjzline.setBackgroundResource(R.color.bg_activity);
        yxjline.setBackgroundResource(R.color.bg_activity);
        // Mapping: 0 highlights the off-shelf tab (yxj), 1 the on-shelf tab (sjz), 2 the all tab
        // (qb).
        switch (sjzt) {
            case 0:
                mtvyxj.setTextColor(getResources().getColor(R.color.blue));
                yxjline.setBackgroundResource(R.color.blue);
                break;
            case 1:
                mtvsjz.setTextColor(getResources().getColor(R.color.blue));
                sjzline.setBackgroundResource(R.color.blue);
                break;
            case 2:
                mtvqb.setTextColor(getResources().getColor(R.color.blue));
                qbline.setBackgroundResource(R.color.blue);
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Binds every view field; these must be set before onClick or changeBackground, which
        // dereference them directly.
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlAll = (RelativeLayout) findViewById(R.id.cpgl_rl_all);
        mtvAdd = (TextView) findViewById(R.id.cpgl_add);
        mtvqb = (TextView) findViewById(R.id.qb_tv);
        mtvsjz = (TextView) findViewById(R.id.sjz_tv);
        mtvyxj = (TextView) findViewById(R.id.yxj_tv);
        qbline = findViewById(R.id.qb_line);
        sjzline = findViewById(R.id.sjz_line);
        yxjline = findViewById(R.id.yxj_line);
        mtvTime = (TextView) findViewById(R.id.cpgl_tv_create_time);
        mtvSearch = (TextView) findViewById(R.id.cpgl_tv_search);
        metSearch = (EditText) findViewById(R.id.cpgl_et_search);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.cpgl_lv_flow);
        // Labels for the header (pull-down) proxy; the timestamp is fixed at creation time and not
        // updated on later refreshes.
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // getLoadingLayoutProxy(false, true) addresses only the footer, so these labels belong to
        // the pull-up load-more gesture.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");
    }

    /**
     * 全部监听事件
     */
    private void onClick() {
        // Tab clicks each set sjzt, repaint the tabs, and reload from page 0 with an empty list,
        // so results of different tabs are never mixed.
        mtvqb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                sjzt = 2;
                changeBackground();
                mPageNumber = 0;
                mFMList.clear();
                getList();
            }
        });
        mtvsjz.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                sjzt = 1;
                changeBackground();
                mPageNumber = 0;
                mFMList.clear();
                getList();
            }
        });
        mtvyxj.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                sjzt = 0;
                changeBackground();
                mPageNumber = 0;
                mFMList.clear();
                getList();
            }
        });
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Tapping the background area only hides the keyboard and drops focus from the search box;
        // it does not search.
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
                // The trimmed search text is stored in mLcmc and sent as "cpmc"; an empty box
                // sends an empty value, so the same button also clears a previous name filter.
                mLcmc = metSearch.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();
                mPageNumber = 0;
                mFMList.clear();
                getList();
            }
        });
        mtvAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(ProductManagementActivity.this, AddProductActivity.class);
                // Request code 0 ties this launch to onActivityResult, which reloads only when the
                // add screen returns result code 2.
                startActivityForResult(intent, 0);
            }
        });
        mtvTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showDateDialog(true);
            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // GetDataTask runs alongside the real request and ends the refresh indicator about two
            // seconds later, so the indicator stops even on paths where the handler never calls
            // onRefreshComplete.
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                new GetDataTask().execute();
                mPageNumber = 0;
                mFMList.clear();
                getList();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
                // The page is advanced before the request; if it fails the handler decrements it,
                // and unlike pull-down the existing rows are kept so the new page is appended.
                mPageNumber++;
                getList();
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFMAdapter != null && mFMList.size() > 0) {
                    // List positions are one ahead of mFMList indices here, so position 1 reads
                    // element 0; the guard above skips clicks while the list is empty or before
                    // any adapter exists.
                    ProductManagerBean bean = mFMList.get(position - 1);
                    if (null != bean) {
                        Intent intent = new Intent(ProductManagementActivity.this, ProductDetailsActivity.class);
                        intent.putExtra("bean", bean);
                        startActivity(intent);
                    } else {
                        MsgToast.toast(ProductManagementActivity.this, "请选择一个产品", "s");
                    }
                }
            }
        });
    }

    /**
     * 获取产品列表
     */
    private void getList() {
        // Each call shows progress that the handler closes; calling getList again before a reply
        // sends a second request whose result is also appended.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // Only the fields put in this map feed SignToken.createSign; appkey and sign are added to
        // the form body alone, so a field added to the body but not here is not covered by the
        // signature.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("startDate", mTimeStart);
        map.put("endDate", mTimeEnd);
        map.put("sjzt", sjzt + "");
        map.put("cpmc", mLcmc);
        map.put("dljgId", Global.global_dljguuid);
        map.put("page", mPageNumber + "");
        map.put("timestamp", timeStr);
        Log.e("lala: ", map.toString());
        try {
            // The token is passed as a prefix string to the signer rather than as a form field; if
            // signing throws, md5Str stays empty and the request is still sent with an empty sign.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Form fields mirror the signed map, with the same timestamp string, so the server can
        // rebuild the signature from what it receives.
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("startDate", mTimeStart)
                .add("endDate", mTimeEnd)
                .add("sjzt", sjzt + "")
                .add("cpmc", mLcmc)
                .add("dljgId", Global.global_dljguuid)
                .add("page", mPageNumber + "")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        // enqueue returns at once; both callbacks below run on an OkHttp worker thread and only
        // post messages, leaving UI work to mFlowHandler.
        Request request = new Request.Builder().url(Constant.getProductList).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure: code 99 with arg2 1 so the handler knows it was a list load
                // and rolls the page back.
                Message msg = mFlowHandler.obtainMessage();
                msg.what = 99;
                msg.arg2 = 1;
                mFlowHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is treated like a connection failure and the body
                    // is closed without being read.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = 99;
                        msg.arg2 = 1;
                        mFlowHandler.sendMessage(msg);
                    } else {
                        // Server code "1" is success, "2" is an expired session, and any other
                        // value is a failure whose "message" is shown to the user.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (null != json) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                mFMTempList = new ArrayList<ProductManagerBean>();
                                JsonArray dataArray = json.getAsJsonArray("list");
                                // The "list" array is deserialized into a fresh list and assigned
                                // before the success message is sent, so the handler sees the new
                                // page when it appends.
                                mFMTempList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<ProductManagerBean>>() {
                                }.getType());
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mFlowHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = 88;
                                mFlowHandler.sendMessage(msg);
                            } else {
                                // 未获取到数据
                                mErrorMsg = json.get("message").getAsString();
                                // arg1 2333 means mErrorMsg was set just above and should be shown
                                // verbatim.
                                Message msg = mFlowHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mFlowHandler.sendMessage(msg);
                            }
                        } else {
                            // A body that Util.getGsonObject could not turn into an object gets
                            // the generic failure text.
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mFlowHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a missing "code" or "list" key, also
                    // becomes a generic list failure, which rolls the page back.
                    Message msg = mFlowHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mFlowHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 删除产品
     */
    public void deleteFlow(String cpuuid) {
        // Deletes one product by cpuuid with the same signing scheme as getList; success triggers
        // a full reload from page 0 through HANDLER_MASSAGE_DELETE_SUCCESS.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dljgId", Global.global_dljguuid);
        map.put("zydm", Global.global_zyuuid);
        map.put("cpuuid", cpuuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Body fields match the signed map one for one, plus appkey and sign.
        RequestBody body = new FormBody.Builder()
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("dljgId", Global.global_dljguuid)
                .add("zydm", Global.global_zyuuid)
                .add("cpuuid", cpuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.deleteProduct).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 99 without arg2, so a failed delete shows the connection error but leaves
                // mPageNumber unchanged.
                Message msg = mFlowHandler.obtainMessage();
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
                        if (null != json) {
                            String result = json.get("code").getAsString();
                            // Only server code "1" reloads the list; the row stays on screen until
                            // that reload finishes.
                            if ("1".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_DELETE_SUCCESS;
                                mFlowHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = 88;
                                mFlowHandler.sendMessage(msg);
                            } else {
                                // 未获取到数据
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

    /**
     * 上下架
     */
    public void shangxiajiaFlow(String shangxiajia_sjzt, String cpuuid) {
        // Sets the shelf state of one product to shangxiajia_sjzt, passed through as a string, and
        // on success reloads page 0 of the currently selected tab.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("cpuuid", cpuuid);
        // The target state goes in the "sjzt" field, separate from the activity's own sjzt filter,
        // which this method does not change.
        map.put("sjzt", shangxiajia_sjzt);
        map.put("dljgId", Global.global_dljguuid);
        map.put("zydm", Global.global_zyuuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("cpuuid", cpuuid)
                .add("sjzt", shangxiajia_sjzt)
                .add("dljgId", Global.global_dljguuid)
                .add("zydm", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.getChangeShowStatic).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mFlowHandler.obtainMessage();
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
                        if (null != json) {
                            String result = json.get("code").getAsString();
                            // A successful change clears and reloads the list, so under the
                            // on-shelf or off-shelf tab a moved product drops out of view.
                            if ("1".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_changeShowStatic_SUCCESS;
                                mFlowHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = 88;
                                mFlowHandler.sendMessage(msg);
                            } else {
                                // 未获取到数据
                                mErrorMsg = json.get("message").getAsString();
                                // The server message is shown through mErrorMsg, shared with the
                                // other two requests; concurrent failures would overwrite each
                                // other's text.
                                Message msg = mFlowHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_changeShowStatic_LOSE;
                                mFlowHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_changeShowStatic_LOSE;
                            mFlowHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mFlowHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_changeShowStatic_LOSE;
                    mFlowHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Only request code 0 (the add screen) is handled, and only result code 2 refreshes; other
     * results leave the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == 2) {
                    mPageNumber = 0;
                    mFMList.clear();
                    getList();
                }
                break;
        }
    }

    /**
     * 下拉刷新调用回调
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        /**
         * Sleeps about two seconds on a background thread and returns null; its only effect is the
         * onRefreshComplete call in onPostExecute.
         */
        @Override
        protected LinearLayout doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // An interrupt just shortens the wait; the task still completes and ends the
                // refresh indicator.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // Runs on the main thread; calling onRefreshComplete after the handler already did is
            // harmless to the list data.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * 显示时间选择dialog
     *
     * @param isClickType 是否点击类型过来
     */
    private void showDateDialog(boolean isClickType) {
        // The dialog opens on today's year, month and day as returned by Util.
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();

        // A new dialog is built on every click and stored in mDateDlg so the button listeners
        // below can read its selected values and dismiss it.
        mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay);
        mDateDlg.show();

        // 初始化数据
        RelativeLayout rlTitle = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        // 显示截至时间条和日期范围
        if (!isClickType) {
            // isClickType false hides the title bar of the dialog; the time button always passes
            // true.
            rlTitle.setVisibility(View.GONE);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
        }
        // Both buttons are looked up inside the dialog's layout, so they exist only after show()
        // has inflated it.
        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

        // 初始化监听事件
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both bounds are cleared before validation, so confirming without a range clears
                // the date filter, and a range rejected below also leaves them empty without
                // reloading.
                mTimeStart = "";
                mTimeEnd = "";
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                // Until an end date is picked the dialog stays open with a prompt and nothing is
                // reloaded.
                if (!bean.isEndChose()) {
                    MsgToast.toast(ProductManagementActivity.this, "请选择结束时间", "s");
                } else {
                    if (null != bean) {
                        // Month and day come from the dialog as 1-based values; the day is capped
                        // to the month's length, e.g. month 4 with day 31 becomes 30.
                        int year = mDateDlg.getYear();
                        int month = mDateDlg.getMonth();
                        int day = mDateDlg.getDate();
                        // 判断这个月的天数和实际的天数，为防止出错，剪切
                        if (month == 4 || month == 6 || month == 9 || month == 11) {
                            if (day > 30) {
                                day = 30;
                            }
                        } else if (month == 2) {
                            // February is capped by year % 4 alone: a year divisible by 4 allows
                            // 29 days, e.g. day 31 becomes 29, otherwise day 30 becomes 28.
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
                        // Only in range mode are both bounds filled in; otherwise mTimeStart and
                        // mTimeEnd stay empty and the reload below runs without a date filter.
                        if (bean.isChoseType()) {
                            // 结束时间
                            int endYear = mDateDlg.getEndYear();
                            // The end date is capped by the same month-length rules as the start
                            // date before the two are compared.
                            int endMonth = mDateDlg.getEndMonth();
                            int endDay = mDateDlg.getEndDate();
                            // 判断这个月的天数和实际的天数，为防止出错，剪切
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
                            // 判断选取的时间那个在前
                            boolean flag = false;
                            // Compares year, then month, then day; e.g. same year, start month 3
                            // day 10 against end month 3 day 5 sets flag, while equal dates pass.
                            if (year > endYear) {
                                flag = true;
                            } else if (year == endYear) {
                                if (month > endMonth) {
                                    flag = true;
                                } else if (month == endMonth) {
                                    if (day > endDay) {
                                        flag = true;
                                    }
                                }
                            }
                            // A start after the end keeps the dialog open and skips the reload, so
                            // the user can correct the range.
                            if (flag == true) {
                                MsgToast.toast(ProductManagementActivity.this, "结束时间不能在开始时间之前！", "s");
                                return;
                            } else {
                                // SJDY and SJDY_DAY are indexed by month - 1 and day - 1, which is
                                // why the day is capped first: day 31 would index past a 30-entry
                                // month table once clamped values are expected.
                                mTimeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                                mTimeEnd = endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1];
                                String dateRange = "";
                                if (isClickType) {
                                    dateRange = mTimeStart + "~" + mTimeEnd;
                                }
                            }
                        }
                    }
                    // Any accepted choice reloads from page 0 with an empty list, then dismisses
                    // and drops the dialog so the next click builds a fresh one.
                    mPageNumber = 0;
                    mFMList.clear();
                    getList();
                    mDateDlg.dismiss();
                    mDateDlg = null;
                }
            }
        });
        // Cancel dismisses without touching mTimeStart or mTimeEnd, so the previous date filter
        // stays in force.
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }
}
