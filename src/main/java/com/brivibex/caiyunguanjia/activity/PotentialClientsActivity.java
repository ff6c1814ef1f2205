/*
 * An Android screen that lists business-opportunity clients, filters them by status tab and by a
 * month or date range, and lets the user add, edit, assign a task to, sync or delete the client
 * ticked in the list. Every filter change, return from a child screen and successful delete or
 * sync calls getBusinessList, which posts a signed form request through OkHttp. The OkHttp
 * callbacks run off the main thread and hand results to mCMHandler, which touches the views on the
 * main thread. Filter state lives in mSelectStatus and the three date fields, and the chosen
 * client lives in mCheckBean.
 */
package com.brivibex.caiyunguanjia.activity;

import android.annotation.SuppressLint;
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
import com.brivibex.caiyunguanjia.adapter.PotentialClientsAdapter;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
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
import java.io.Serializable;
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
 * 商机管理列表
 *
 */

public class PotentialClientsActivity extends BaseActivity {
    private RelativeLayout mrlNotData = null;
    private RelativeLayout mrlBack = null;
    private LinearLayout mllMenu = null;
    private RelativeLayout mrlDate = null;
    private TextView mtvDate = null;
    private TextView mtvAdd = null;

    /**
     * Status tabs. Each one sets mSelectStatus and then calls changeBackground, which recolours
     * the tabs and reloads the list.
     */
    private TextView mtvBtnAll = null;
    private TextView mtvBtnYGJ = null;
    private TextView mtvBtnWGJ = null;
    private TextView mtvBtnYWC = null;
    private TextView mtvBtnYLS = null;

    /**
     * Underline bars under the five tabs. The selected tab's bar is painted blue and the rest
     * white.
     */
    private ImageView mimgLineAll = null;
    private ImageView mimgLineYGJ = null;
    private ImageView mimgLineWGJ = null;
    private ImageView mimgLineYWC = null;
    private ImageView mimgLineYLS = null;

    /**
     * The menu icon and the four actions in mllMenu. Each action works on the row found by
     * getChoseItem.
     */
    private ImageView mimgMenu = null;
    private TextView mtvEdit = null;
    private TextView mtvAllotTask = null;
    private TextView mtvCommit = null;
    private TextView mtvDelete = null;

    private PullToRefreshListView mPullRefreshListView = null;

    private DateDialog mDateDlg = null;

    /**
     * Sent as sjzt in the list request. An empty string means no status filter, and the All tab is
     * highlighted.
     */
    private String mSelectStatus = ""; // 001：未跟进；002：已跟进；003：已完成；004：已流失
    /**
     * Only one date filter is active at a time. The OK button clears all three fields and then
     * fills either the month or the start/end pair.
     */
    private String mOrderMonth = ""; // 申请月份
    private String mOrderTimeStart = ""; // 开始时间
    private String mOrderTimeEnd = ""; // 结束时间

    /**
     * Message codes handled by mCMHandler. The literals 88 and 99 are also used, for the re-login
     * path and for transport or non-200 failures.
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_DEL_LOSE = 2;
    private static final int HANDLER_MASSAGE_DEL_SUCCESS = 3;

    /**
     * Written on the OkHttp thread just before a message with arg1 2333 is sent, so the handler
     * shows this text instead of the generic one.
     */
    private String mErrorMsg = "";
    /**
     * Tracks whether mllMenu is visible. The icon click toggles it, and scrolling or pull-down
     * clears it.
     */
    private boolean isMenuShow = false;
    /**
     * Must be set before deleteAndCommitCommercial runs. That method reads it to pick the URL, and
     * the handler reads it again to pick the result toast.
     */
    private boolean isDelOrCommit = false; // false：删除，true：同步

    /**
     * Replaced by a new list on each successful fetch, and the adapter is rebuilt around it. Rows
     * are ticked through the bean's check flag, which getChoseItem reads.
     */
    private List<CommercialManagerBean> mCommercialList = null;
    private PotentialClientsAdapter mCommercialAdapter = null;
    private CommercialManagerBean mCheckBean = null;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so
     * handleMessage runs on the main thread. That makes it the one place where network results
     * update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mCMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the progress shown by showPro is closed whatever the
            // outcome.
            closePro();

            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    // An arg1 of 2333 is set only together with mErrorMsg, on a server reply whose
                    // code is neither "1" nor "2". Without it, the generic no-data toast is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(PotentialClientsActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(PotentialClientsActivity.this, "暂无数据", "s");
                    }

                    break;

                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // Stops the pull-to-refresh spinner if a pull-down started this load.
                    mPullRefreshListView.onRefreshComplete();

                    if (mCommercialList != null && mCommercialList.size() > 0) {
                        mrlNotData.setVisibility(View.GONE);
                    } else {
                        mrlNotData.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is created each time instead of notifying the old one, because
                    // mCommercialList now refers to a different list.
                    mCommercialAdapter = new PotentialClientsAdapter(PotentialClientsActivity.this, mCommercialList);
                    mPullRefreshListView.setAdapter(mCommercialAdapter);
                    break;

                case HANDLER_MASSAGE_DEL_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(PotentialClientsActivity.this, mErrorMsg, "s");
                    } else {
                        if (isDelOrCommit) {
                            MsgToast.toast(PotentialClientsActivity.this, "同步失败", "s");
                        } else {
                            MsgToast.toast(PotentialClientsActivity.this, "删除失败", "s");
                        }
                    }

                    break;

                case HANDLER_MASSAGE_DEL_SUCCESS:
                    // The deleted or synced row is no longer selected. The reload calls showPro
                    // again, and the next message closes it.
                    mCheckBean = null;
                    getBusinessList();

                    if (isDelOrCommit) {
                        MsgToast.toast(PotentialClientsActivity.this, "同步成功", "s");
                    } else {
                        MsgToast.toast(PotentialClientsActivity.this, "删除成功", "s");
                    }

                    break;

                // Sent when the server answers with code "2". The screen opens LoginActivity with
                // mark 1 but does not finish itself.
                case 88:
                    MsgToast.toast(PotentialClientsActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(PotentialClientsActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;

                // Sent from onFailure and for any HTTP status other than 200.
                case 99:
                    MsgToast.toast(PotentialClientsActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_potentia_clients);

        // A caller may preselect a status tab. A missing extra falls back to "", which means All.
        mSelectStatus = getIntent().getStringExtra("chose_status");
        mSelectStatus = mSelectStatus == null ? "" : mSelectStatus;

        initViews();
        onClick();
        // changeBackground ends with getBusinessList, so this call also performs the first load of
        // the list.
        changeBackground();
    }

    /**
     * Nothing is reloaded here. Returning from child screens refreshes the list through
     * onActivityResult instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        mrlNotData = (RelativeLayout) findViewById(R.id.rl_not_data);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllMenu = (LinearLayout) findViewById(R.id.pc_ll_menu);
        mrlDate = (RelativeLayout) findViewById(R.id.commercial_rl_date);
        mtvDate = (TextView) findViewById(R.id.commercial_tv_date);
        mtvAdd = (TextView) findViewById(R.id.cm_tv_add);

        mtvBtnAll = (TextView) findViewById(R.id.commercial_tv_btn_all);
        mtvBtnYGJ = (TextView) findViewById(R.id.commercial_tv_btn_ygj);
        mtvBtnWGJ = (TextView) findViewById(R.id.commercial_tv_btn_wgj);
        mtvBtnYWC = (TextView) findViewById(R.id.commercial_tv_btn_finish);
        mtvBtnYLS = (TextView) findViewById(R.id.commercial_tv_btn_yls);

        mimgLineAll = (ImageView) findViewById(R.id.commercial_img_btn_all);
        mimgLineYGJ = (ImageView) findViewById(R.id.commercial_img_btn_ygj);
        mimgLineWGJ = (ImageView) findViewById(R.id.commercial_img_btn_wgj);
        mimgLineYWC = (ImageView) findViewById(R.id.commercial_img_btn_ywc);
        mimgLineYLS = (ImageView) findViewById(R.id.commercial_img_btn_yls);

        mimgMenu = (ImageView) findViewById(R.id.pc_img_menu);
        mtvEdit = (TextView) findViewById(R.id.pc_menu_tv_edit);
        mtvAllotTask = (TextView) findViewById(R.id.pc_menu_tv_allot_task);
        mtvCommit = (TextView) findViewById(R.id.pc_menu_tv_commit);
        mtvDelete = (TextView) findViewById(R.id.pc_menu_tv_delete);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.commercial_listview);
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");// 刚下拉时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");// 刷新时
        mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");// 下来达到一定距离时，显示的提示
        // Only pull-down is enabled in this mode, so onPullDownToRefresh is the path that reloads
        // data.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The date label starts at All because none of the three date filters is set yet.
        mtvDate.setText("全部");
    }

    /**
     * 点击事件
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mrlDate.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showDateDialog();
            }
        });

        // 新增客户
        mtvAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(PotentialClientsActivity.this, AddCommercialActivity.class);
                // Request code 0 is shared by add, edit and assign task. onActivityResult reloads
                // for code 0 only when the child returned an Intent.
                startActivityForResult(intent, 0);
            }
        });

        mtvBtnAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // An empty status clears the filter. changeBackground then highlights All and
                // refetches.
                mSelectStatus = "";
                changeBackground();
            }
        });

        mtvBtnYGJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSelectStatus = "002";
                changeBackground();
            }
        });

        mtvBtnWGJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSelectStatus = "001";
                changeBackground();
            }
        });

        mtvBtnYWC.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSelectStatus = "003";
                changeBackground();
            }
        });

        mtvBtnYLS.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSelectStatus = "004";
                changeBackground();
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is taken as i - 1 to index mCommercialList, so position 0 is
                // never read as a data row.
                if (mCommercialAdapter != null && mCommercialList.size() > 0) {
                    Intent intent = new Intent(PotentialClientsActivity.this, CommercialDetailsActivity.class);
                    intent.putExtra("id", mCommercialList.get(i - 1).getId());
                    // The bean is passed both by id and as a whole Serializable object.
                    intent.putExtra("bean", (Serializable) mCommercialList.get(i - 1));
                    startActivity(intent);
                }
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // GetDataTask only waits two seconds and then stops the spinner. The actual reload
                // is getBusinessList, and the menu is hidden first.
                new GetDataTask().execute();
                mllMenu.setVisibility(View.GONE);
                isMenuShow = false;
                getBusinessList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Not reached while the mode is PULL_FROM_START, and it would only stop the
                // spinner after the delay.
                new GetDataTask().execute();
            }
        });

        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The menu closes as soon as the user starts dragging the list. Only the flag and
                // visibility are reset, not the icon's rotation.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mllMenu.setVisibility(View.GONE);
                    isMenuShow = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 点击菜单图标
        mimgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag first, so the visibility and the rotation below both follow the
                // new state.
                isMenuShow = !isMenuShow;

                if (isMenuShow) {
                    mllMenu.setVisibility(View.VISIBLE);
                } else {
                    mllMenu.setVisibility(View.GONE);
                }

                ViewUtil.mRotate(mimgMenu, isMenuShow); // 图标执行旋转动画
            }
        });

        // 下发任务
        mtvAllotTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes mCheckBean from the list's check flags. Every action on the menu
                // starts this way.
                getChoseItem();

                if (mCheckBean != null) {
                    // 004：已流失
                    if (mCheckBean.getSjzt().equals("004")) {
                        MsgToast.toast(PotentialClientsActivity.this, "已流失客户无法分配任务", "s");
                        return;
                    }

                    Intent intent = new Intent(PotentialClientsActivity.this, AddTaskActivity.class);
                    intent.putExtra("bean", mCheckBean);
                    // Tells AddTaskActivity that it was opened from this list.
                    intent.putExtra("from", "2");
                    startActivityForResult(intent, 0);
                } else {
                    MsgToast.toast(PotentialClientsActivity.this, "请选择一个客户", "s");
                }
            }
        });

        // 编辑
        mtvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChoseItem();

                if (mCheckBean != null) {
                    // isUpdate comes from the tbzt flag in the list reply. A client that is
                    // already synced cannot be edited.
                    if (mCheckBean.isUpdate()) {
                        MsgToast.toast(PotentialClientsActivity.this, "已同步客户无法进行编辑", "s");
                    } else {
                        Intent intent = new Intent(PotentialClientsActivity.this, AddCommercialActivity.class);
                        intent.putExtra("bean", mCheckBean);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    MsgToast.toast(PotentialClientsActivity.this, "请选择一个客户", "s");
                }
            }
        });

        // 同步
        mtvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChoseItem();

                if (mCheckBean != null) {
                    // The checks run in order: missing tax number or company name, then already
                    // synced, then status 004. Only a client that passes all three is sent to the
                    // commit URL.
                    if (mCheckBean.getNsrsbh().length() == 0 || mCheckBean.getGsmc().length() == 0) {
                        MsgToast.toast(PotentialClientsActivity.this, "请补全纳税人识别号，公司名称等信息", "s");
                    } else if (mCheckBean.isUpdate()) {
                        MsgToast.toast(PotentialClientsActivity.this, "客户已同步，请勿重复此操作", "s");
                    } else if (mCheckBean.getSjzt().equals("004")) {
                        MsgToast.toast(PotentialClientsActivity.this, "已流失客户无法同步", "s");
                    } else {
                        isDelOrCommit = true;
                        deleteAndCommitCommercial();
                    }
                } else {
                    MsgToast.toast(PotentialClientsActivity.this, "请选择一个客户", "s");
                }
            }
        });

        // 删除
        mtvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChoseItem();

                if (mCheckBean != null) {
                    // Clients with status 002 or already synced are blocked. Any other status,
                    // including 004, can be deleted.
                    if (mCheckBean.getSjzt().equals("002") || mCheckBean.isUpdate()) {
                        MsgToast.toast(PotentialClientsActivity.this, "已同步或已跟进的客户不能进行删除", "s");
                    } else {
                        isDelOrCommit = false;
                        deleteAndCommitCommercial();
                    }
                } else {
                    MsgToast.toast(PotentialClientsActivity.this, "请选择一个客户", "s");
                }
            }
        });
    }

    /**
     * 从其他页面返回后刷新列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that finishes without setting a result Intent leaves the list as it was.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    getBusinessList();
                    break;
            }
        }
    }

    /**
     * 得到当前点击的哪个item
     */
    private void getChoseItem() {
        // Cleared first so that a list with no ticked row leaves mCheckBean null, which the
        // callers treat as nothing selected.
        mCheckBean = null;
        // Re-applies the icon rotation for the current isMenuShow value.
        ViewUtil.mRotate(mimgMenu, isMenuShow); // 图标执行旋转动画

        if (mCommercialList != null) {
            // The loop does not stop at the first match. If several rows are ticked, the last one
            // in list order becomes mCheckBean.
            for (int i = 0; i < mCommercialList.size(); i++) {
                boolean isCheck = mCommercialList.get(i).isCheck();

                if (isCheck) {
                    mCheckBean = new CommercialManagerBean();
                    mCheckBean = mCommercialList.get(i);
                }
            }
        }
    }

    /**
     * 商机管理列表
     */
    private void getBusinessList() {
        showPro(this);

        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        // These are the fields that are signed. appkey and sign are later added to the form body
        // but are not part of the map.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dlzh", Global.global_user_account);
        map.put("sjzt", mSelectStatus);
        map.put("sqrqq", mOrderTimeStart);
        map.put("sqrqz", mOrderTimeEnd);
        map.put("sqyf", mOrderMonth);
        map.put("timestamp", timestamp);

        try {
            // The token is passed as a prefix string to createSign. If encoding fails, sign stays
            // "" and the request is still sent.
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 创建formbody ,传递参数
        RequestBody requestBody = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dlzh", Global.global_user_account)
                .add("sjzt", mSelectStatus)
                .add("sqrqq", mOrderTimeStart)
                .add("sqrqz", mOrderTimeEnd)
                .add("sqyf", mOrderMonth)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();

        // 创建请求对象，采用post形式提交
        final Request request = new Request.Builder()
                .url(Constant.commercialListUrl)
                .post(requestBody)
                .build();

        // The request runs on the shared client's thread pool. Neither callback may touch views,
        // so both only post messages.
        final Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCMHandler.obtainMessage();
                msg.what = 99;
                mCMHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is closed on this path because it is never read, and the user sees
                    // the connection error toast.
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mCMHandler.obtainMessage();
                        msg.what = 99;
                        mCMHandler.sendMessage(msg);
                    } else {
                        // A null parse result goes to the LOSE case without arg1 2333, so the
                        // generic no-data toast is shown.
                        JsonObject json = Util.getGsonObject(response.body().string());

                        if (json != null) {
                            // Reply codes are handled as follows: "1" means success, "2" leads to
                            // the re-login path, and anything else carries a server message.
                            String result = json.get("code").getAsString();

                            if ("1".equals(result)) {
                                List<CommercialManagerBean> list = new ArrayList<>();
                                JsonArray jsonArray = json.getAsJsonArray("data");

                                // The fields read with get(...).getAs... must be present and
                                // non-null. Otherwise the call throws, the catch below sends LOSE,
                                // and the list already on screen is kept.
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    CommercialManagerBean bean = new CommercialManagerBean();
                                    bean.setCmTime(jsonData.get("sqsj").getAsString());
                                    bean.setGsmc(jsonData.get("gsmc").getAsString());
                                    bean.setNsrsbh(jsonData.get("nsrsbh").getAsString());
                                    bean.setCmAccount(jsonData.get("yhmc").getAsString());
                                    bean.setId(jsonData.get("id").getAsInt());
                                    bean.setCmTel(jsonData.get("dlzh").getAsString());
                                    // Optional fields are read through getNullKeyString. The
                                    // recommender name comes from the key "name", not a TJRMC key.
                                    bean.setTJRDM(Util.getNullKeyString(jsonData, "TJRDM"));
                                    bean.setTJRMC(Util.getNullKeyString(jsonData, "name"));
                                    bean.setBZXX(Util.getNullKeyString(jsonData, "bzxx"));
                                    bean.setKHBM(Util.getNullKeyString(jsonData, "KHBM"));
                                    bean.setYxkhbm(Util.getNullKeyString(jsonData, "yxkhbm"));
                                    bean.setYxkhid(Util.getNullKeyString(jsonData, "yxkhid"));
                                    bean.setKhjlmc(Util.getNullKeyString(jsonData, "khjlmc"));
                                    bean.setKhjldm(Util.getNullKeyString(jsonData, "khjldm"));
                                    bean.setWbtjrmc(Util.getNullKeyString(jsonData, "wbtjrmc"));
                                    bean.setSjzt(Util.getNullKeyString(jsonData, "sjzt"));
                                    // The sync flag tbzt is stored as isUpdate. Edit, sync and
                                    // delete all test it.
                                    bean.setUpdate(jsonData.get("tbzt").getAsBoolean());
                                    list.add(bean);
                                }

                                // The list is replaced only after every element parsed without
                                // error, so a failed parse leaves the old list in place.
                                mCommercialList = list;

                                Message msg = mCMHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mCMHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCMHandler.obtainMessage();
                                msg.what = 88;
                                mCMHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCMHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mCMHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCMHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mCMHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Also catches the unchecked exceptions thrown by a missing code or data
                    // field, so any malformed reply becomes a LOSE message.
                    Message msg = mCMHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mCMHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 删除客户或同步
     */
    private void deleteAndCommitCommercial() {
        showPro(this);

        String sign = "";
        // Callers run this only after checking that mCheckBean is non-null. The numeric id is sent
        // as a string.
        String id = "" + mCheckBean.getId();
        String url = "";

        // false：删除，true：同步
        if (isDelOrCommit) {
            url = Constant.commitCommercialUrl;
        } else {
            url = Constant.deleteCommercialUrl;
        }

        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        // dlzydm is given the same value as zydm. appkey is again sent but left out of the signed
        // map.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dlzydm", Global.global_zydm);
        map.put("timestamp", timestamp);

        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 创建formbody ,传递参数
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dlzydm", Global.global_zydm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();

        // 创建请求对象，采用post形式提交
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        final Call call = Global.mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCMHandler.obtainMessage();
                msg.what = 99;
                mCMHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mCMHandler.obtainMessage();
                        msg.what = 99;
                        mCMHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());

                        if (json != null) {
                            String result = json.get("code").getAsString();

                            if ("1".equals(result)) {
                                // On success the handler clears mCheckBean and reloads, so the
                                // synced or removed client shows its new state.
                                Message msg = mCMHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_DEL_SUCCESS;
                                mCMHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCMHandler.obtainMessage();
                                msg.what = 88;
                                mCMHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCMHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_DEL_LOSE;
                                mCMHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCMHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_DEL_LOSE;
                            mCMHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mCMHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_DEL_LOSE;
                    mCMHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 时间日期选择
     */
    private void showDateDialog() {
        // The dialog opens on today's year, month and day.
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        mDateDlg = new DateDialog(PotentialClientsActivity.this, R.style.CustomDialog,
                setYear, setMonth, setDay);


        mDateDlg.show();

        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String showTime;
                // All date filters are cleared before reading the dialog, so a month choice and a
                // range choice never both reach the request.
                mOrderMonth = "";
                mOrderTimeStart = "";
                mOrderTimeEnd = "";

                NumberPickerBean bean = mDateDlg.getNumberPickerBean();

                // With no picker bean, all three filters stay empty, the label is left unchanged,
                // and the reload below has no date filter.
                if (bean != null) {
                    int year = mDateDlg.getYear();
                    int month = mDateDlg.getMonth();
                    int day = mDateDlg.getDate();

                    // The day is clamped to the picked month's length. For example, month 4 with
                    // day 31 becomes day 30, and month 2 with day 31 becomes 29 when year % 4 is 0
                    // and 28 otherwise.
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

                    if (!bean.isChoseType()) { // 为false表示只选择了月份
                        // Month-only mode sends the first day of that month as sqyf. SJDY is
                        // indexed with month - 1, so month is taken as 1-based.
                        mOrderMonth = year + "-" + Constant.SJDY[month - 1] + "-01";

                        showTime = year + "-" + Constant.SJDY[month - 1];
                        mtvDate.setText(showTime);
                    } else {
                        // In range mode the end date is clamped by the same month-length rules as
                        // the start.
                        int endYear = mDateDlg.getEndYear();
                        int endMonth = mDateDlg.getEndMonth();
                        int endDay = mDateDlg.getEndDate();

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

                        // The comparison goes by year, then month, then day. For example, start
                        // month 5 day 10 against end month 5 day 9 in the same year is rejected.
                        // The early return keeps the dialog open and leaves the filters cleared
                        // with no reload.
                        if (year > endYear || (year == endYear && month > endMonth)
                                || year == endYear && month == endMonth && day > endDay) {
                            MsgToast.toast(PotentialClientsActivity.this, "结束时间不能在开始时间之前！", "s");
                            return;
                        }

                        // The day is also 1-based, hence the SJDY_DAY[day - 1] lookup.
                        mOrderTimeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                        mOrderTimeEnd = endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1];

                        // When no end date was picked, only the start is shown on the label, but
                        // mOrderTimeEnd is still sent in the request.
                        if (bean.isEndChose()) { // 结束时间是不是也选择了
                            showTime = mOrderTimeStart + "~" + mOrderTimeEnd;
                        } else {
                            showTime = mOrderTimeStart;
                        }

                        mtvDate.setText(showTime);
                    }
                }

                // Reached for both modes, and also when the picker bean is null.
                getBusinessList();

                mDateDlg.dismiss();
                // Dropped so that the next tap on the date row builds a new dialog starting from
                // today.
                mDateDlg = null;
            }
        });

        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }

    /**
     * 改变一下背景、字体颜色
     */
    private void changeBackground() {
        // Every tab is reset to black text and a white underline before the selected one is
        // highlighted, so exactly one tab stays blue for a known status.
        mtvBtnAll.setTextColor(getResources().getColor(R.color.black));
        mtvBtnYGJ.setTextColor(getResources().getColor(R.color.black));
        mtvBtnWGJ.setTextColor(getResources().getColor(R.color.black));
        mtvBtnYWC.setTextColor(getResources().getColor(R.color.black));
        mtvBtnYLS.setTextColor(getResources().getColor(R.color.black));

        mimgLineAll.setBackgroundResource(R.color.white);
        mimgLineYGJ.setBackgroundResource(R.color.white);
        mimgLineWGJ.setBackgroundResource(R.color.white);
        mimgLineYWC.setBackgroundResource(R.color.white);
        mimgLineYLS.setBackgroundResource(R.color.white);

        switch (mSelectStatus) {
            // 001：未跟进；002：已跟进；003：已完成；004：已流失
            case "":
                mtvBtnAll.setTextColor(getResources().getColor(R.color.blue));
                mimgLineAll.setBackgroundResource(R.color.blue);
                break;
            case "002":
                mtvBtnYGJ.setTextColor(getResources().getColor(R.color.blue));
                mimgLineYGJ.setBackgroundResource(R.color.blue);
                break;
            case "001":
                mtvBtnWGJ.setTextColor(getResources().getColor(R.color.blue));
                mimgLineWGJ.setBackgroundResource(R.color.blue);
                break;
            case "003":
                mtvBtnYWC.setTextColor(getResources().getColor(R.color.blue));
                mimgLineYWC.setBackgroundResource(R.color.blue);
                break;
            case "004":
                mtvBtnYLS.setTextColor(getResources().getColor(R.color.blue));
                mimgLineYLS.setBackgroundResource(R.color.blue);
                break;
            // An unknown status code highlights no tab but is still sent unchanged in the reload
            // below.
            default:
        }

        // Every tab change and the first onCreate pass reload the list from the server.
        getBusinessList();
    }

    /**
     * 页面刷新
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                // Sleeps two seconds on the background thread. An interrupt is logged, and the
                // spinner is still stopped afterwards.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("msg", "GetDataTask:" + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // Runs on the main thread. It may stop a spinner that the handler has already stopped
            // after a fast reload.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
