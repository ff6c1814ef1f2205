/*
 * Shows two count dashboards on one screen, one for business clients and one for receptions, each
 * as tappable per-status rows plus a donut pie chart, and opens a filtered list screen when a row
 * is tapped. Once the activity exists, views are looked up, listeners are wired, and two signed
 * form POSTs are sent. Their OkHttp callbacks run off the UI thread: they store the parsed counts
 * in the mInfo and mRPInfo fields and post a message to mCMHandler. The handler is the only place
 * that writes counts into views and rebuilds both charts. A success from either request redraws
 * both sections from whatever the fields hold at that moment, and pulling down repeats both
 * requests.
 */
package com.brivibex.caiyunguanjia.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.LoginActivity;
import com.brivibex.caiyunguanjia.activity.PotentialClientsNActivity;
import com.brivibex.caiyunguanjia.activity.ReceptionInfoActivity;
import com.brivibex.caiyunguanjia.dialog.ProgressBarDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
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
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 商务管家页面
 */
public class FragmentCommercialManager extends Fragment implements OnChartValueSelectedListener{

    /**
     * Message codes posted to mCMHandler by both network callbacks. The callbacks also use two
     * literal codes: 99 for a non-200 HTTP status and 88 for a reply whose code is "2".
     */
    private static final int HANDLER_MASSAGE_GET_INFO_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_INFO_SUCCESS = 1;

    /**
     * Server error text, written on the OkHttp thread just before a failure message with arg1 2333
     * is posted, and read by the handler for the toast. Both requests share this field, so the
     * text shown is whichever was written last.
     */
    private String mErrorMsg = "";

    /**
     * Business counts, written by the getBusinessInfo callback and read by the handler and
     * setPieData. The total is not taken from the reply; the callback computes it as the sum of
     * the three counts the reply carries.
     */
    private int mInfoAllCount = 0;   //商务管家所有条数
    private int mInfoQDLS = 0;  //商务管家已流失条数
    private int mInfoQYSL = 0;  //商务管家签约条数
    private int mInfoQDYX = 0;  //商务管家潜在（有效）
    private int mInfoXSJ = 0;  //商务管家新增条数
    private int mInfoCXGJ = 0;  //商务管家重播关键
    private int mInfoCBGT = 0;  //商务管家重播沟通

    /**
     * Reception counts, written by the getReceptionInfo callback. Unlike the business total,
     * mRPInfoAllCount comes straight from the reply's sjzs field, so it need not equal the sum of
     * the four status counts.
     */
    private int mRPInfoAllCount = 0;   //接待所有条数
    private int mRPInfoYSL = 0;
    private int mRPInfoWSL = 0;
    private int mRPInfoYWC = 0;
    private int mRPInfoYLS = 0;

    /**
     * Loading dialog shared by both requests. closePro nulls it after dismissing, which is what
     * lets showPro skip creating a second dialog while one is up.
     */
    private ProgressBarDialog mProgress;

    /**
     * Business chart, configured by initPieChart and filled by setPieData. mPieTrue below is the
     * reception chart, handled by the Reception variants of those methods.
     */
    private PieChart mPieChart;

    private PieChart mPieTrue;

    private PullToRefreshScrollView mPullToRefreshScrollView;     //下拉刷新

    /**
     * Business rows; each opens PotentialClientsNActivity with its own status extras, wired in
     * onClick.
     */
    private RelativeLayout mrlCMAll;       //商务管家-总条数
    private RelativeLayout mrlCMNXSJ;      //商务管家(新用户)-新增条数
    private RelativeLayout mrlCMNCBGT;     //商务管家(新用户)-重播沟通
    private RelativeLayout mrlCMNCXGJ;     //商务管家(新用户)-重播关键
    private RelativeLayout mrlCMNYXQR;     //商务管家(新用户)-有效
    private RelativeLayout mrlCMNQY;      //商务管家(新用户)-签约
    private RelativeLayout mrlCMNYLS;      //商务管家(新用户)-潜在（已流失）

    /**
     * Dots beside the business rows; initViews tints each one a fixed color.
     */
    private TextView mtvPointNXSJ;      //商务管家(新用户)-新增条数小圆点
    private TextView mtvPointNCBGT;      //商务管家(新用户)-重播沟通小圆点
    private TextView mtvPointNCXGJ;     //商务管家(新用户)-重播关键词小圆点
    private TextView mtvPointNYXQR;     //商务管家(新用户)-有效客户小圆点
    private TextView mtvPointNQY;      //商务管家(新用户)-签约小圆点
    private TextView mtvPointNYLS;      //商务管家(新用户)-已流失小圆点

    /**
     * Filled by the handler with text such as "3条" after a success message.
     */
    private TextView mtvInfoAll;    //所有客户条数
    private TextView mtvInfoNXSJ;    //新用户新条数
    private TextView mtvInfoNCBGT;    //新用户待沟通条数
    private TextView mtvInfoNCXGJ;    //新用户重播关键条数
    private TextView mtvInfoNYXQR;    //新用户有效客户条数
    private TextView mtvInfoNQY;    //新用户签约条数
    private TextView mtvInfoNYLS;    //新用户已流失条数

    /** 接待业务 */
    private RelativeLayout mrlAllnumber;
    /**
     * Reception rows; each opens ReceptionInfoActivity with a status_chose code.
     */
    private RelativeLayout mrlYSL;
    private RelativeLayout mrlWSL;
    private RelativeLayout mrlYWC;
    private RelativeLayout mrlYLS;
    /**
     * Dots beside the reception rows, tinted in initViews.
     */
    private TextView mtvRPYSL;  //已受理的序号
    private TextView mtvRPWSL;
    private TextView mtvRPYWC;
    private TextView mtvRPYLS;

    /**
     * Reception count texts, filled by the handler with "总数：N条" or "N条".
     */
    private TextView mtvAllNumber;//总数
    private TextView mtvYSLNumber;
    private TextView mtvWSLNumber;
    private TextView mtvYWCNumber;
    private TextView mtvYLSNumber;

    /**
     * Root view, inflated once and then kept, so later onCreateView calls return the same instance
     * together with its children.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when view is null means a recreated view hierarchy reuses this instance.
        // initViews still runs again from onActivityCreated and looks up the same children.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_commercial_manager, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews must fill every view field before onClick attaches listeners to
        // them, and both must finish before the requests whose handler writes into those views.
        initViews();
        onClick();
        // The two requests are independent and may complete in either order.
        getBusinessInfo();
        getReceptionInfo();
    }

    //发现View
    private void initViews() {

        // Each lookup casts to a fixed class, so changing a view's type in the layout makes this
        // throw a ClassCastException as soon as the fragment starts.
        mrlCMAll = (RelativeLayout) view.findViewById(R.id.cm_rl_all_count);
        mrlCMNXSJ = (RelativeLayout) view.findViewById(R.id.cm_rl_new_xsj);
        mrlCMNCBGT = (RelativeLayout) view.findViewById(R.id.cm_rl_new_cbgt);
        mrlCMNCXGJ = (RelativeLayout) view.findViewById(R.id.cm_rl_new_cxgj);
        mrlCMNYXQR = (RelativeLayout) view.findViewById(R.id.cm_rl_new_yxqr);
        mrlCMNQY = (RelativeLayout) view.findViewById(R.id.cm_rl_new_qy);
        mrlCMNYLS = (RelativeLayout) view.findViewById(R.id.cm_rl_new_yls);

        mtvPointNXSJ = (TextView) view.findViewById(R.id.commercial_tv_point_new_xsj);
        mtvPointNCBGT = (TextView) view.findViewById(R.id.commercial_tv_point_new_cbgt);
        mtvPointNCXGJ = (TextView) view.findViewById(R.id.commercial_tv_point_new_cxgj);
        mtvPointNYXQR = (TextView) view.findViewById(R.id.commercial_tv_point_new_yxqr);
        mtvPointNQY = (TextView) view.findViewById(R.id.commercial_tv_point_new_qy);
        mtvPointNYLS = (TextView) view.findViewById(R.id.commercial_tv_point_new_yls);

        mtvInfoAll = (TextView) view.findViewById(R.id.cm_tv_all_cm);
        mtvInfoNXSJ = (TextView) view.findViewById(R.id.cm_tv_new_xsj_number);
        mtvInfoNCBGT = (TextView) view.findViewById(R.id.cm_tv_new_cbgt_number);
        mtvInfoNCXGJ = (TextView) view.findViewById(R.id.cm_tv_new_cxgj_number);
        mtvInfoNYXQR = (TextView) view.findViewById(R.id.cm_tv_new_yxqr_number);
        mtvInfoNQY = (TextView) view.findViewById(R.id.cm_tv_new_qy_number);
        mtvInfoNYLS = (TextView) view.findViewById(R.id.cm_tv_new_yls_number);

        // mutate() gives each dot its own drawable state, so recoloring one does not recolor other
        // views inflated from the same shape. The cast requires each background to be a
        // GradientDrawable.
        GradientDrawable mm1 = (GradientDrawable) mtvPointNXSJ .getBackground().mutate();
        mm1.setColor(getResources().getColor(R.color.green));
        GradientDrawable mm2 = (GradientDrawable) mtvPointNCBGT .getBackground().mutate();
        mm2.setColor(getResources().getColor(R.color.orange_2));
        GradientDrawable mm3 = (GradientDrawable) mtvPointNCXGJ .getBackground().mutate();
        mm3.setColor(getResources().getColor(R.color.green_2));
        GradientDrawable mm4 = (GradientDrawable) mtvPointNYXQR .getBackground().mutate();
        mm4.setColor(getResources().getColor(R.color.red_2));
        GradientDrawable mm5 = (GradientDrawable) mtvPointNQY .getBackground().mutate();
        mm5.setColor(getResources().getColor(R.color.blue_2));
        GradientDrawable mm6 = (GradientDrawable) mtvPointNYLS.getBackground().mutate();
        mm6.setColor(getResources().getColor(R.color.gray));

        mPieChart = (PieChart) view.findViewById(R.id.commercial_chart_pie);

        //接待的适配
        mrlAllnumber = (RelativeLayout) view.findViewById(R.id.rp_rl_all_number);
        mrlYSL = (RelativeLayout) view.findViewById(R.id.rp_rl_ysl);
        mrlWSL = (RelativeLayout) view.findViewById(R.id.rp_rl_wsl);
        mrlYWC = (RelativeLayout) view.findViewById(R.id.rp_rl_ywc);
        mrlYLS = (RelativeLayout) view.findViewById(R.id.rp_rl_yls);

        mPieTrue = (PieChart) view.findViewById(R.id.reception_pictrue);
        mtvRPYSL = (TextView) view.findViewById(R.id.reception_tv_point_ysl);
        mtvRPWSL = (TextView) view.findViewById(R.id.reception_tv_point_wgj);
        mtvRPYWC = (TextView) view.findViewById(R.id.reception_tv_point_finish);
        mtvRPYLS = (TextView) view.findViewById(R.id.recption_tv_point_ls);

        mtvAllNumber = (TextView) view.findViewById(R.id.re_tv_all_re);
        mtvYSLNumber = (TextView) view.findViewById(R.id.rp_tv_ygj_number);
        mtvWSLNumber = (TextView) view.findViewById(R.id.rp_tv_wsl_number);
        mtvYWCNumber = (TextView) view.findViewById(R.id.rp_tv_ywc_number);
        mtvYLSNumber = (TextView) view.findViewById(R.id.rp_tv_yls_number);

        // As above, each reception dot's background must be a GradientDrawable or the cast throws.
        GradientDrawable color1 = (GradientDrawable) mtvRPYSL.getBackground();
        color1.setColor(getResources().getColor(R.color.orange_2));
        GradientDrawable color2 = (GradientDrawable) mtvRPWSL.getBackground();
        color2.setColor(getResources().getColor(R.color.green_2));
        GradientDrawable color3 = (GradientDrawable) mtvRPYWC.getBackground();
        color3.setColor(getResources().getColor(R.color.red_2));
        GradientDrawable color4 = (GradientDrawable) mtvRPYLS.getBackground();
        color4.setColor(getResources().getColor(R.color.blue_2));

        // The last-updated label is stamped with the current time here and stamped again on every
        // pull-down, using Util.getDateTime with the shown pattern.
        mPullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);
        // 顶部更新文字说明
        mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        //下拉时文字说明
        mPullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉即可刷新");
        //刷新时文字显示
        mPullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中...");
        //释放时文字显示
        mPullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放即可刷新");
        // PULL_FROM_START enables only the pull-down gesture, so onPullDownToRefresh is the path
        // that normally fires.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

    }

    /**
     * Wires every row tap and the refresh listener. It dereferences all view fields, so it must
     * run after initViews.
     */
    private void onClick() {

        // The all-clients row passes empty strings for both chose_status and sjzt.
        mrlCMAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                intent.putExtra("chose_status", "");
                intent.putExtra("sjzt", "");
                startActivity(intent);
            }
        });

        // Rows that set no sjzt leave that extra absent rather than empty, unlike the all-clients
        // row.
        mrlCMNXSJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                intent.putExtra("chose_status", "000");
                startActivity(intent);
            }
        });

                mrlCMNCBGT.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                        intent.putExtra("chose_status", "001");
                        startActivity(intent);
                    }
                });

                // Codes sent per row: 000 for XSJ, 001 for CBGT, 002 with sjzt 001 for CXGJ, 003
                // for YXQR, 005 with sjzt 002 for QY, and 004 with sjzt 003 for YLS. The two
                // numberings are independent of each other.
                mrlCMNCXGJ.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                        intent.putExtra("chose_status", "002");
                        intent.putExtra("sjzt", "001");
                        startActivity(intent);
                    }
                });

                mrlCMNYXQR.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                        intent.putExtra("chose_status", "003");
                        startActivity(intent);
                    }
                });

                mrlCMNQY.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                        intent.putExtra("chose_status", "005");
                        intent.putExtra("sjzt", "002");
                        startActivity(intent);
                    }
                });

                mrlCMNYLS.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), PotentialClientsNActivity.class);
                        intent.putExtra("chose_status", "004");
                        intent.putExtra("sjzt", "003");
                        startActivity(intent);
                    }
                });

                //接待
                mrlAllnumber.setOnClickListener(new NoDoubleClickListener() {
                    // Reception rows send status_chose as empty for all, 002 for YSL, 001 for WSL,
                    // 003 for YWC and 004 for YLS, so the row order and the code order differ for
                    // the first two.
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), ReceptionInfoActivity.class);
                        intent.putExtra("status_chose", "");
                        startActivity(intent);
                    }
                });

                mrlYSL.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), ReceptionInfoActivity.class);
                        intent.putExtra("status_chose", "002");
                        startActivity(intent);
                    }
                });

                mrlWSL.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), ReceptionInfoActivity.class);
                        intent.putExtra("status_chose", "001");
                        startActivity(intent);
                    }
                });

                mrlYWC.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), ReceptionInfoActivity.class);
                        intent.putExtra("status_chose", "003");
                        startActivity(intent);
                    }
                });

                mrlYLS.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(getActivity(), ReceptionInfoActivity.class);
                        intent.putExtra("status_chose", "004");
                        startActivity(intent);
                    }
                });

        // 下拉监听
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down restamps the label, starts the three-second GetDataTask and reissues
                // both requests. The indicator is closed by whichever of the handler or the task
                // calls onRefreshComplete first.
                mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                new GetDataTask().execute();
                getBusinessInfo();
                getReceptionInfo();
            }

            // This path only runs the delay task and reloads no data. Under PULL_FROM_START the
            // gesture does not trigger it.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new GetDataTask().execute();
            }
        });

    }

    /**
     * Created with the no-argument constructor, the handler is bound to the Looper of the thread
     * that constructs the fragment. This is how the OkHttp callbacks get their results back onto
     * that thread, where views can be touched.
     */
    private Handler mCMHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return;
            // Runs for every message type, so the first of the two replies dismisses the shared
            // dialog even while the other request is still pending.
            closePro();
            switch (msg.what ) {
                case HANDLER_MASSAGE_GET_INFO_LOSE:
                    mPullToRefreshScrollView.onRefreshComplete();
                    // arg1 2333 marks a reply whose code was neither 1 nor 2 and whose message
                    // text is in mErrorMsg. Transport errors, null JSON and parse exceptions leave
                    // arg1 at 0 and end with no toast.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(getActivity(), mErrorMsg, "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_INFO_SUCCESS:
                    // A success from either request redraws both sections. For example, if the
                    // business reply lands first, the reception texts and chart are drawn from the
                    // reception fields as they currently stand, then redrawn when the reception
                    // reply arrives.
                    mPullToRefreshScrollView.onRefreshComplete();
                    // For counts 3, 2 and 1 the total reads "总数：6条".
                    String allNum = "总数："+mInfoAllCount+"条";
                    mtvInfoAll.setText(allNum);
                    mtvInfoNXSJ.setText(mInfoXSJ+"条");
                    mtvInfoNCBGT.setText(mInfoCBGT+"条");
                    mtvInfoNCXGJ.setText(mInfoCXGJ+"条");
                    mtvInfoNYXQR.setText(mInfoQDYX+"条");
                    mtvInfoNQY.setText(mInfoQYSL+"条");
                    mtvInfoNYLS.setText(mInfoQDLS + "条");

                    // 商务客户表格展示
                    initPieChart();
                    setPieData();
                    // notifyDataSetChanged makes the chart recompute from the PieData just set,
                    // and invalidate schedules the redraw.
                    mPieChart.notifyDataSetChanged();
                    mPieChart.invalidate();

                    //接待数据
                    String allNumber = "总数：" + mRPInfoAllCount + "条";
                    mtvAllNumber.setText(allNumber);

                    mtvYSLNumber.setText(mRPInfoYSL+"条");
                    mtvWSLNumber.setText(mRPInfoWSL+"条");
                    mtvYWCNumber.setText(mRPInfoYWC+"条");
                    mtvYLSNumber.setText(mRPInfoYLS+"条");
                    //接待饼图
                    initReceptionPieChart();
                    setPieDataReception();
                    mPieTrue.notifyDataSetChanged();
                    mPieTrue.invalidate();
                    break;
                // On a non-200 status the handler shows only a toast. The refresh indicator is
                // left for GetDataTask to close.
                case 99:
                    MsgToast.toast(getActivity(), getString(R.string.http_connection_error ), "s");
                    break;
                // Shows a toast and opens LoginActivity with extra mark=1. No refresh completion
                // and no count update happens on this path.
                case 88: //token过期
                {
                    MsgToast.toast(getActivity(), "登录超时，请重新登录", "s");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);//跳转至登录页
                    intent.putExtra("mark",1);
                    startActivity(intent);
                }

                break;
            }
        }
    };

    //获取商务管家界面的条数信息
    private void getBusinessInfo() {
        // showPro does nothing if a dialog already exists, so the second of the two back-to-back
        // requests does not stack another one.
        showPro();
        // If signing throws, md5Str keeps this initial value and the request is still sent.
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The signed map holds the same five values that go into the form, while appkey is sent
        // but left out of the signed map. timeStr is captured once so the signed and sent
        // timestamps match.
        final Map<String, String> map = new HashMap<>();
        map.put("dljgbm",Global.global_dljgbm);
        map.put("dljguuid",Global.global_dljguuid);
        map.put("zydm",Global.global_zydm);
        map.put("zyuuid",Global.global_zyuuid);
        map.put("timestamp",timeStr);
        // Logs the signed parameters at error level on every request.
        Log.e("lala: ",map.toString());
        try {
            // The token is handed to SignToken.createSign as a prefix string rather than added as
            // a form field, so it never appears in the request body.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("dljgbm",Global.global_dljgbm)//分销商机构编码
                .add("dljguuid",Global.global_dljguuid)//分销商机构UUID
                .add("zydm",Global.global_zydm)//专员代码
                .add("zyuuid",Global.global_zyuuid)//专员UUID
                .add("appkey",Global.global_appkey)
                .add("timestamp",timeStr)
                .add("sign",md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.commercialCountUrl)
                .post(body)
                .build();
        // enqueue runs the callbacks on OkHttp's dispatcher threads. That is why they only assign
        // fields and post messages, and leave all view work to mCMHandler.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure, such as no connection or a timeout, posts a plain failure.
                // The handler then closes the dialog and ends the refresh, with no toast.
                Message msg = mCMHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                mCMHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only status 200 is parsed; any other status closes the response and reports
                    // code 99.
                    if(response.code()==200){
                        // string() reads the whole body and closes it. A null result from
                        // Util.getGsonObject is handled as a plain failure.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A missing code or data field makes Gson return null, and the next
                            // call then throws. That lands in the catch below as a silent failure.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");
                                mInfoCXGJ = jsonData.get("gjzsl").getAsInt(); //商务管家重播关键
                                mInfoQYSL = jsonData.get("qysl").getAsInt();   //商务管家已经签约
                                mInfoQDLS = jsonData.get("sxsl").getAsInt();     //商务管家已经流失

                                // Example: gjzsl 3, qysl 2 and sxsl 1 give a total of 6. That
                                // total feeds the 总数 text, the chart's centre number and the
                                // empty-chart check in setPieData.
                                mInfoAllCount = mInfoCXGJ+mInfoQYSL+mInfoQDLS;
                                //成功
                                Message msg = mCMHandler.obtainMessage();
                                // Posted only after all the field writes, so the handler reads a
                                // complete set of values for this request.
                                msg.what = HANDLER_MASSAGE_GET_INFO_SUCCESS;
                                mCMHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {//token过期
                                Message msg = mCMHandler.obtainMessage();
                                msg.what = 88;
                                mCMHandler.sendMessage(msg);
                            } else {
                                // If message is missing, this throws and the catch posts a failure
                                // without arg1, so no toast appears.
                                mErrorMsg = json.get("message").getAsString();
                                //失败
                                Message msg = mCMHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                                mCMHandler.sendMessage(msg);
                            }
                        } else {
                            //失败
                            Message msg = mCMHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                            mCMHandler.sendMessage(msg);
                        }

                    }else{
                        // Non-200 bodies are never read, so the response is closed here to release
                        // it.
                        response.close();
                        Message msg = mCMHandler.obtainMessage();
                        msg.what = 99;//网络连接错误
                        mCMHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // Catches anything thrown while reading or parsing, including a missing field,
                    // and reports a failure without a toast.
                    Message msg = mCMHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                    mCMHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Configures the business donut: values shown as percentages, a white hole with centre text,
     * rotation off and the legend off. It also builds the data and starts a 1.4-second Y
     * animation. The centre text is generated here, so this must run after the counts are stored
     * for the centre number to be current.
     */
    private void initPieChart(){
        mPieChart.setUsePercentValues(true);    //以百分比显示
        mPieChart.getDescription().setEnabled(false);
        // Superseded by the second setExtraOffsets call below; only the last call counts, giving
        // offsets of 20, 0, 20, 0.
        mPieChart.setExtraOffsets(5, 10, 5, 5);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setCenterText(generateCenterSpannableText());
        mPieChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);
        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);
        mPieChart.setHoleRadius(50f);
        mPieChart.setTransparentCircleRadius(45f);
        mPieChart.setDrawCenterText(true);
        mPieChart.setRotationAngle(0);
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(true);
        //设置比例块名字是否可见
        mPieChart.setDrawEntryLabels(false);
        //设置比例块字体的颜色
        mPieChart.setEntryLabelColor(Color.BLUE);

        // Overridden by the white, size-12 settings at the end of this method. Because
        // setDrawEntryLabels(false) is set, none of these label settings are drawn.
        mPieChart.setEntryLabelTextSize(10f);
        mPieChart.setOnChartValueSelectedListener(this);

        // Data is set before animateY so the animation has entries to grow.
        setPieData();

        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);    //Y轴方向动画

        Legend l = mPieChart.getLegend();   //获取图例，可设置样式等
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        //是否显示图例解释,false为不显示
        l.setEnabled(false);

        // These spacings apply to a legend that is disabled just above, so they have no visible
        // effect.
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        mPieChart.setEntryLabelColor(Color.WHITE);
        mPieChart.setEntryLabelTextSize(12f);
    }

    /**
     * Builds one slice per positive count in a fixed category order, adding the matching color at
     * the same moment so the colors list stays aligned index for index with the entries. Counts of
     * 0 get neither a slice nor a color. Example: CXGJ 3 and QYSL 1 with the rest 0 give two
     * slices, colored BG_COLOR2[2] and BG_COLOR2[4] and labelled 75% and 25%.
     */
    private void setPieData(){
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // Each branch pairs one field with its own literal BG_COLOR2 index, so moving a category
        // means moving its field and its color index together.
        for (int i = 0; i < 6; i++) {
            if(i == 0){
                if(mInfoXSJ > 0){
                    entries.add(new PieEntry(mInfoXSJ));
                    int color = Constant.BG_COLOR2[0];
                    colors.add(getResources().getColor(color));
                }
            }else if(i == 1){
                if(mInfoCBGT > 0){
                    entries.add(new PieEntry(mInfoCBGT));
                    int color = Constant.BG_COLOR2[1];
                    colors.add(getResources().getColor(color));
                }
            }else if(i == 2){
                if(mInfoCXGJ > 0){
                    entries.add(new PieEntry(mInfoCXGJ));
                    int color = Constant.BG_COLOR2[2];
                    colors.add(getResources().getColor(color));
                }
            }
            else if(i == 3){
                if(mInfoQDYX > 0){
                    entries.add(new PieEntry(mInfoQDYX));
                    int color = Constant.BG_COLOR2[3];
                    colors.add(getResources().getColor(color));
                }
            }else if(i == 4){
                if(mInfoQYSL > 0){
                    entries.add(new PieEntry(mInfoQYSL));
                    int color = Constant.BG_COLOR2[4];
                    colors.add(getResources().getColor(color));
                }
            }else if(i == 5){
                if(mInfoQDLS > 0){
                    entries.add(new PieEntry(mInfoQDLS));
                    int color = Constant.BG_COLOR2[5];
                    colors.add(getResources().getColor(color));
                }
            }
        }
        // 无数据时显示一个占位的整圆
        if (mInfoAllCount == 0) {
            // With a total of 0, a single value of 1 makes the chart draw a full ring, labelled
            // 100%, in BG_COLOR[0] instead of an empty chart. Because the total is the sum of
            // three counts, this happens whenever that sum is 0.
            entries.add(new PieEntry(1));
            colors.add(getResources().getColor(Constant.BG_COLOR[0]));

        }

        // The data set label would only appear in the legend, which initPieChart disables.
        PieDataSet dataSet = new PieDataSet(entries,"(万元)");
        // Tapping a slice pushes it out by 5, because highlight-per-tap is on, even though the
        // selection callbacks do nothing.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        //设置饼状按钮颜色
        dataSet.setColors(colors);

        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        //设置饼图比例的字体颜色
        dataSet.setValueTextColor(Color.RED);

        PieData data = new PieData(dataSet);
        // PercentFormatter adds a % sign to values that setUsePercentValues has already turned
        // into shares. The white set here overrides the red set on the data set.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        mPieChart.setData(data);
        // undo all highlights
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }

    /**
     * The centre text is the total on the first line with 总条数 below it. The first ss.length()
     * characters, the digits, are 40 dp (the true flag means dip) and black; the rest is black at
     * the default size. Example: a total of 125 makes characters 0 to 3 large and the rest normal.
     */
    private SpannableString generateCenterSpannableText() {
        String ss = "" + mInfoAllCount;
        SpannableString s = new SpannableString(mInfoAllCount+"\n总条数");
        s.setSpan(new AbsoluteSizeSpan(40,true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), ss.length(), s.length(), 0);
        return s;
    }

    /**
     * The fragment is registered as the selection listener of both charts, but selecting and
     * deselecting do nothing. The highlighting on tap is still drawn by the chart itself.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Creates and shows a dialog only when none is held. Because closePro nulls the field, the
     * next request after a close gets a fresh dialog.
     */
    private void showPro() {
        if (mProgress == null) {
            mProgress = new ProgressBarDialog(getActivity(), R.style.CustomDialog);
            mProgress.show();
        }
    }

    /**
     * Dismisses only a dialog that is still showing, then clears the field. A dialog that is
     * already hidden keeps its reference, so showPro will not create a new one while that
     * reference is held.
     */
    private void closePro() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Waits three seconds off the UI thread, then ends the refresh animation on the UI thread.
     * This closes the indicator even on the 88 and 99 paths, which never call onRefreshComplete.
     * The null LinearLayout result is not used.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                // An interrupted sleep is only logged and the task still returns, so onPostExecute
                // runs either way.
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
            super.onPostExecute(result);
        }
    }

    /**
     * 下面为接待的饼图
     */

    private void getReceptionInfo() {
        // Follows the same flow, signing and reply codes as getBusinessInfo, but posts to
        // Constant.getReceptionInfo and reads five counts, including the total.
        showPro();
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        final Map<String, String> map = new HashMap<>();
        map.put("zydm",Global.global_zydm);
        map.put("zyuuid",Global.global_zyuuid);
        map.put("dljgbm",Global.global_dljgbm);
        map.put("dljguuid",Global.global_dljguuid);
        map.put("timestamp",timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm",Global.global_zydm)//专员代码
                .add("zyuuid",Global.global_zyuuid)//专员UUID
                .add("dljgbm",Global.global_dljgbm)//分销商机构编码
                .add("dljguuid",Global.global_dljguuid)//分销商机构UUID
                .add("appkey",Global.global_appkey)
                .add("timestamp",timeStr)
                .add("sign",md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.getReceptionInfo)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCMHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                mCMHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(response.code()==200){
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");
                                // All five counts are taken as sent. For example, sjzs 10 with
                                // status counts 2, 3, 1 and 0 shows a centre of 10, while the
                                // slices split their own sum of 6 as 33%, 50% and 17%.
                                mRPInfoAllCount = jsonData.get("sjzs").getAsInt();
                                mRPInfoYSL = jsonData.get("yslsl").getAsInt();
                                mRPInfoWSL = jsonData.get("wslsl").getAsInt();
                                mRPInfoYWC = jsonData.get("ywcsl").getAsInt();
                                mRPInfoYLS = jsonData.get("ylssl").getAsInt();

                                //成功
                                Message msg = mCMHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_INFO_SUCCESS;
                                mCMHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {//token过期
                                Message msg = mCMHandler.obtainMessage();
                                msg.what = 88;
                                mCMHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                //失败
                                Message msg = mCMHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                                mCMHandler.sendMessage(msg);
                            }
                        } else {
                            //失败
                            Message msg = mCMHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                            mCMHandler.sendMessage(msg);
                        }

                    }else{
                        response.close();
                        Message msg = mCMHandler.obtainMessage();
                        msg.what = 99;//网络连接错误
                        mCMHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    Message msg = mCMHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_INFO_LOSE;
                    mCMHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Reception version of initPieChart with identical settings. The only differences are that the
     * centre text comes from generateCenterSpannableTextReception and the data from
     * setPieDataReception.
     */
    private void initReceptionPieChart(){
        mPieTrue.setUsePercentValues(true);    //以百分比显示
        mPieTrue.getDescription().setEnabled(false);
        mPieTrue.setExtraOffsets(5, 10, 5, 5);
        mPieTrue.setDragDecelerationFrictionCoef(0.95f);
        mPieTrue.setCenterText(generateCenterSpannableTextReception());
        mPieTrue.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
        mPieTrue.setDrawHoleEnabled(true);
        mPieTrue.setHoleColor(Color.WHITE);
        mPieTrue.setTransparentCircleColor(Color.WHITE);
        mPieTrue.setTransparentCircleAlpha(110);
        mPieTrue.setHoleRadius(50f);
        mPieTrue.setTransparentCircleRadius(45f);
        mPieTrue.setDrawCenterText(true);
        mPieTrue.setRotationAngle(0);
        mPieTrue.setRotationEnabled(false);
        mPieTrue.setHighlightPerTapEnabled(true);
        //设置比例块名字是否可见
        mPieTrue.setDrawEntryLabels(false);
        //设置比例块字体的颜色
        mPieTrue.setEntryLabelColor(Color.BLUE);

        mPieTrue.setEntryLabelTextSize(10f);
        mPieTrue.setOnChartValueSelectedListener(this);

        setPieDataReception();

        mPieTrue.animateY(1400, Easing.EasingOption.EaseInOutQuad);    //Y轴方向动画

        Legend l = mPieTrue.getLegend();   //获取图例，可设置样式等
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        //是否显示图例解释,false为不显示
        l.setEnabled(false);

        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        mPieTrue.setEntryLabelColor(Color.WHITE);
        mPieTrue.setEntryLabelTextSize(12f);
    }

    /**
     * Uses the same slice rules as setPieData over four counts. Here colors come from BG_COLOR
     * indexed by the loop variable, and the placeholder also uses BG_COLOR[0], the same color as a
     * YSL slice.
     */
    private void setPieDataReception(){
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if(i == 0){
                if(mRPInfoYSL > 0){
                    entries.add(new PieEntry(mRPInfoYSL));
                    int color = Constant.BG_COLOR[i];
                    colors.add(getResources().getColor(color));
                }
            }else if(i == 1){
                if(mRPInfoWSL > 0){
                    entries.add(new PieEntry(mRPInfoWSL));
                    int color = Constant.BG_COLOR[i];
                    colors.add(getResources().getColor(color));
                }
            }else if(i == 2){
                if(mRPInfoYWC > 0){
                    entries.add(new PieEntry(mRPInfoYWC));
                    int color = Constant.BG_COLOR[i];
                    colors.add(getResources().getColor(color));
                }
            }else if(i == 3) {
                if (mRPInfoYLS > 0) {
                    entries.add(new PieEntry(mRPInfoYLS));
                    int color = Constant.BG_COLOR[i];
                    colors.add(getResources().getColor(color));
                }
            }
        }
        // 无数据时显示一个占位的整圆
        if (mRPInfoAllCount == 0) {
            // The test uses the server total. If sjzs is 0 while some status count is positive,
            // the placeholder is drawn beside the real slices and takes its own share of the
            // percentages.
            entries.add(new PieEntry(1));
            colors.add(getResources().getColor(Constant.BG_COLOR[0]));
        }

        PieDataSet dataSet = new PieDataSet(entries,"(万元)");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        //设置饼状按钮颜色
        dataSet.setColors(colors);

        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        //设置饼图比例的字体颜色
        dataSet.setValueTextColor(Color.RED);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        mPieTrue.setData(data);

        // undo all highlights
        mPieTrue.highlightValues(null);

        mPieTrue.invalidate();
    }

    /**
     * Same layout as generateCenterSpannableText, but it shows sjzs exactly as the server sent it.
     */
    private SpannableString generateCenterSpannableTextReception() {
        String ss = "" + mRPInfoAllCount;
        SpannableString s = new SpannableString(mRPInfoAllCount+"\n总条数");
        s.setSpan(new AbsoluteSizeSpan(40,true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), ss.length(), s.length(), 0);
        return s;
    }
}
