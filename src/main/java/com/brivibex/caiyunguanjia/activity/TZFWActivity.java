/*
 * Lets the user stop service for one customer. It shows a stop date, which is today by default and
 * can be changed through a date dialog, and a stop reason picked from a server-supplied list. It
 * then posts both, with the customer code, to the stop-service endpoint. Each of the three network
 * calls builds a parameter map, signs it with the global token and a shared timestamp, and posts a
 * copy with appkey and sign added. The reason name and code fields are shared by the list pick,
 * the custom-reason request and the submit. Submit is refused until a reason name is set, and on
 * success the activity returns result 1 and closes.
 */
package com.brivibex.caiyunguanjia.activity;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class TZFWActivity extends BaseActivity {

    /**
     * Date dialog currently open, or null. Both dialog buttons dismiss it and clear this field, so
     * the next tap builds a fresh dialog.
     */
    private NoChangeDateDialog mDateDlg;
    /**
     * Stop date sent as tzfwrq in yyyy-MM-dd form. It starts as today and is replaced only when
     * the date dialog reports a chosen range.
     */
    private String mSF;
    private String SM;
    @BindView(R.id.tzfw_time_choose)
    TextView tzfwTimeChoose;
    @BindView(R.id.tzfw_yy_choosetype)
    TextView tzfwYyChoosetype;

    private CommonPopwindow mCommonPopwindow;
    private CommonPopwindowTZFW mSFLXPopwindow;
    /**
     * The labels here pair by index with the codes in mTypeDMArgs, so index 0 maps to 001.
     */
    private String[] mTypeArgs = {"客户原因", "地址原因", "时间太长", "问题客户", "其它原因"};
    private String[] mTypeDMArgs = {"001",//客户原因
            "002",//地址原因
            "003",//时间太长
            "004",//问题客户
            "099",//其它原因
    };

    private List<CommonBean> mCommonList = null;

    /**
     * Customer code taken from the launching intent's "id" extra and sent as khbm. It becomes null
     * if the extra is absent.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzfw);
        // Binding must come before any use of the annotated views, such as setting the date text
        // below.
        ButterKnife.bind(this);

        // 页面适应键盘
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        id = getIntent().getStringExtra("id");


        // The default stop date is today, so submitting without opening the dialog sends the
        // current date.
        mSF = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        tzfwTimeChoose.setText(mSF);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops layout callbacks reaching this activity after it is
        // destroyed. The field is assigned at construction, so it is non-null here.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and returns true, so the event is consumed and no result code is
        // set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the content above the soft keyboard by giving the content root a bottom margin equal
     * to the part of the screen below the visible frame.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        private View rootView = null;  // 记录根布局

        @Override
        public void onGlobalLayout() {
            // The first callback only records the root view; margins are adjusted from the second
            // layout onward.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);  // activity的根布局

            } else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  // 获取可视部分
                int screenHeight = getScreenHeight();  // 获取屏幕的高度
                // Example: a screen height of 1920 and a visible bottom of 1200 give a margin of
                // 720. A larger visible bottom gives a smaller margin.
                int heightDifference = screenHeight - rect.bottom;  // 获取root在显示部分到屏幕底部的高度
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }

                // 将root的底部空白部分显示的高度通过bottomMargin设置进去
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);

                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }

                rootView.requestLayout();  // 请求重新布局
            }
        }

        /**
         * 获取屏幕的高度
         */
        private int getScreenHeight() {
            // Uses the default display's full pixel height, the same reference that the visible
            // frame bottom is subtracted from.
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            (manager.getDefaultDisplay()).getMetrics(outMetrics);
            return outMetrics.heightPixels;  // 屏幕高度
        }
    };

    /**
     * 是否支持滑动返回
     *
     * @return 是否支持
     */
    @Override
    protected boolean enableSliding() {
        return true;
    }

    /**
     * Posts the stop-service request with fwzt fixed at 0, the customer code, the chosen reason
     * name and code, and the stop date. A progress indicator stays up until the callback closes
     * it.
     */
    private void fwzt() {
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // The signed map holds the same fields as the posted params except appkey and sign. Both
        // use the same timeStr, so the signed values match what is posted.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("khbm", id);
        map.put("fwtzyymc", fwtzyymc);//停止原因mc
        map.put("fwtzyydm", fwtzyydm);//停止原因dm
        map.put("tzfwrq", mSF);
        map.put("fwzt", "0");
        map.put("timestamp", timeStr);

        // 签名生成
        try {
            // The token goes into the signature input as a prefix but is not posted itself. If
            // encoding fails, the sign stays as initialized and the request is still sent.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("khbm", id);
        params.put("fwtzyymc", fwtzyymc);//停止原因mc
        params.put("fwtzyydm", fwtzyydm);//停止原因dm
        params.put("tzfwrq", mSF);
        params.put("fwzt", "0");
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.stopServeUrl, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    // Code 1 means success: result 1 is set for the caller before finishing. Any
                    // other code keeps the screen open for a retry.
                    if ("1".equals(code)) {//停止服务成功
                        MsgToast.toast(TZFWActivity.this, "停止服务成功", "s");
                        setResult(1);
                        finish();
                    } else {
                        MsgToast.toast(TZFWActivity.this, "操作失败,请稍后重试", "s");

                    }
                }
                // Runs after either branch, and also when the reply does not parse to an object,
                // so the indicator closes in those cases.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(TZFWActivity.this, "连接服务器失败", "s");
            }
        });
    }

    private String mBMDM = "";

    /**
     * Reads the department code bmdm of the logged-in account from the local base_user table into
     * mBMDM. With several matching rows the last one wins; with no table or no rows, mBMDM keeps
     * its previous value.
     */
    private void getDBCompanyInformation() {
        DBManager db = new DBManager(this);
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        // The helper is closed whether or not the table exists.
        db.dbHelpClose();
    }

    /**
     * Stop reason name and code, set by a list pick or by khtzyy and sent by fwzt. An empty name
     * blocks submission.
     */
    private String fwtzyymc = "";
    private String fwtzyydm = "";


    /**
     * 自定义：开始时间  结束时间
     */
    private void showDateDialog(final boolean isClickType) {

        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay, true);
        mDateDlg.show();

        RelativeLayout rlTitle = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        if (!isClickType) {
            rlTitle.setVisibility(View.GONE);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
        }

        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                NumberPickerBean bean = mDateDlg.getNumberPickerBean();

                if (isClickType && !bean.isEndChose()) {
                    MsgToast.toast(TZFWActivity.this, "请选择结束时间", "s");
                } else {

                    if (bean != null) {
                        int year = mDateDlg.getYear();
                        int month = mDateDlg.getMonth();
                        int day = mDateDlg.getDate();

                        // Clamps the start day to the month's length. For example, April 31
                        // becomes 30, and February 30 becomes 29 when the year divides by 4,
                        // otherwise 28.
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

                        // mSF is updated only when the dialog reports a chosen range. Otherwise OK
                        // just closes the dialog and the previous date stays.
                        if (bean.isChoseType()) {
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

                            // Month and day index the lookup arrays from zero, so March 5 reads
                            // SJDY[2] and SJDY_DAY[4]. The end date is built the same way, but
                            // only the start date is kept.
                            String timeStart = (year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1]);
                            String s = (endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1]);

                            mSF = timeStart;
                            tzfwTimeChoose.setText(mSF);
                        }
                    }

                    if (mDateDlg != null && mDateDlg.isShowing()) {
                        mDateDlg.dismiss();
                    }
                    // Clearing the field lets the next tap create a new dialog.
                    mDateDlg = null;
                }
            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mDateDlg != null && mDateDlg.isShowing()) {
                    mDateDlg.dismiss();
                }
                mDateDlg = null;
            }
        });

    }


    /**
     * Routes taps: back closes, and the date label opens the dialog without its title. The reason
     * label loads the reason list, and save submits only once a reason name is set.
     */
    @OnClick({R.id.back, R.id.tzfw_time_choose, R.id.tzfw_yy_choosetype, R.id.zxxj_baocun})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tzfw_time_choose:
                showDateDialog(false);
                break;
            case R.id.tzfw_yy_choosetype:
                getdljgfwtzyy();
                break;
            case R.id.zxxj_baocun:
                if (!fwtzyymc.equals("")) {
                    fwzt();
                } else {
                    MsgToast.toast(TZFWActivity.this, "请选择停止原因", "s");
                }
                break;
        }
    }

    private List<CommonBean> mFlowList = null;

    /**
     * Fetches the organisation's stop reasons into a fresh mFlowList and opens the reason popup
     * anchored at the reason label.
     */
    private void getdljgfwtzyy() {
        mFlowList = new ArrayList<>();
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timeStr);

        // 签名生成
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.getdljgfwtzyy, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        JsonArray jsonArray = json.getAsJsonArray("data");
                        // Each entry's mc becomes the name and dm the code. These are copied into
                        // fwtzyymc and fwtzyydm when the entry is picked.
                        for (JsonElement element : jsonArray) {
                            JsonObject jsonData = element.getAsJsonObject();
                            CommonBean bean = new CommonBean();
                            bean.setName(Util.getNullKeyString(jsonData, "mc"));
                            bean.setBM(Util.getNullKeyString(jsonData, "dm"));
                            mFlowList.add(bean);
                        }
                        if (mFlowList != null && mFlowList.size() > 0) {
                            // A new popup is built only when none is showing, so a second one is
                            // not stacked on the first.
                            if (mSFLXPopwindow == null || !mSFLXPopwindow.isShowing()) {
                                mSFLXPopwindow = new CommonPopwindowTZFW(TZFWActivity.this, tzfwYyChoosetype,
                                        contractListItemOnclick, mFlowList);
                            }
                        } else {
                            // With an empty list the popup still opens, empty, together with a
                            // prompt to add a custom reason.
                            mFlowList = new ArrayList<>();
                            if (mSFLXPopwindow == null || !mSFLXPopwindow.isShowing()) {
                                mSFLXPopwindow = new CommonPopwindowTZFW(TZFWActivity.this, tzfwYyChoosetype,
                                        contractListItemOnclick, mFlowList);
                            }

                            MsgToast.toast(TZFWActivity.this, "暂无停止原因,请自定义添加", "s");

                        }

                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(TZFWActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * Handles a pick in the reason popup. It reads the tapped entry from the popup's adapter,
     * stores its name and code, closes the popup, and shows the name in the text_gray_1 colour.
     */
    private AdapterView.OnItemClickListener contractListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Ignored unless the popup is open, since the adapter is read through it.
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(position);
                fwtzyymc = bean.getName();
                fwtzyydm = bean.getBM();
                mSFLXPopwindow.dismiss();
                tzfwYyChoosetype.setTextColor(getResources().getColor(R.color.text_gray_1));
                tzfwYyChoosetype.setText(fwtzyymc);

            }
        }
    };

    /**
     * Posts a custom reason name yy. On code 1, the reason name and code returned by the server
     * replace the current selection, close the reason popup and update the label, as a list pick
     * does.
     */
    public void khtzyy(String yy) {
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("fwtzyymc", yy);
        map.put("timestamp", timeStr);

        // 签名生成
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("fwtzyymc", yy);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        NetRequest.postFormRequest(Constant.khtzyy, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        // The server's name is used rather than yy, and the server supplies the
                        // code.
                        fwtzyymc = json.get("fwtzyymc").getAsString();
                        fwtzyydm = json.get("fwtzyydm").getAsString();
                        mSFLXPopwindow.dismiss();
                        tzfwYyChoosetype.setTextColor(getResources().getColor(R.color.text_gray_1));
                        tzfwYyChoosetype.setText(fwtzyymc);
                    } else {

                        MsgToast.toast(TZFWActivity.this, "操作失败,请稍后重试", "s");

                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(TZFWActivity.this, "连接服务器失败", "s");
            }
        });
    }


}
