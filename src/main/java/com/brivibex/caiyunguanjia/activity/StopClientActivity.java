/*
 * Shows a paged list of clients fetched with service status "0", with company-name search,
 * pull-down reload, pull-up paging and a right-swipe "恢复服务" action on each row. onCreate builds
 * the views, wires the listeners and requests page 0. getClientList and recoverServe each sign
 * their parameters with SignToken, post a form through the shared Global.mOkHttpClient, and turn
 * each outcome into a message code for mTaskHandler, which updates the UI. The fields mPageNumber,
 * mGSMC, mClientList, mClientTempList, mErrorMsg and mPGId are shared between those callbacks and
 * the handler. After any successful restore, leaving through the back button sets result 1.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ClientAdapter;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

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
 * FileName：StopClientActivity
 * Description：停止服务客户列表界面
 */
public class StopClientActivity extends BaseActivity {

    //  获取客户列表失败
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    //  获取客户列表成功
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
    //  恢复服务失败
    private static final int HANDLER_MASSAGE_RECOVER_LOSE = 2;
    //  恢复服务成功
    private static final int HANDLER_MASSAGE_RECOVER_SUCCESS = 3;
    //  布局元素对象
    private RelativeLayout mrlNotData, mrlBack;
    private LinearLayout mllMenu, mllAll;
    private ImageView mimgMenu;
    private TextView mtvTitle, mtvRightMenu, mtvSearch;
    private EditText metSearch;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    //  抽象的RecyclerView
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;
    /**
     * Replaced by a new ClientAdapter on every successful list load rather than reused.
     */
    private ClientAdapter mAdapter;
    //  Model数据
    private List<ClientBean> mClientList = null, mClientTempList = null;
    //  传递参数
    //  服务状态
    private String mServeStatus = "0";
    //  公司名称
    private String mGSMC = "";
    //  错误信息
    private String mErrorMsg = "";
    //  服务ID
    private String mPGId = "";
    //  分页页码，从0开始
    private int mPageNumber = 0;
    /**
     * Becomes true after any successful restore; the back button then returns result 1 so the
     * caller can tell the list changed.
     */
    private boolean isRefrensh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_client_list);
        // Created before getClientList runs, because search, reload and the success handler all
        // clear or append to this list and expect it non-null.
        mClientList = new ArrayList<>();
        // initView must run before onClick, since the listeners are attached to views that
        // initView looks up; getClientList comes last to load page 0.
        initView();
        onClick();
        getClientList();
    }

    /**
     * Description：初始化布局元素
     */
    private void initView() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllMenu = (LinearLayout) findViewById(R.id.client_ll_menu);
        mimgMenu = (ImageView) findViewById(R.id.client_img_menu);
        mllAll = (LinearLayout) findViewById(R.id.client_ll_all);
        mtvTitle = (TextView) findViewById(R.id.client_tv_title);
        mtvSearch = (TextView) findViewById(R.id.client_tv_search);
        metSearch = (EditText) findViewById(R.id.client_et_search);
        mtvRightMenu = (TextView) findViewById(R.id.client_tv_right_menu);

        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        // The creator adds the single right-side item whose index 0 the click listener handles as
        // "restore service".
        mSwipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mSwipeMenuRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mSwipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //列表上下拉刷新
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // The no-argument proxy sets labels on both the pull-down header and the pull-up footer;
        // the (false, true) calls below then overwrite only the footer's labels with the loading
        // wording.
        mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " +
                Util.getDateTime(System
                        .currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");// 刚下拉时，显示的提示
        mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");// 刷新时
        mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");// 下拉达到一定距离时，显示的提示
        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System
                .currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉即可加载");// 刚上拉时，显示的提示
        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");// 加载时
        mPullToRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放即可加载");// 上拉达到一定距离时，显示的提示

        //  设置返回按钮可见，一级菜单不可见
        mrlBack.setVisibility(View.VISIBLE);
        mllMenu.setVisibility(View.GONE);
        mimgMenu.setVisibility(View.GONE);
        mtvRightMenu.setVisibility(View.GONE);
        mtvTitle.setText("停止服务客户列表");
    }

    private void onClick() {
        //  界面返回
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Result 1 is set only if a restore succeeded during this visit; otherwise
                // finish() leaves the default result.
                if (isRefrensh) {
                    StopClientActivity.this.setResult(1);
                }
                finish();
            }
        });

        // Tapping the blank container area dismisses the soft keyboard.
        mllAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        //  查询条件，公司名称
        mtvSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A new search restarts from page 0 and empties the list, so the success handler
                // rebuilds it from nothing with the new company-name filter.
                mPageNumber = 0;
                mGSMC = metSearch.getText().toString().trim();
                mClientList.clear();
                //  隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metSearch.clearFocus();
                getClientList();
            }
        });
        //  上下拉刷新监听
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " +
                        Util.getDateTime(System
                                .currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                // GetDataTask only waits and then ends the refresh animation; it runs alongside
                // the real request, whose handler also ends the animation on success or list
                // failure.
                new GetDataTask().execute();
                // The reset happens before getClientList reads mPageNumber and mGSMC for the
                // request.
                mPageNumber = 0;
                mGSMC = metSearch.getText().toString().trim();
                mClientList.clear();
                getClientList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetDataTask().execute();
                // The page is advanced before the request; the failure branches of mTaskHandler
                // step it back so a retry asks for the same page.
                mPageNumber++;
                getClientList();
            }
        });
    }

    /**
     * Receives every outcome posted from the OkHttp callbacks; codes 0 to 3 are the constants
     * above, 99 is a connection or HTTP-status failure and 88 is a server code "2" (login
     * timeout).
     */
    private Handler mTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog opened by showPro is closed first, for every message code.
            closePro();
            switch (msg.what) {
                //  网络连接失败
                case 99:
                    // arg2 is 1 only when the failure came from getClientList, so a failed restore
                    // never rolls back paging. Example: a pull-up moves page 2 to 3, the call
                    // fails, the page returns to 2.
                    if (msg.arg2 == 1 && mPageNumber > 0) {
                        mPageNumber--;
                    }
                    MsgToast.toast(StopClientActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                //  登录超时
                case 88:
                    MsgToast.toast(StopClientActivity.this, "登录超时，请重新登录", "s");
                    // Opens the login screen with extra mark 1; this activity stays on the stack.
                    Intent intent = new Intent(StopClientActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                //  获取客户列表失败
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    mPullToRefreshScrollView.onRefreshComplete();
                    // Same rollback as for connection failures; page 0 is never decremented below
                    // zero.
                    if (mPageNumber > 0) {
                        mPageNumber--;
                    }
                    // arg1 2333 marks a failure that carries the server's own text in mErrorMsg;
                    // otherwise a generic message is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(StopClientActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(StopClientActivity.this, "获取客户列表失败，请重试", "s");
                    }
                    break;
                //  获取客户列表成功
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    mPullToRefreshScrollView.onRefreshComplete();
                    // Remembers the size before appending so the view can scroll to the first new
                    // row. Example: 20 rows shown, 10 arrive, the list becomes 30 and scrolling
                    // goes to position 20.
                    int position = mClientList.size();
                    // On page 0 the list was already cleared by search, reload or restore, so
                    // appending rebuilds it; on later pages the rows are added after the earlier
                    // ones.
                    if (mClientTempList != null && mClientTempList.size() > 0) {
                        mClientList.addAll(mClientTempList);
                    }
                    if (mClientList.size() == 0) {
                        mrlNotData.setVisibility(View.VISIBLE);
                    } else {
                        mrlNotData.setVisibility(View.GONE);
                    }
                    // The whole accumulated list is handed to the fresh adapter, not only the new
                    // rows.
                    mAdapter = new ClientAdapter(StopClientActivity.this, true);
                    mSwipeMenuRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged(mClientList);
                    // Scrolling happens only when rows were actually added; an empty page leaves
                    // the position unchanged.
                    if (mClientList.size() > position) {
                        if (mClientTempList.size() > 0) {
                            mSwipeMenuRecyclerView.smoothScrollToPosition(position);
                        } else {
                            mSwipeMenuRecyclerView.smoothScrollToPosition(mClientList.size() - 1);
                        }
                    }
                    break;
                //  恢复服务失败
                case HANDLER_MASSAGE_RECOVER_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(StopClientActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(StopClientActivity.this, "恢复服务失败，请重试", "s");
                    }
                    break;
                //  恢复服务成功，重新加载列表
                case HANDLER_MASSAGE_RECOVER_SUCCESS:
                    MsgToast.toast(StopClientActivity.this, "恢复服务成功", "s");
                    // After a restore the list is reloaded from page 0 with the current search
                    // text, so rows reflect the server's state.
                    mPageNumber = 0;
                    mGSMC = metSearch.getText().toString().trim();
                    mClientList.clear();
                    getClientList();
                    isRefrensh = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sleeps 3000 ms off the UI thread and returns null; its only effect is calling
     * onRefreshComplete afterwards, which ends the pull indicator even when the handler's branch
     * does not.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("msg", "GetDataTask:" + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            mPullToRefreshScrollView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Each row gets one right-side menu item, full row height and as wide as its padded text.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            //  恢复服务
            SwipeMenuItem contractItem = new SwipeMenuItem(StopClientActivity.this)
                    .setBackground(R.color.red)
                    .setText("   恢复服务   ")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(contractItem);
        }
    };

    /**
     * RecyclerView Menu Click
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed before acting, so it does not stay open during the request.
            menuBridge.closeMenu();
            //  左侧还是右侧菜单
            int direction = menuBridge.getDirection();
            //  RecyclerView的Item位置
            int adapterPosition = menuBridge.getAdapterPosition();
            //  菜单在RecyclerView Item中的position
            int menuPosition = menuBridge.getPosition();

            //  判断操作的是否是右侧菜单
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                switch (menuPosition) {
                    //  恢复服务
                    case 0:
                        // Cleared first so an id from an earlier swipe cannot be reused when the
                        // list is empty.
                        mPGId = "";
                        if (mClientList != null && mClientList.size() > 0) {
                            // adapterPosition indexes mClientList directly, since the adapter was
                            // given that same list.
                            mPGId = mClientList.get(adapterPosition).getId();
                        }
                        // An empty or null id shows a prompt instead of sending a request.
                        if (mPGId != null && mPGId.length() > 0) {
                            recoverServe();
                        } else {
                            MsgToast.toast(StopClientActivity.this, "请至少选择一个客户", "s");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Description：获取客户列表
     */
    private void getClientList() {
        // closePro in mTaskHandler dismisses this dialog whatever the outcome.
        showPro(StopClientActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        //  签名
        Map<String, String> map = new HashMap<>();
        // The signed map carries the same keys and values as the form below except appkey and
        // sign; both use the same timeStr, so the signature matches the posted timestamp.
        map.put("fwzt", mServeStatus);
        map.put("gsmc", mGSMC);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("qtygzydm", "");
        map.put("bmqxdm", Global.global_bmqxdm);
        map.put("ifmanager", Global.global_if_manager);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("page", "" + mPageNumber);
        map.put("timestamp", timeStr);
        try {
            // The token is passed only into the signature input as a "token=...&" prefix and is
            // not posted as a form field.
            String tokenStr = "token=" + Global.global_token + "&";
            // If encoding fails the exception is only printed, and the request is still sent with
            // an empty sign.
            md5Str  = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //  提交服务器
        RequestBody body = new FormBody.Builder()
                .add("fwzt", mServeStatus)
                .add("gsmc", mGSMC)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("qtygzydm", "")
                .add("bmqxdm", Global.global_bmqxdm)
                .add("ifmanager", Global.global_if_manager)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("page", "" + mPageNumber)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.getClientListUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks off the UI thread, so every outcome is passed to
        // mTaskHandler rather than touching views here.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // arg2 = 1 tells the handler this failure belongs to the list request and the page
                // number should be rolled back.
                Message msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                msg.arg2 = 1;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 closes the response and is reported like a
                    // connection failure, code 99.
                    if (response.code() == 200) {
                        // A body that getGsonObject cannot turn into an object yields null and a
                        // generic list failure.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // Server code "1" is success, "2" is login timeout, anything else
                            // carries an error text in "message"; a missing "code" key throws here
                            // and lands in the catch block.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                // A fresh list is built for each response and read by the success
                                // handler; an empty "data" array still counts as success with no
                                // rows added.
                                mClientTempList = new ArrayList<>();
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonElement = element.getAsJsonObject();
                                    ClientBean bean = new ClientBean();
                                    // The numeric id is stored as text, which is what the swipe
                                    // listener later reads for the restore request.
                                    bean.setId("" + Util.getNullKeyInt(jsonElement, "id"));
                                    bean.setKhbm(Util.getNullKeyString(jsonElement, "khbm"));
                                    bean.setBmdm(Util.getNullKeyString(jsonElement, "bmdm"));
                                    bean.setGsmc(Util.getNullKeyString(jsonElement, "gsmc"));
                                    mClientTempList.add(bean);
                                }

                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mTaskHandler.sendMessage(msg);
                            } else {
                                if ("2".equals(result)) {
                                    Message msg = mTaskHandler.obtainMessage();
                                    msg.what = 88;
                                    mTaskHandler.sendMessage(msg);
                                } else {
                                    // mErrorMsg is written here before the message is sent, so the
                                    // handler reads the text for this response.
                                    mErrorMsg = json.get("message").getAsString();
                                    Message msg = mTaskHandler.obtainMessage();
                                    msg.arg1 = 2333;
                                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                    mTaskHandler.sendMessage(msg);
                                }
                            }
                        } else {
                            Message msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mTaskHandler.sendMessage(msg);
                        }
                    } else {
                        response.close();
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        msg.arg2 = 1;
                        mTaskHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Description：恢复服务
     */
    private void recoverServe() {
        // Restores the client in mPGId by posting fwzt "1" with its id, signed the same way as the
        // list request.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        //  签名
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // mPGId was set by the swipe-menu listener just before this call.
        map.put("id", mPGId);
        map.put("fwzt", "1");
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // As in getClientList, a failed signature leaves md5Str empty and the request goes out
            // anyway.
            md5Str  = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //  提交服务器
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("id", mPGId)
                .add("fwzt", "1")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.stopServeUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // No arg2 is set, so the handler's code-99 branch leaves the page number unchanged
                // for restore failures.
                Message msg = mTaskHandler.obtainMessage();
                msg.what = 99;
                mTaskHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Non-200 statuses are treated as connection failures; only a parsed body with
                    // code "1" counts as a successful restore.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mTaskHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_RECOVER_SUCCESS;
                                mTaskHandler.sendMessage(msg);
                            } else {
                                if ("2".equals(result)) {
                                    Message msg = mTaskHandler.obtainMessage();
                                    msg.what = 88;
                                    mTaskHandler.sendMessage(msg);
                                } else {
                                    // Any other server code shows the server's message through
                                    // arg1 2333 in the restore-failure branch.
                                    mErrorMsg = json.get("message").getAsString();
                                    Message msg = mTaskHandler.obtainMessage();
                                    msg.arg1 = 2333;
                                    msg.what = HANDLER_MASSAGE_RECOVER_LOSE;
                                    mTaskHandler.sendMessage(msg);
                                }
                            }
                        } else {
                            Message msg = mTaskHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_RECOVER_LOSE;
                            mTaskHandler.sendMessage(msg);
                        }
                    } else {
                        response.close();
                        Message msg = mTaskHandler.obtainMessage();
                        msg.what = 99;
                        mTaskHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Parsing errors, including a missing "code" or "message" key, become a
                    // generic restore failure.
                    Message msg = mTaskHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_RECOVER_LOSE;
                    mTaskHandler.sendMessage(msg);
                }
            }
        });
    }
}
