/*
 * Runs the home dashboard: once the activity exists it binds views and click targets, then starts
 * the summary, banner and task-count requests. The OkHttp callbacks parse JSON on background
 * threads, store the results in fields and post numbered messages to mHomeHandler, which updates
 * views on the handler's thread. A successful task count then triggers the latest-notice and
 * unread-count requests and fills the pie chart. Pull-to-refresh repeats the requests, and codes
 * 88 and 99 report an expired session or a failed connection. The location helpers register a
 * listener on the application's LocationService and stop it after one success or repeated
 * failures.
 */
package com.brivibex.caiyunguanjia.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.MyApplication;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.ChargeStandingBookActivity;
import com.brivibex.caiyunguanjia.activity.HistoryContractActivity;
import com.brivibex.caiyunguanjia.activity.LoginActivity;
import com.brivibex.caiyunguanjia.activity.MessageCenterActivity;
import com.brivibex.caiyunguanjia.activity.MessageServeNoticeListActivity;
import com.brivibex.caiyunguanjia.activity.MessageSystemNoticeActivity;
import com.brivibex.caiyunguanjia.activity.PotentialClientsNActivity;
import com.brivibex.caiyunguanjia.activity.TaskManagerActivity;
import com.brivibex.caiyunguanjia.bean.MsgNoticeBean;
import com.brivibex.caiyunguanjia.dialog.ProgressBarDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.service.LocationService;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.PermissionUtil;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.brivibex.caiyunguanjia.view.cycleViewPager.ADInfo;
import com.brivibex.caiyunguanjia.view.cycleViewPager.CycleViewPager;
import com.brivibex.caiyunguanjia.view.cycleViewPager.ViewFactory;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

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

import q.rorbin.badgeview.QBadgeView;

/**
 * 首页
 */

public class FragmentHome extends Fragment implements OnChartValueSelectedListener {

    /**
     * Banner area. It is shown when the banner request succeeds and hidden when the server rejects
     * it.
     */
    private LinearLayout mlinearHintAll;
    /**
     * Tap targets of the four summary tiles. They open potential clients, the task list, contract
     * history and the arrears ledger.
     */
    private RelativeLayout mrlrwClick, mrlhtClick, mrlqfClick, mrlsjClick;
    /**
     * Summary numbers written directly by the getSyhzjk callback, not through mHomeHandler.
     */
    private TextView homeQianfei, homeHetongDsh, homeHetongDxy, homeRenwu, homeShangji,homeHetongDqd;
    /**
     * mrlMsg holds the two latest notices and stays GONE until getHomeMsg returns non-empty text.
     * mrlChat opens the message center and anchors the unread badge. The other five tiles open the
     * task list filtered by status.
     */
    private RelativeLayout mrlMsg, mrlWKS, mrlZXZ, mrlChat, mrlYZZ, mrlYWC, mrlZGZ;
    private ImageView mimgChat;
    /**
     * Per-status task counts, copied from mCountMap when the task-count request succeeds.
     */
    private TextView mtvWKSNumber, mtvZXZNumber, mtvYZZNumber, mtvYWCNumber, mtvZGZNumber;
    // 消息一、二
    private TextView mtvNotice1, mtvNoticeTime1, mtvNotice2, mtvNoticeTime2;
    // 任务总量
    private TextView mtvAllList;
    // 任务颜色
    private TextView mtvPoint1, mtvPoint2, mtvPoint3, mtvPoint5, mtvPoint6;
    /**
     * Ring chart of task counts by status. It is configured only after the first successful
     * task-count reply.
     */
    private PieChart mPieChart;
    /**
     * Banner pager fragment currently placed in R.id.replace. Each successful banner reply swaps
     * in a new one.
     */
    private CycleViewPager mCycleViewPager;
    /**
     * Page views handed to the pager, including the wrap-around copies added in
     * refrenshCycleViewPager. It is reset before each rebuild.
     */
    private List<ImageView> mCycleViewList = new ArrayList<>();
    // 轮播图信息
    private List<ADInfo> mCycleViewInfos = new ArrayList<>();
    // 轮播图参数
    private String[] mBannerUrlArgs = {"http://images.example/banner/banner01.jpg"};

    /**
     * Server error text. A callback writes it before posting a message with arg1 2333, and
     * mHomeHandler shows it in a toast for that arg1 value.
     */
    private String mErrorMsg = "";
    /**
     * Pull-down container around the whole page. onRefreshComplete is called from several paths,
     * and whichever runs first ends the spinner.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView;

    // 网络请求状态码
    private static final int HANDLER_MASSAGE_GET_TASK_LOSE = 0;
    /**
     * The request outcomes are paired as LOSE and SUCCESS codes, one pair for each request or
     * location result. Codes 88 (session expired) and 99 (HTTP or connection failure) are used as
     * literals alongside them.
     */
    private static final int HANDLER_MASSAGE_GET_TASK_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_GET_MSG_LOSE = 2;
    private static final int HANDLER_MASSAGE_GET_MSG_SUCCESS = 3;
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 4;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 5;
    private static final int HANDLER_MASSAGE_UPDATE_ADDRESS_SUCCESS = 6;
    private static final int HANDLER_MASSAGE_UPDATE_ADDRESS_LOSE = 7;
    private static final int HANDLER_MASSAGE_GET_IMAGE_LOSE = 8;
    private static final int HANDLER_MASSAGE_GET_IMAGE_SUCCESS = 9;

    /**
     * Relative "time ago" text of the first and second notice, filled while getHomeMsg parses its
     * reply.
     */
    private String mNoticeTime1 = "", mNoticeTime2 = "";

    /**
     * Total task count taken from "all_count". It sets the chart's centre text and decides whether
     * setPieData adds a placeholder slice.
     */
    private int mAllCount = 0;
    /**
     * Consecutive location failures, counted by the UPDATE_ADDRESS_LOSE case and reset on success.
     */
    private int mLoseNum = 0;
    /**
     * Unread message total. It is sent to the message center and replaced by the total that
     * activity returns.
     */
    private int mMsgSum = 0;


    /**
     * Task counts by key: "001" not started, "002" in progress, "003" completed, "004" terminated
     * and "005" rectifying, as parsed from the wkssl, zxzsl, ywcsl, yzzsl and zgzsl fields.
     * "all_count" holds the total.
     */
    private Map<String, Integer> mCountMap = null;
    // 消息
    private List<MsgNoticeBean> mNewNoticeList = null;
    /**
     * Unread counts per reminder type from getNoticeNumberList. The handler sums them for the
     * badge.
     */
    private List<MsgNoticeBean> mNoticeList = null;

    /**
     * Created lazily on first use and rebound to mrlChat each time the count changes.
     */
    private QBadgeView mqvMsgSum; // 首页消息未读
    /**
     * Taken from MyApplication in startLocation. It stays null until that method runs.
     */
    private LocationService locationService;

    /**
     * Root view kept across onCreateView calls, so the layout is inflated once per fragment
     * instance.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the cached view keeps fields bound by initViews pointing at the widgets on
        // screen.
        if(view == null) {
            view = inflater.inflate(R.layout.frag_home, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run before onClick, because the listeners are attached to the fields it
        // assigns. The requests go last, because their handler messages write to those views.
        initViews();
        onClick();
        getSyhzjk();
        getHomeImage();
        getTaskCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null) {
            // Request code 5 matches startActivityForResult in the mrlChat listener. Result code 7
            // carries the updated unread total under "sum".
            if(requestCode == 5 && resultCode == 7) {
                mMsgSum = data.getIntExtra("sum", 0);
                // getIntExtra falls back to 0, so a missing extra clears the badge number instead
                // of skipping the update.
                if(mMsgSum >= 0) {
                    if(mqvMsgSum == null) {
                        mqvMsgSum = new QBadgeView(getActivity());
                    }
                    // Binding again to the same target with the new number refreshes the existing
                    // badge.
                    mqvMsgSum.bindTarget(mrlChat).setBadgeNumber(mMsgSum);
                    mqvMsgSum.setBadgeTextSize(27, false);
                }
            }
        }
    }

    private void initViews() {
        // Looks up every widget in the cached root view and styles the status dots and the refresh
        // header. It must run before any handler message touches these fields.
        mlinearHintAll = (LinearLayout) view.findViewById(R.id.home_ll_hint_all);
        mrlMsg = (RelativeLayout) view.findViewById(R.id.home_rl_msg);
        mrlChat = (RelativeLayout) view.findViewById(R.id.home_rl_msg_chat);
        mrlWKS = (RelativeLayout) view.findViewById(R.id.home_rl_wks);
        mrlZXZ = (RelativeLayout) view.findViewById(R.id.home_rl_zxz);
        mrlYZZ = (RelativeLayout) view.findViewById(R.id.home_rl_yzz);
        mrlYWC = (RelativeLayout) view.findViewById(R.id.home_rl_ywc);
        mrlZGZ = (RelativeLayout) view.findViewById(R.id.home_rl_zgz);

        mtvAllList = (TextView) view.findViewById(R.id.pie_tv_right_top);

        homeQianfei =  view.findViewById(R.id.home_qianfei);
        homeHetongDsh =  view.findViewById(R.id.home_hetong_dsh);
        homeHetongDqd =  view.findViewById(R.id.home_hetong_dqd);
        homeHetongDxy =  view.findViewById(R.id.home_hetong_dxy);
        homeRenwu =  view.findViewById(R.id.home_renwu);
        homeShangji =  view.findViewById(R.id.home_shangji);

        mrlsjClick = view.findViewById(R.id.home_shangji_click);
        mrlrwClick =  view.findViewById(R.id.home_renwu_click);
        mrlhtClick =  view.findViewById(R.id.home_hetong_click);
        mrlqfClick =  view.findViewById(R.id.home_qianfei_click);


        mtvPoint1 = (TextView) view.findViewById(R.id.home_task_img_title);
        mtvPoint2 = (TextView) view.findViewById(R.id.home_task_img_title2);
        mtvPoint3 = (TextView) view.findViewById(R.id.home_task_img_title3);
        mtvPoint5 = (TextView) view.findViewById(R.id.home_task_img_title5);
        mtvPoint6 = (TextView) view.findViewById(R.id.home_task_img_title6);

        // Each dot's background has to be a GradientDrawable for this cast. It is tinted with the
        // same colour resource setPieData uses for that status, so the dots act as the chart's
        // legend.
        GradientDrawable mm = (GradientDrawable) mtvPoint1.getBackground();
        mm.setColor(getResources().getColor(R.color.wks));
        GradientDrawable mm2 = (GradientDrawable) mtvPoint2.getBackground();
        mm2.setColor(getResources().getColor(R.color.zxz));
        GradientDrawable mm3 = (GradientDrawable) mtvPoint3.getBackground();
        mm3.setColor(getResources().getColor(R.color.yzz));
        GradientDrawable mm5 = (GradientDrawable) mtvPoint5.getBackground();
        mm5.setColor(getResources().getColor(R.color.ywc));
        GradientDrawable mm6 = (GradientDrawable) mtvPoint6.getBackground();
        mm6.setColor(getResources().getColor(R.color.zgz));

        mimgChat = (ImageView) view.findViewById(R.id.home_img_chat);

        mtvWKSNumber = (TextView) view.findViewById(R.id.home_tv_wks_number);
        mtvZXZNumber = (TextView) view.findViewById(R.id.home_tv_zxz_number);
        mtvYZZNumber = (TextView) view.findViewById(R.id.home_tv_yzz_number);
        mtvYWCNumber = (TextView) view.findViewById(R.id.home_tv_ywc_number);
        mtvZGZNumber = (TextView) view.findViewById(R.id.home_tv_zgz_number);

        mtvNotice1 = (TextView) view.findViewById(R.id.home_tv_msg1);
        mtvNoticeTime1 = (TextView) view.findViewById(R.id.home_tv_msg1_time);
        mtvNotice2 = (TextView) view.findViewById(R.id.home_tv_msg2);
        mtvNoticeTime2 = (TextView) view.findViewById(R.id.home_tv_msg2_time);

        mPieChart = (PieChart) view.findViewById(R.id.chart_pie);

        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // The "last refreshed" label is stamped with the current time here and restamped on each
        // pull-down.
        mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // Only pulling from the top is enabled.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The notice block starts hidden and is shown only by the GET_MSG_SUCCESS case.
        mrlMsg.setVisibility(View.GONE);


    }

    /**
     * Attaches every click and refresh listener. Most listeners extend NoDoubleClickListener and
     * put their action in onNoDoubleClick.
     */
    private void onClick() {
        //商机
        mrlsjClick.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                // "001" is passed to the potential-clients screen as the opportunity status
                // filter.
                intent.putExtra("sjzt", "001");
                startActivity(intent);
            }
        });
        //任务
        mrlrwClick.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Each task tile passes its own status code to TaskManagerActivity through
                // jumpTaskManagerActivity: "099" here, "000" for the total, and "006", "002",
                // "003", "001" and "005" for the five status tiles.
                jumpTaskManagerActivity("099");
            }
        });
        //合同
        mrlhtClick.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), HistoryContractActivity.class);
                intent.putExtra("is_history", true);
                startActivity(intent);
            }
        });
        //欠费
        mrlqfClick.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), ChargeStandingBookActivity.class);
                intent.putExtra("isQianFei", true);
                startActivity(intent);
            }
        });
        mrlChat.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                intent.putExtra("sum", mMsgSum);
                // Uses request code 5 so onActivityResult can take the updated unread total back
                // from the message center.
                startActivityForResult(intent, 5);
            }
        });

        mtvAllList.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                jumpTaskManagerActivity("000");
            }
        });

        mrlWKS.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                jumpTaskManagerActivity("006");
            }
        });

        mrlZXZ.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                jumpTaskManagerActivity("002");
            }
        });

        mrlYZZ.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                jumpTaskManagerActivity("003");
            }
        });

        mrlYWC.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                jumpTaskManagerActivity("001");
            }
        });

        mrlZGZ.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                jumpTaskManagerActivity("005");
            }
        });

        // Pull-down restarts the 3 s GetDataTask and repeats all four requests. The first of them
        // to call onRefreshComplete ends the spinner.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                // GetDataTask stops the spinner after about 3 s even if no request answers.
                new GetDataTask().execute();
                getHomeImage();
                getTaskCount();
                getSyhzjk();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetDataTask().execute();
            }
        });

        mtvNotice1.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // The first notice is clickable only after getHomeMsg has filled mNewNoticeList.
                // The type label decides the target screen, and any other label does nothing.
                if (mNewNoticeList != null && mNewNoticeList.size() > 0) {
                    MsgNoticeBean bean = mNewNoticeList.get(0);
                    if (bean.getXxlxMc().equals("来自系统通知")) {
                        Intent intent = new Intent(getActivity(), MessageSystemNoticeActivity.class);
                        startActivity(intent);
                    } else if (bean.getXxlxMc().equals("来自消息提醒")) {
                        // Reminder notices open the list filtered by the notice's txlx_dm reminder
                        // type code.
                        Intent intent = new Intent(getActivity(), MessageServeNoticeListActivity.class);
                        intent.putExtra("txlx_dm", mNewNoticeList.get(0).getTXLX_DM());
                        startActivity(intent);
                    }
                }
            }
        });

        mtvNotice2.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // The second line reacts only when at least two notices arrived. With one notice
                // the handler also disables this view.
                if (mNewNoticeList != null && mNewNoticeList.size() >= 2) {
                    MsgNoticeBean bean = mNewNoticeList.get(1);
                    if (bean.getXxlxMc().equals("来自系统通知")) {
                        Intent intent = new Intent(getActivity(), MessageSystemNoticeActivity.class);
                        startActivity(intent);
                    } else if (bean.getXxlxMc().equals("来自消息提醒")) {
                        Intent intent = new Intent(getActivity(), MessageServeNoticeListActivity.class);
                        intent.putExtra("txlx_dm", mNewNoticeList.get(1).getTXLX_DM());
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * 获取任务总量
     */
    private void getTaskCount() {
        // Opens the progress dialog, or keeps the one already open, before the request. The first
        // message mHomeHandler handles closes it.
        showPro();
        String sign = "";
        // The same timestamp goes into the signed map and into the form body. The server
        // presumably recomputes the sign from the posted fields, so the two values must match.
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        Map<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("timestamp", timestamp);
        try {
            // The session token is passed to createSign as a prefix and is not sent as a form
            // field.
            String token = "token=" + Global.global_token + "&";
            // The signed map holds the business fields and the timestamp but not appkey. If
            // encoding fails, sign stays empty and the request is still sent.
            sign = SignToken.createSign(params, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The form body repeats every signed field and adds appkey and sign.
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("dljgbm", Global.global_dljgbm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljguuid", Global.global_dljguuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.searchCountByRwgl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // The callback runs on an OkHttp thread, so it only fills fields and posts messages. All
        // view changes happen in mHomeHandler.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mHomeHandler.obtainMessage();
                msg.what = 99;
                mHomeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status is reported like a network failure, with code 99, after the
                    // body is closed.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mHomeHandler.obtainMessage();
                        msg.what = 99;
                        mHomeHandler.sendMessage(msg);

                    } else {
                        // Server code "1" means success, "2" means the login session expired
                        // (message 88), and any other code carries a message to show.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // Only the first element of the data array is read. An empty array
                                // throws, and the catch below turns that into a TASK_LOSE message.
                                JsonObject jsonData = json.getAsJsonArray("data").get(0).getAsJsonObject();
                                mCountMap = new HashMap<>();
                                if (jsonData != null) {
                                    // The total is read through getNullKeyInt. Each per-status
                                    // field is read directly, so a missing one throws and the
                                    // whole reply counts as a failure.
                                    mCountMap.put("all_count", Util.getNullKeyInt(jsonData, "zsl"));
                                    int wkssl = jsonData.get("wkssl").getAsInt();
                                    mCountMap.put("001", wkssl);
                                    int zxzsl = jsonData.get("zxzsl").getAsInt();
                                    mCountMap.put("002", zxzsl);
                                    int ywcsl = jsonData.get("ywcsl").getAsInt();
                                    mCountMap.put("003", ywcsl);
                                    int yzzsl = jsonData.get("yzzsl").getAsInt();
                                    mCountMap.put("004", yzzsl);
                                    int zgzsl = jsonData.get("zgzsl").getAsInt();
                                    mCountMap.put("005", zgzsl);
                                }
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_TASK_SUCCESS;
                                mHomeHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = 88;
                                mHomeHandler.sendMessage(msg);
                            } else {
                                // arg1 2333 tells the handler to show mErrorMsg instead of the
                                // generic failure text.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mHomeHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_TASK_LOSE;
                                mHomeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mHomeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_TASK_LOSE;
                            mHomeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any parsing error, such as a missing "code" or a non-numeric field, ends as
                    // a plain failure without a server message.
                    Message msg = mHomeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_TASK_LOSE;
                    mHomeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取推送消息（消息提醒和系统通知，显示最近两条）
     */
    private void getHomeMsg() {
        // Fetches the latest notices. It is called only from the TASK_SUCCESS case, so notices
        // load after the counts. The dialog closed by that message is reopened here.
        showPro();
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        Map<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        // The fixed sjlx value "1" is part of both the signature and the body.
        params.put("sjlx", "1");
        params.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(params, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("sjlx", "1")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.homeMsgUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mHomeHandler.obtainMessage();
                msg.what = 99;
                mHomeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mHomeHandler.obtainMessage();
                        msg.what = 99;
                        mHomeHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // A fresh list replaces the old one. The click listeners read
                                // whatever list is current when tapped.
                                mNewNoticeList = new ArrayList<>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonElement element = jsonArray.get(i);
                                    JsonObject jsonElement = element.getAsJsonObject();
                                    MsgNoticeBean bean = new MsgNoticeBean();
                                    bean.setTXBT(Util.getNullKeyString(jsonElement, "txnr"));
                                    bean.setTXLX_DM(Util.getNullKeyString(jsonElement, "txlx_dm"));
                                    // The send time is stored as "MM-dd HH:mm". The relative text
                                    // for the first two entries is computed from the same raw fssj
                                    // value and kept separately.
                                    bean.setFSSJ(Util.getDateTime(Util.getNullKeyLong(jsonElement, "fssj"), "MM-dd HH:mm"));
                                    bean.setXxlxMc(Util.getNullKeyString(jsonElement, "lxbz"));
                                    if (i == 0) {
                                        mNoticeTime1 = Util.getTimeDifference(Util.getNullKeyLong(jsonElement, "fssj"));
                                    } else if (i == 1) {
                                        mNoticeTime2 = Util.getTimeDifference(Util.getNullKeyLong(jsonElement, "fssj"));
                                    }
                                    mNewNoticeList.add(bean);
                                }
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_MSG_SUCCESS;
                                mHomeHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = 88;
                                mHomeHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mHomeHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                                mHomeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mHomeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                            mHomeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mHomeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_MSG_LOSE;
                    mHomeHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 获取未读消息总数
     */
    private void getNoticeNumberList() {
        // Fetches unread counts per reminder type. It does not open the progress dialog, and its
        // failure message does nothing in the handler.
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        Map<String, String> params = new HashMap<>();
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(params, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.notReadMsgUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mHomeHandler.obtainMessage();
                msg.what = 99;
                mHomeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mHomeHandler.obtainMessage();
                        msg.what = 99;
                        mHomeHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                mNoticeList = new ArrayList<>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                // Each element becomes one bean whose wdsl count is added into the
                                // badge total. The field names here are upper case, unlike those
                                // in getHomeMsg.
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    MsgNoticeBean bean = new MsgNoticeBean();
                                    bean.setSum(Util.getNullKeyInt(jsonData, "wdsl"));
                                    bean.setTXBT(Util.getNullKeyString(jsonData, "TXBT"));
                                    bean.setTXLX_DM(Util.getNullKeyString(jsonData, "TXLX_DM"));
                                    bean.setFSSJ(Util.getDateTime(Util.getNullKeyLong(jsonData, "FSSJ"), "yyyy-MM-dd"));
                                    mNoticeList.add(bean);
                                }
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mHomeHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = 88;
                                mHomeHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mHomeHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mHomeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mHomeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mHomeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mHomeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mHomeHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 请求轮播图参数
     */
    private void getHomeImage() {
        // The banner request sends an empty form with no signature or progress dialog.
        RequestBody body = new FormBody.Builder().build();
        Request request = new Request.Builder().url(Constant.appBunnerUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mHomeHandler.obtainMessage();
                msg.what = 99;
                mHomeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mHomeHandler.obtainMessage();
                        msg.what = 99;
                        mHomeHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // Banner URLs sit in the array stored under key "0" inside the
                                // data object. Util.getHomeImageArray turns that array into the
                                // string array that replaces the default single URL.
                                JsonArray jsonBunner = json.getAsJsonObject("data").getAsJsonArray("0");
                                mBannerUrlArgs = Util.getHomeImageArray(jsonBunner);
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_IMAGE_SUCCESS;
                                mHomeHandler.sendMessage(msg);
                            } else if ("0".equals(result)) {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mHomeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_IMAGE_LOSE;
                                msg.arg1 = 2333;
                                mHomeHandler.sendMessage(msg);
                            }
                        }

                    }
                } catch (Exception e) {
                    // A parsing error hides the banner area without a toast, because arg1 is not
                    // 2333.
                    Message msg = mHomeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_IMAGE_LOSE;
                    mHomeHandler.sendMessage(msg);
                }
            }
        });
    }

    private void initPieChart() {
        // Configures the ring chart and loads data. The centre text is built from mAllCount at
        // this point, so callers must set mAllCount first.
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);
        // The offsets set a few lines below replace these, so the later values (20, 0, 20, 0) are
        // the ones in effect.
        mPieChart.setExtraOffsets(5, 10, 5, 5);

        mPieChart.setDragDecelerationFrictionCoef(0.95f);

        // The centre text shows the total count above the label 总条数.
        mPieChart.setCenterText(generateCenterSpannableText());

        //饼状图偏移量
        mPieChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
        //饼状图是否空心
        mPieChart.setDrawHoleEnabled(true);
        //饼状图空心的背景色
        mPieChart.setHoleColor(Color.WHITE);
        //饼状图中透明圆圈背景色
        mPieChart.setTransparentCircleColor(Color.WHITE);
        //透明度
        mPieChart.setTransparentCircleAlpha(110);
        //饼状图半径
        mPieChart.setHoleRadius(50f);
        //内圆半径
        mPieChart.setTransparentCircleRadius(45f);

        // Slice labels are turned off, so the label colour and size set below have no visible
        // effect. The later WHITE/12f settings replace the BLUE/10f ones.
        mPieChart.setDrawCenterText(true);
        //旋转角
        mPieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        //是否开启旋转
        mPieChart.setRotationEnabled(false);
        //点击Chart Highlight是否放大
        mPieChart.setHighlightPerTapEnabled(true);
        //扇形图指示
        mPieChart.setDrawEntryLabels(false);
        mPieChart.setEntryLabelColor(Color.BLUE);
        mPieChart.setEntryLabelTextSize(10f);
        // Both selection callbacks below are empty, so tapping a slice only highlights it.
        mPieChart.setOnChartValueSelectedListener(this);
        //设置数据并设置动画
        setPieData();
        // Data is set before the animation so the 1.4 s sweep runs over the new slices.
        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad); // 设置Y轴动画
        Legend l = mPieChart.getLegend();
        //显示位置
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        //排版方式
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend is disabled, so the alignment, spacing and offset settings around it do not
        // show. The coloured dots from initViews stand in for it.
        l.setEnabled(false); //不显示示例图标和文字
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12f);
    }

    /**
     * 设置饼状图的数据显示
     */
    private void setPieData() {
        // Does nothing until a task-count reply has filled mCountMap. Zero counts get no slice,
        // which avoids empty wedges and separator gaps.
        if (mCountMap != null) {
            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // The loop order fixes the slice order and colours: keys "001" to "005" map to the
            // colours wks, zxz, ywc, yzz and zgz. The colour list grows in step with the entries,
            // so colour i matches slice i.
            for (int i = 0; i < 5; i++) {
                if (i == 0) {
                    if (mCountMap.get("001") > 0) {
                        entries.add(new PieEntry(mCountMap.get("001")));
                        colors.add(getResources().getColor(R.color.wks));
                    }
                } else if (i == 1) {
                    if (mCountMap.get("002") > 0) {
                        entries.add(new PieEntry(mCountMap.get("002")));
                        colors.add(getResources().getColor(R.color.zxz));
                    }
                } else if (i == 2) {
                    if (mCountMap.get("003") > 0) {
                        entries.add(new PieEntry(mCountMap.get("003")));
                        colors.add(getResources().getColor(R.color.ywc));
                    }
                } else if (i == 3) {
                    if (mCountMap.get("004") > 0) {
                        entries.add(new PieEntry(mCountMap.get("004")));
                        colors.add(getResources().getColor(R.color.yzz));
                    }
                } else if (i == 4) {
                    if (mCountMap.get("005") > 0) {
                        entries.add(new PieEntry(mCountMap.get("005")));
                        colors.add(getResources().getColor(R.color.zgz));
                    }
                }
            }
            // With a total of 0 there may be no entries, so a grey slice of value 1 fills the
            // ring. For example, if all counts are 0, only that slice appears and covers 100%.
            if (mAllCount == 0) {
                entries.add(new PieEntry(1f));
                colors.add(getResources().getColor(Constant.BG_COLOR[0]));
            }
            // The dataset label does not show, because the legend is disabled.
            PieDataSet dataSet = new PieDataSet(entries, "(万元)");

            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(colors);

            dataSet.setValueLinePart1OffsetPercentage(80.f);
            dataSet.setValueLinePart1Length(0.2f);
            dataSet.setValueLinePart2Length(0.4f);

            dataSet.setValueTextColor(Color.RED);
            PieData data = new PieData(dataSet);
            // With setUsePercentValues(true), each value is drawn as its share. For example,
            // counts 2 and 3 become 40% and 60%.
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            mPieChart.setData(data);
            // undo all highlights
            mPieChart.highlightValues(null);
            mPieChart.invalidate();
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Builds the centre text. For mAllCount 12 the text is "12\n总条数": characters 0–2 get 40 dp
     * size and black, and the rest is black at default size.
     */
    private SpannableString generateCenterSpannableText() {
        String ss = "" + mAllCount;
        SpannableString s = new SpannableString(mAllCount +
                "\n总条数");

        s.setSpan(new AbsoluteSizeSpan(40, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), ss.length(), s.length(), 0);
        return s;
    }


    /**
     * Opens the task list filtered by the given status code under the "status" extra.
     */
    private void jumpTaskManagerActivity(String status) {
        Intent intent = new Intent(getActivity(), TaskManagerActivity.class);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    /**
     * No-argument Handler, so it delivers on the looper of the thread that constructs the
     * fragment. All network outcomes pass through it before touching views.
     */
    private Handler mHomeHandler = new Handler() {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return;
            // Any handled message closes the progress dialog, even while other requests are still
            // pending.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_TASK_SUCCESS:
                    // The notice and unread requests start only after the counts arrive.
                    // Afterwards the count texts, mAllCount and the chart are updated from the new
                    // mCountMap.
                    getHomeMsg();
                    getNoticeNumberList();
                    mPullToRefreshScrollView.onRefreshComplete();
                    mtvWKSNumber.setText(mCountMap.get("001") + "");
                    mtvZXZNumber.setText(mCountMap.get("002") + "");
                    mtvYWCNumber.setText(mCountMap.get("003") + "");
                    mtvYZZNumber.setText(mCountMap.get("004") + "");
                    mtvZGZNumber.setText(mCountMap.get("005") + "");
                    // mAllCount must be set before initPieChart, which reads it for the centre
                    // text and the placeholder slice.
                    mAllCount = mCountMap.get("all_count");

                    // initPieChart already calls setPieData, so the second call rebuilds the same
                    // data before the chart is redrawn.
                    initPieChart();
                    setPieData();
                    mPieChart.notifyDataSetChanged();
                    mPieChart.invalidate();
                    break;
                case HANDLER_MASSAGE_GET_TASK_LOSE:
                    mPullToRefreshScrollView.onRefreshComplete();
                    // arg1 2333 means mErrorMsg holds the server's message. Otherwise a generic
                    // retry text is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(getActivity(), mErrorMsg, "s");
                    } else {
                        MsgToast.toast(getActivity(), "获取任务条数失败，请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_MSG_SUCCESS:
                    if (mNewNoticeList != null && mNewNoticeList.size() > 0) {
                        mrlMsg.setVisibility(View.VISIBLE);
                        String notice1 = "", notice2 = "";
                        // With exactly one notice the second line is cleared and disabled. With
                        // two or more, only the first two are shown.
                        if (mNewNoticeList.size() == 1) {
                            notice1 = mNewNoticeList.get(0).getTXBT();
                            mtvNotice1.setText(notice1);
                            mtvNotice2.setEnabled(false);
                            mtvNotice2.setText("");
                            mtvNoticeTime2.setText("");
                            mtvNoticeTime1.setText(mNoticeTime1);
                        } else {
                            notice1 = mNewNoticeList.get(0).getTXBT();
                            notice2 = mNewNoticeList.get(1).getTXBT();
                            mtvNotice1.setText(notice1);
                            mtvNotice2.setText(notice2);
                            mtvNotice2.setEnabled(true);
                            mtvNoticeTime1.setText(mNoticeTime1);
                            mtvNoticeTime2.setText(mNoticeTime2);
                        }
                        // If the notice titles are empty, the block is hidden again.
                        if (notice1.length() == 0 && notice2.length() == 0) {
                            mrlMsg.setVisibility(View.GONE);
                        }
                    } else {
                        mrlMsg.setVisibility(View.GONE);
                    }
                    break;
                case HANDLER_MASSAGE_GET_MSG_LOSE:
                    mrlMsg.setVisibility(View.GONE);
                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    if (mrlChat != null) {
                        if (mNoticeList != null) {
                            // The total is recomputed from zero on each reply. For example,
                            // per-type counts 3, 0 and 2 give a badge of 5.
                            mMsgSum = 0;
                            for (MsgNoticeBean bean : mNoticeList) {
                                mMsgSum = mMsgSum + bean.getSum();
                            }
                            if (mMsgSum >= 0) {
                                if (mqvMsgSum == null) {
                                    mqvMsgSum = new QBadgeView(getActivity());
                                }
                                mqvMsgSum.bindTarget(mrlChat).setBadgeNumber(mMsgSum);
                                mqvMsgSum.setBadgeTextSize(27, false);
                            }
                        }
                    }
                    break;
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    break;
                // A location that yields an address stops the location service and clears the
                // failure count.
                case HANDLER_MASSAGE_UPDATE_ADDRESS_SUCCESS:
                    mLoseNum = 0;
                    stopLocation();
                    break;
                case HANDLER_MASSAGE_UPDATE_ADDRESS_LOSE:
                    // The counter grows to 3 and stopping happens on the next failure. Starting
                    // from 0, the fourth consecutive failure stops the service.
                    if (mLoseNum < 3) {
                        mLoseNum++;
                    } else {
                        stopLocation();
                    }
                    break;
                case HANDLER_MASSAGE_GET_IMAGE_SUCCESS:
                    mPullToRefreshScrollView.onRefreshComplete();
                    mlinearHintAll.setVisibility(View.VISIBLE);
                    // Both lists are replaced before the rebuild, so refrenshCycleViewPager
                    // appends to empty lists and does not duplicate pages.
                    mCycleViewInfos = new ArrayList<>();
                    mCycleViewList = new ArrayList<>();
                    initCycleViewPager();
                    break;
                // A banner failure hides the banner area. A toast appears only when the server
                // sent a message.
                case HANDLER_MASSAGE_GET_IMAGE_LOSE:
                    mlinearHintAll.setVisibility(View.GONE);
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(getActivity(), mErrorMsg, "s");
                    }
                    break;
                // Session expiry (server code "2") shows a toast and opens the login screen with
                // mark 1. The fragment itself stays in place.
                case 88:
                    MsgToast.toast(getActivity(), "登录超时，请重新登录", "s");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;

                // Code 99 covers both connection failures and non-200 responses from every OkHttp
                // request here.
                case 99:
                    MsgToast.toast(getActivity(), getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initCycleViewPager() {
        // The old pager's auto-scroll is turned off before a new pager replaces it.
        if (mCycleViewPager != null) {
            mCycleViewPager.setWheel(false);
        }
        // Each rebuild uses a fresh pager fragment in the child fragment manager's R.id.replace
        // container.
        mCycleViewPager = new CycleViewPager();
        // commitAllowingStateLoss lets the replace go through even when the reply arrives after the
        // activity state has been saved. A plain commit would throw in that case.
        getChildFragmentManager().beginTransaction().replace(R.id.replace, mCycleViewPager).commitAllowingStateLoss();
        refrenshCycleViewPager();
    }

    private void refrenshCycleViewPager() {
        // An empty or missing URL list becomes one empty URL, so the code below always has an
        // element 0 to read.
        if (mBannerUrlArgs == null || mBannerUrlArgs.length == 0) {
            mBannerUrlArgs = new String[1];
            mBannerUrlArgs[0] = "";
        }
        for (int i = 0; i < mBannerUrlArgs.length; i++) {
            ADInfo info = new ADInfo();
            info.setUrl(mBannerUrlArgs[i]);
            info.setContent("图片-->" + i);
            mCycleViewInfos.add(info);
        }

        // 将最后一个ImageView添加进来
        if (mCycleViewInfos.size() > 1) {
            // For looping, the last image is put before the first and the first is repeated after
            // the last. For URLs a, b and c the views are c, a, b, c, a: five views for three
            // URLs.
            mCycleViewList.add(ViewFactory.getImageView(getActivity(), mCycleViewInfos.get(mCycleViewInfos.size() - 1).getUrl()));
        }
        for (int i = 0; i < mCycleViewInfos.size(); i++) {
            mCycleViewList.add(ViewFactory.getImageView(getActivity(), mCycleViewInfos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        mCycleViewList.add(ViewFactory.getImageView(getActivity(), mCycleViewInfos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        view.post(new Runnable() {
            @Override
            public void run() {
                // The pager setup is posted to the view's queue, so it runs on a later main-thread
                // pass than the fragment commit above.
                mCycleViewPager.setCycle(true);
                // With a single URL the list holds two copies of the same image. The second is
                // removed and looping is turned off.
                if (mCycleViewInfos.size() == 1 && mCycleViewList.size() == 2) {
                    mCycleViewList.remove(1);
                    mCycleViewPager.setCycle(false);
                }
                // 在加载数据前设置是否循环
                mCycleViewPager.setData(mCycleViewList, mCycleViewInfos, null);
                // Auto-scroll, with a 2000 ms interval set below, starts only when more than one
                // URL is present.
                if (mBannerUrlArgs.length > 1) {
                    // 设置轮播
                    mCycleViewPager.setWheel(true);
                }
                // 设置轮播时间
                mCycleViewPager.setTime(2000);
                // 设置圆点指示图标组居中显示
                mCycleViewPager.setIndicatorCenter();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Refresh timer. It does no work besides sleeping about 3 s in the background, then ends the
     * pull-to-refresh spinner on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        @Override
        protected LinearLayout doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("msg", "GetDataTask:" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            // Call onRefreshComplete when the list has been refreshed.
            mPullToRefreshScrollView.onRefreshComplete();
            // Both pull directions start this task. The refresh mode set in initViews allows
            // pulling from the top only.
            super.onPostExecute(result);
        }

    }

    //---------------------------百度定位---------------------------

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            // 167: 服务端定位失败
            if (null != location && location.getLocType() != 167) {
                try {
                    // Location type 167 is skipped. Otherwise any location whose address string is
                    // non-null counts as a success.
                    String address = location.getAddrStr();
                    String city = location.getCity();
                    if (address != null) {
                        Message msg = mHomeHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_UPDATE_ADDRESS_SUCCESS;
                        mHomeHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // An exception while reading the result counts as a failure toward the limit
                    // in UPDATE_ADDRESS_LOSE.
                    Message msg = mHomeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_UPDATE_ADDRESS_LOSE;
                    mHomeHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }

    };



    /**
     * startLocation runs first because it assigns locationService and registers the listener that
     * start() reports to. From Android 6 on, the permission check goes through requestLocationPermission.
     */
    class GetAddressThread implements Runnable {

        @Override
        public void run() {
            // Calling startLocation before start() ensures locationService is assigned and the
            // listener is registered before results arrive.
            startLocation();

            // 判断权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestLocationPermission();

            } else {
                locationService.start();
            }
        }
    }

    public void requestLocationPermission() {
        // The permission request is asynchronous, so start() below runs whether or not the
        // permission has been granted yet.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        }
        locationService.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 3 matches the request in requestLocationPermission. On denial the warning appears only
        // when the GPS provider is also off.
        if (requestCode == 3) {
            // On grant the service is started. On denial a warning appears only when the GPS
            // provider is also disabled.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                locationService.start();
            } else {
                // 判断GPS是否正常启动
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(getActivity(), "未授权定位，可能导致位置不准确", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Unregisters the listener and stops the service. When locationService is still null, nothing
     * happens here.
     */
    public void stopLocation() {
        // -----------位置相关-------------
        if (locationService != null && mListener != null) {
            //注销掉监听
            locationService.unregisterListener(mListener);
            //停止定位服务
            locationService.stop();
        }
        super.onStop();
    }

    /**
     * Gets the application's location service, registers mListener, and picks the option by the
     * activity's "from" extra: 0 uses the default option and 1 uses getOption(). Any other value
     * leaves the option unchanged.
     */
    public void startLocation() {
        super.onStart();
        // -----------位置相关-------------
        // -----------location config ------------
        locationService = ((MyApplication) getActivity().getApplication()).locationService;
        //注册监听
        locationService.registerListener(mListener);
        //获取类型
        int type = getActivity().getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }

    }

    /**
     * Shows at most one dialog at a time. A second call while one exists does nothing, and
     * closePro resets the field so the next call opens a new one.
     */
    private void showPro() {
        if(mProgress == null) {
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    /**
     * Dismisses and forgets the dialog. Calling it without an open dialog does nothing.
     */
    private void closePro() {
        if(mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
    private ProgressBarDialog mProgress;

    /**
     * Stops location on destroy. The null check in stopLocation covers the case where
     * startLocation never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
    }

    /**
     * Loads the summary numbers for the four tiles. It goes through NetRequest instead of OkHttp
     * directly and sets the texts in its callback without posting to mHomeHandler.
     */
    private void getSyhzjk() {
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        Map<String, String> params = new HashMap<>();
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("zydm", Global.global_zydm);
        // This request signs and sends the org code under the key "dljgBm", spelled differently
        // from the "dljgbm" used by the other requests.
        params.put("dljgBm", Global.global_dljgbm);
        params.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(params, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("zyuuid", Global.global_zyuuid);
        param.put("dljguuid", Global.global_dljguuid);
        param.put("zydm", Global.global_zydm);
        param.put("dljgBm", Global.global_dljgbm);
        param.put("appkey", Global.global_appkey);
        param.put("timestamp", timestamp);
        param.put("sign", sign);
        // NetRequest builds the form from the param map. It holds the signed fields plus appkey
        // and sign.
        NetRequest.postFormRequest(Constant.syhzjk, param, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        JsonObject jsonData = json.getAsJsonObject("data");
                        if(jsonData != null) {
                            // Every count is read directly with get(), so a missing field makes
                            // get() return null and the following getAs call throw.
                            int dshLength = jsonData.get("dshLength").getAsInt();
                            int dxyLength = jsonData.get("dxyLength").getAsInt();
                            double qfkhje = jsonData.get("qfkhje").getAsDouble();
                            int dqdLength = jsonData.get("dqdLength").getAsInt();
                            homeQianfei.setText(Util.changeDouble(qfkhje));
                            homeHetongDsh.setText(dshLength + "");
                            homeHetongDqd.setText(dqdLength + "");
                            homeHetongDxy.setText(dxyLength + "");

                            // The overdue task count and the opportunity count are shown as the
                            // strings the server returns.
                            String cqNum = jsonData.get("cqNum").getAsString();
                            homeRenwu.setText(cqNum);
                            String gjz = jsonData.get("gjz").getAsString();
                            homeShangji.setText(gjz);
                        }
                    } else {
                        // Any code other than "1" shows a fixed failure toast. Session expiry gets
                        // no separate handling in this callback.
                        MsgToast.toast(getActivity(), "获取数量失败", "s");
                    }
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A failure that arrives after the fragment has left its activity is dropped.
                if (!isAdded()) return;
                // A failure closes any open progress dialog and shows a connection error toast.
                closePro();
                MsgToast.toast(getActivity(), "连接服务器失败", "s");
            }
        });
    }
}
