/*
 * Shows a form that creates a record, or edits one passed in as the "bean" extra, then validates
 * it and posts it to one of two signed endpoints. onCreate reads the extra, initViews fills the
 * views and defaults from the bean or from Global, and onClick wires up the pickers and the save
 * button. The pickers launch ContactsBookActivity with request codes 0, 1 and 3. onActivityResult
 * writes the chosen values back into the m* fields that addCommercial or editCommercial later
 * send. Both network calls run on OkHttp threads and report only through mAddCDHandler, which
 * shows the outcome on the main thread.
 */
package com.brivibex.caiyunguanjia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.AddCommercialGridViewAdapter;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.interfaces.MoneyTextWatcher;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.AddBusinessQdlxPop;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.StringVerifyUtil;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 新增/编辑意向客户
 */
public class AddCommercialActivity extends BaseActivity {
    /**
     * Message what codes for mAddCDHandler. The handler also receives the raw codes 88 and 99, so
     * any new code must avoid 0–3, 88 and 99.
     */
    private static final int HANDLER_MASSAGE_ADD_LOSE = 0;// 新增失败
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;// 新增成功
    private static final int HANDLER_MASSAGE_EDIT_LOSE = 2;//编辑失败
    private static final int HANDLER_MASSAGE_EDIT_SUCCESS = 3;// 编辑成功

    /**
     * Comma-joined "ZYDM_ZYXM" pairs that initGCRDM rebuilds just before each save and that are
     * sent as sharezydm. For example, picks (a1, Li) and (b2, Wang) give "a1_Li,b2_Wang".
     */
    private String mGXR_ZYDM = "";
    /**
     * Contacts returned by the multi-pick (request 3). It stays null until a pick returns, and an
     * empty pick clears it rather than setting it back to null.
     */
    private List<ContactsBean> mChoseList = null;
    private ScrollView mScrollView;
    private boolean isScroll = false;//记录gridview是否拖动
    /**
     * Form values, loaded from mCheckBean in edit mode and overwritten from the EditTexts on save.
     * The mZYDM/mZYMC and mKHJLDM/mKHJLMC pairs also come from picker results. mCommercialId stays
     * empty in add mode, and that is what routes a save to addCommercial.
     */
    private String mUserName = "", mTel = "", mNSRSBH = "", mCompanyName = "", mBJJE = "", mGxr = "",
            mBZXX = "", mZYDM = "", mZYMC = "", mKHJLDM = "", mKHJLMC = "", mWBTJR = "", mQDLX = "",
            mCommercialId = "", mErrorMsg = "";
    /**
     * Non-null means edit mode. It is read again at save time for id, sjzt, yxkhid and the
     * original share string.
     */
    private CommercialManagerBean mCheckBean = null;// 上个页面传来的意向客户对象
    private EditText metUserName, metTel, metNSRSBH, metCompanyName, metBZXX, metBJJE, metWBTJR;
    private ImageView mimgLineName, mimgLineTel, mimgLineNSRSBH, mimgLineCompany, mimgLineWBTJR, mimgLineBJJE;
    private TextView mtvTJR, mtvKHJL, mtvGXR, mtvSave, mtvTitle, mtvQDLX;
    private GridView mgvGXR;
    public RelativeLayout mrlGXR;
    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    /**
     * 新增/编辑结果处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mAddCDHandler = new Handler() {
        // Created in a field initializer while the activity is constructed on the main thread, so
        // it uses the main Looper. The OkHttp callbacks post here so that toasts, setResult and
        // finish run on the UI thread. closePro runs first for every message, so the progress
        // dialog is dismissed whatever the outcome.
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_ADD_LOSE:
                    // arg1 2333 is set only when the server returned a code other than "1" or "2".
                    // mErrorMsg was written before that message was sent, so the server's own text
                    // is shown. Otherwise the fixed text covers unparsable bodies and exceptions.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddCommercialActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddCommercialActivity.this, "保存失败，请核实信息后重试!", "s");
                    }
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    MsgToast.toast(AddCommercialActivity.this, "保存成功", "s");
                    // The caller gets result code 0 with an empty Intent and the screen closes.
                    // The failure branches keep the form open so the user can retry.
                    setResult(0, new Intent());
                    finish();
                    break;
                case HANDLER_MASSAGE_EDIT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddCommercialActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddCommercialActivity.this, "编辑失败，请核实信息后重试!", "s");
                    }
                    break;
                case HANDLER_MASSAGE_EDIT_SUCCESS:
                    MsgToast.toast(AddCommercialActivity.this, "编辑成功", "s");
                    setResult(0, new Intent());
                    finish();
                    break;
                // Sent when the server's code is "2". It opens LoginActivity with mark 1 but does
                // not finish this screen.
                case 88:// 登录超时，请重新登录
                    MsgToast.toast(AddCommercialActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(AddCommercialActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                // Sent for transport failures and for any HTTP status other than 200.
                case 99:// 数据交互失败，请重试
                    MsgToast.toast(AddCommercialActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
    /**
     * False only in edit mode. initGCRDM uses it to decide whether the bean's original share
     * string may be reused.
     */
    private boolean isAdd = true;
    /**
     * Set by an empty multi-pick result and never reset here. It tells initGCRDM not to fall back
     * to the bean's original share string.
     */
    public boolean isGXRDelete = false;// 是否有删除共享人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_commercial);
        // Read before initViews because initViews branches on whether a bean arrived.
        mCheckBean = (CommercialManagerBean) getIntent().getSerializableExtra("bean");
        initViews();
        onClick();
        // Registered once the content view exists, and removed again in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mgvGXR = (GridView) findViewById(R.id.add_c_gxr_gridview);
        mrlGXR = (RelativeLayout) findViewById(R.id.add_task_rl_gxr);
        mScrollView = (ScrollView) findViewById(R.id.add_c_scroll);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.add_cm_ll_all);
        metUserName = (EditText) findViewById(R.id.add_cm_et_username);
        metTel = (EditText) findViewById(R.id.add_cm_et_tel);
        metNSRSBH = (EditText) findViewById(R.id.add_cm_et_nsrsbh);
        metCompanyName = (EditText) findViewById(R.id.add_cm_et_company_name);
        metBZXX = (EditText) findViewById(R.id.add_cm_et_bzxx);
        metBJJE = (EditText) findViewById(R.id.add_cm_et_bjje);
        metWBTJR = (EditText) findViewById(R.id.add_cm_et_wbtjr);
        mtvTJR = (TextView) findViewById(R.id.add_cm_tv_tjr);
        mtvKHJL = (TextView) findViewById(R.id.add_cm_tv_khjl);
        mtvGXR = (TextView) findViewById(R.id.add_cm_tv_gxr);
        mtvSave = (TextView) findViewById(R.id.add_cm_tv_save);
        mtvTitle = (TextView) findViewById(R.id.add_commercial_tv_title);
        mtvQDLX = (TextView) findViewById(R.id.add_cm_et_qdlx);
        mimgLineName = (ImageView) findViewById(R.id.add_commercial_img_line_name);
        mimgLineTel = (ImageView) findViewById(R.id.add_commercial_img_line_tel);
        mimgLineNSRSBH = (ImageView) findViewById(R.id.add_commercial_img_line_nsrsbh);
        mimgLineCompany = (ImageView) findViewById(R.id.add_commercial_img_line_company_name);
        mimgLineWBTJR = (ImageView) findViewById(R.id.add_commercial_img_line_wbtjr);
        mimgLineBJJE = (ImageView) findViewById(R.id.add_commercial_img_line_bjje);
        // Each EditText is paired with the ImageView line drawn under it.
        ViewUtil.setEditListener(metUserName, mimgLineName);
        ViewUtil.setEditListener(metTel, mimgLineTel);
        ViewUtil.setEditListener(metNSRSBH, mimgLineNSRSBH);
        ViewUtil.setEditListener(metCompanyName, mimgLineCompany);
        ViewUtil.setEditListener(metWBTJR, mimgLineWBTJR);
        ViewUtil.setEditListener(metBJJE, mimgLineBJJE);
        //赋值
        if (mCheckBean != null) {// 编辑界面
            // In edit mode every field comes from mCheckBean, and isAdd false also lets initGCRDM
            // reuse the bean's share string.
            mtvTitle.setText("编辑意向客户");
            isAdd = false;
            mZYDM = mCheckBean.getTJRDM();
            mZYMC = mCheckBean.getTJRMC();
            mUserName = mCheckBean.getCmAccount();
            mTel = mCheckBean.getCmTel();
            mNSRSBH = mCheckBean.getNsrsbh();
            mCompanyName = mCheckBean.getGsmc();
            mBZXX = mCheckBean.getBZXX();
            mBJJE = String.valueOf(mCheckBean.getBjje());
            mQDLX = mCheckBean.getQdlx();
            // An empty value leaves its view untouched, so the layout's own text or hint stays.
            if (!TextUtils.isEmpty(mUserName)) {
                metUserName.setText(mUserName);
            }
            if (!TextUtils.isEmpty(mTel)) {
                metTel.setText(mTel);
            }
            if (!TextUtils.isEmpty(mNSRSBH)) {
                metNSRSBH.setText(mNSRSBH);
            }
            if (!TextUtils.isEmpty(mCompanyName)) {
                metCompanyName.setText(mCompanyName);
            }
            if (!TextUtils.isEmpty(mBZXX)) {
                metBZXX.setText(mBZXX);
            }
            if (!TextUtils.isEmpty(mZYMC)) {
                mtvTJR.setText(mZYMC);
            }
            if (!TextUtils.isEmpty(mBJJE)) {
                metBJJE.setText(mBJJE);
            }
            // Maps the stored channel code to its label. Codes 001–009 and 999 have fixed labels,
            // and any other value clears the view. The code in mQDLX, not the label, is what gets
            // sent on save.
            switch (mQDLX) {
                case "001":
                    mtvQDLX.setText("微信");
                    break;
                case "002":
                    mtvQDLX.setText("QQ");
                    break;
                case "003":
                    mtvQDLX.setText("百度推广");
                    break;
                case "004":
                    mtvQDLX.setText("今日头条");
                    break;
                case "005":
                    mtvQDLX.setText("微博");
                    break;
                case "006":
                    mtvQDLX.setText("知乎");
                    break;
                case "007":
                    mtvQDLX.setText("全员营销");
                    break;
                case "008":
                    mtvQDLX.setText("客带客");
                    break;
                case "009":
                    mtvQDLX.setText("线下推广");
                    break;
                case "999":
                    mtvQDLX.setText("其他");
                    break;
                default:
                    mtvQDLX.setText("");
                    break;
            }
            // The share string is a comma list of code_name pairs. Only the part after the first
            // underscore is shown, each with a leading space, so "a1_Li,b2_Wang" displays " Li
            // Wang".
            if (!TextUtils.isEmpty(mCheckBean.getShare())) {
                String[] ds = mCheckBean.getShare().split(",");
                for (int i = 0; i < ds.length; i++) {
                    String s = ds[i].split("_")[1];
                    mGxr += " " + s;
                }
                mtvGXR.setText(mGxr);
            } else {
                mtvGXR.setText("请选择共享人");
            }
            // Appending "" turns the id into text, so mCommercialId is non-empty whenever a bean
            // was passed. Every save in edit mode therefore goes to editCommercial.
            mCommercialId = mCheckBean.getId() + "";
            mKHJLMC = mCheckBean.getKhjlmc();
            mKHJLDM = mCheckBean.getKhjldm();
            mWBTJR = mCheckBean.getWbtjrmc();
            if (!TextUtils.isEmpty(mKHJLMC)) {
                mtvKHJL.setText(mKHJLMC);
            }
            if (!TextUtils.isEmpty(mWBTJR)) {
                metWBTJR.setText(mWBTJR);
            }
        } else {// 创建界面
            // New records start with channel code 001 and its label.
            mQDLX = "001";
            mtvQDLX.setText("微信");
        }
        // Falls back to the logged-in user from Global when no value came from the bean. That is
        // always the case in add mode, and in edit mode when the bean's value is empty.
        if (mZYDM.length() == 0) {
            mZYDM = Global.global_zydm;
            mZYMC = Global.global_yhmc;
            mtvTJR.setText(mZYMC);
        }
        // The same fallback for the KHJL pair, so both codes hold a value before any save unless
        // Global's own values are empty.
        if (mKHJLDM.length() == 0) {
            mKHJLDM = Global.global_zydm;
            mKHJLMC = Global.global_yhmc;
            mtvKHJL.setText(mKHJLMC);
        }
    }

    /**
     * 点击事件
     */
    private void onClick() {
        // The amount field has two watchers. MoneyTextWatcher is added first, so it runs before
        // the length check below.
        metBJJE.addTextChangedListener(new MoneyTextWatcher(metBJJE));
        metBJJE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // This only flags the field. The save handler repeats the numeric and length
                // checks and blocks the request.
                if (temp.length() > 10) {
                    metBJJE.setError("报价金额不能超过10位");
                }
            }
        });
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvQDLX.setOnClickListener(new NoDoubleClickListener() {// 渠道类型
            @Override
            protected void onNoDoubleClick(View v) {
                // A new popup is built only when none exists or the last one is no longer showing,
                // so taps while one is visible create nothing.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    mPopupWindow = new AddBusinessQdlxPop(
                            AddCommercialActivity.this, mllAll, popItemsOnClick);
                }
            }
        });
        mllAll.setOnClickListener(new View.OnClickListener() {//点击空白区域关闭软键盘
            @Override
            public void onClick(View view) {
                // Hides the keyboard using the tapped container's window token. Only taps that
                // reach mllAll itself trigger this.
                InputMethodManager imm = (InputMethodManager) AddCommercialActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        mtvTJR.setOnClickListener(new NoDoubleClickListener() {// 推荐人
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(AddCommercialActivity.this,
                        ContactsBookActivity.class);
                intent.putExtra("can_check", false);
                intent.putExtra("mark", "add");
                // onActivityResult matches request code 0 and reads the zydm and zymc extras back
                // into mZYDM and mZYMC.
                startActivityForResult(intent, 0);
            }
        });
        mtvKHJL.setOnClickListener(new NoDoubleClickListener() {// 客户经理
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(AddCommercialActivity.this,
                        ContactsBookActivity.class);
                intent.putExtra("can_check", false);
                intent.putExtra("mark", "add");
                // The same picker as above, told apart only by request code 1, whose result fills
                // mKHJLDM and mKHJLMC.
                startActivityForResult(intent, 1);
            }
        });
        mtvGXR.setOnClickListener(new NoDoubleClickListener() {// 共享人
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(AddCommercialActivity.this,
                        ContactsBookActivity.class);
                intent.putExtra("can_check", true);
                intent.putExtra("mark", "add_task_more_check");
                // Request code 3 with can_check true. Its result is read as a serializable List of
                // ContactsBean under the "more" key.
                startActivityForResult(intent, 3);
            }
        });
        mgvGXR.setOnTouchListener(new View.OnTouchListener() {// 按下时不让scrollview拦截gridview的触摸事件
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // On every touch-down the ScrollView is asked not to intercept, so the grid
                    // inside it receives the gesture. Returning false leaves the grid's own touch
                    // handling in place.
                    case MotionEvent.ACTION_DOWN:
                        isScroll = false;
                        if (isScroll) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        });
        mtvSave.setOnClickListener(new NoDoubleClickListener() {// 保存按钮
            @Override
            protected void onNoDoubleClick(View v) {// 保存应该是判断必填的字段是否填完了
                // The fields are read fresh on every tap, so edits made after a failed save are
                // picked up on retry.
                mUserName = metUserName.getText().toString().trim();
                mTel = metTel.getText().toString().trim();
                mNSRSBH = metNSRSBH.getText().toString().trim();
                mCompanyName = metCompanyName.getText().toString().trim();
                mBZXX = metBZXX.getText().toString().trim();
                mWBTJR = metWBTJR.getText().toString().trim();
                mBJJE = metBJJE.getText().toString().trim();
                // An empty amount is allowed and sent as "". A non-empty one must pass
                // Util.isNumeric and be at most 10 characters, so "12345678901" (11 characters) is
                // refused here.
                if (!mBJJE.equals("")) {
                    if (!Util.isNumeric(mBJJE)) {
                        MsgToast.toast(AddCommercialActivity.this, "报价金额不为数字,请重新输入",
                                "s");
                        return;
                    } else if (mBJJE.length() > 10) {
                        MsgToast.toast(AddCommercialActivity.this, "报价金额不能超过10位,请重新输入",
                                "s");
                        return;
                    }
                }
                // Rebuilt before the checks below, so mGXR_ZYDM reflects the latest picker result
                // when add or edit reads it.
                initGCRDM();
                // The checks run in this order: name present, phone present, phone format. The
                // first failure shows its toast and nothing is sent.
                if (!TextUtils.isEmpty(mUserName)) {
                    if (!TextUtils.isEmpty(mTel)) {
                        if (StringVerifyUtil.strVerify("tel", mTel)) {
                            if (mCommercialId != null && mCommercialId.length() > 0) {// 走编辑方法
                                editCommercial();
                            } else {// 走新增方法
                                addCommercial();
                            }
                        } else {
                            MsgToast.toast(AddCommercialActivity.this, "请输入正确格式的手机号",
                                    "s");
                        }
                    } else {
                        MsgToast.toast(AddCommercialActivity.this, "请输入手机号", "s");
                    }
                } else {
                    MsgToast.toast(AddCommercialActivity.this, "请输入用户名", "s");
                }
            }
        });
    }

    /**
     * 根据  mChoseList  获取  共享人ZYDM
     */
    private String initGCRDM() {
        // New picks take priority over the bean's share string. Entry 0 replaces whatever
        // mGXR_ZYDM held from an earlier save, and later entries are appended after a comma.
        if (mChoseList != null && mChoseList.size() != 0) {
            for (int i = 0; i < mChoseList.size(); i++) {
                if (i != 0 && mGXR_ZYDM.length() != 0) {
                    mGXR_ZYDM = mGXR_ZYDM + "," + mChoseList.get(i).getZYDM() + "_" + mChoseList.get(i).getZYXM();
                } else {
                    mGXR_ZYDM = mChoseList.get(i).getZYDM() + "_" + mChoseList.get(i).getZYXM();
                }
            }
        } else {
            // With no picks, edit mode resends the bean's original share string unless an empty
            // pick cleared it, and add mode always sends "".
            if (!isAdd) {
                if (mCheckBean.getShare() != null && !isGXRDelete) {
                    mGXR_ZYDM = mCheckBean.getShare();
                } else {
                    mGXR_ZYDM = "";
                }
            } else {
                mGXR_ZYDM = "";
            }
        }
        return mGXR_ZYDM;
    }

    /**
     * 新增方法
     */
    private void addCommercial() {
        // The progress dialog shown here is dismissed by mAddCDHandler once any result message
        // arrives.
        showPro(AddCommercialActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The signing map carries the same keys and values as the form body below, minus appkey
        // and sign. The two must be changed together, or the sign no longer matches what is
        // posted. The timestamp is read once, so both use the same value.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", mZYDM);
        map.put("zymc", mZYMC);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("yhxm", mUserName);
        map.put("nsrsbh", mNSRSBH);
        map.put("gsmc", mCompanyName);
        map.put("bzxx", mBZXX);
        map.put("sjhm", mTel);
        map.put("dlzydm", Global.global_zydm);
        map.put("dlzymc", Global.global_yhmc);
        map.put("tjrdm", mZYDM);
        map.put("khjldm", mKHJLDM);
        map.put("khjlmc", mKHJLMC);
        map.put("bjje", mBJJE);
        map.put("qdlx", mQDLX);
        // Add mode always sends cjfs 003, sjzt 000 and zclc 1, while edit mode takes sjzt from the
        // bean.
        map.put("cjfs", "003");
        map.put("sjzt", "000");
        map.put("zclc", "1");
        map.put("wbtjrmc", mWBTJR);
        map.put("sharezydm", mGXR_ZYDM);
        map.put("timestamp", timeStr);
        try {
            // The token goes to createSign as a prefix string, not as a map entry, so it is never
            // posted in the form. If createSign throws UnsupportedEncodingException, md5Str stays
            // "" and the request still goes out with an empty sign.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("zydm", mZYDM).add("zymc", mZYMC).add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid).add("yhxm", mUserName).add("nsrsbh", mNSRSBH).add("gsmc", mCompanyName)
                .add("bzxx", mBZXX).add("sjhm", mTel).add("dlzydm", Global.global_zydm).add("dlzymc", Global.global_yhmc).add("tjrdm", mZYDM)
                .add("khjldm", mKHJLDM).add("khjlmc", mKHJLMC).add("bjje", mBJJE).add("qdlx", mQDLX).add("cjfs", "003").add("sjzt", "000")
                .add("zclc", "1").add("wbtjrmc", mWBTJR).add("sharezydm", mGXR_ZYDM).add("appkey", Global.global_appkey)
                .add("timestamp", timeStr).add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.addCommercialUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // Both callbacks run on an OkHttp worker thread and touch the UI only by sending messages
        // to mAddCDHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any non-200 status is reported like a connection failure (99). The response
                    // is closed here because its body is never read.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        // Reading the body with string() consumes it. Code "1" means success, "2"
                        // sends the user to login, and any other code carries a message shown via
                        // arg1 2333. A missing code or message key throws, which lands in the
                        // catch below as a generic failure.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                // Written on the worker thread before sendMessage, so the handler
                                // reads the value set here.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            // A null result from getGsonObject is sent without arg1, so the
                            // handler shows its fixed failure text.
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_ADD_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 编辑方法
     */
    private void editCommercial() {
        // Mirrors addCommercial but posts to editCommercialUrl and adds id, yxkhid and the bean's
        // sjzt, so mCheckBean must be non-null here. Results map to the EDIT message codes.
        showPro(AddCommercialActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // As in addCommercial, this map and the form body must stay in step field for field,
        // including the shared timestamp.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", mZYDM);
        map.put("zymc", mZYMC);
        map.put("yhxm", mUserName);
        map.put("nsrsbh", mNSRSBH);
        map.put("gsmc", mCompanyName);
        map.put("bzxx", mBZXX);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("sjhm", mTel);
        // The id is taken straight from the bean rather than from mCommercialId. Both hold the
        // same value, set in initViews.
        map.put("id", mCheckBean.getId() + "");
        map.put("dlzydm", Global.global_zydm);
        map.put("wbtjrmc", mWBTJR);
        map.put("khjldm", mKHJLDM);
        map.put("khjlmc", mKHJLMC);
        map.put("dlzymc", Global.global_yhmc);
        map.put("tjrdm", mZYDM);
        map.put("bjje", mBJJE);
        map.put("qdlx", mQDLX);
        map.put("cjfs", "003");
        map.put("sjzt", mCheckBean.getSjzt());
        map.put("zclc", "1");
        map.put("sharezydm", mGXR_ZYDM);
        map.put("yxkhid", mCheckBean.getYxkhid());
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("zydm", mZYDM).add("zymc", mZYMC).add("yhxm", mUserName).add("nsrsbh", mNSRSBH)
                .add("gsmc", mCompanyName).add("bzxx", mBZXX).add("dljgbm", Global.global_dljgbm).add("dljguuid", Global.global_dljguuid)
                .add("sjhm", mTel).add("id", mCheckBean.getId() + "").add("dlzydm", Global.global_zydm).add("wbtjrmc", mWBTJR)
                .add("khjldm", mKHJLDM).add("khjlmc", mKHJLMC).add("dlzymc", Global.global_yhmc).add("tjrdm", mZYDM).add("bjje", mBJJE)
                .add("qdlx", mQDLX).add("cjfs", "003").add("sjzt", mCheckBean.getSjzt()).add("zclc", "1").add("sharezydm", mGXR_ZYDM)
                .add("yxkhid", mCheckBean.getYxkhid()).add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.editCommercialUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        // Same result handling as addCommercial, reporting through the EDIT codes
                        // instead of the ADD ones.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_EDIT_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Any return that carries an Intent is applied, and a return
        // without one leaves the form unchanged.
        if (data != null) {
            switch (requestCode) {
                case 0: // 推荐人(通讯录)
                    // Overwrites the Global-based default that initViews put into mZYDM and mZYMC.
                    mZYDM = data.getStringExtra("zydm");
                    mZYMC = data.getStringExtra("zymc");
                    mtvTJR.setText(mZYMC);
                    break;
                case 1: // 客户经理(通讯录)
                    mKHJLDM = data.getStringExtra("zydm");
                    mKHJLMC = data.getStringExtra("zymc");
                    mtvKHJL.setText(mKHJLMC);
                    break;
                case 3:// 共享人(通讯录多选)
                    List<ContactsBean> tempList = (List<ContactsBean>) data.getSerializableExtra("more");
                    // A non-empty list replaces mChoseList and shows the grid. An empty or missing
                    // list clears the old picks, hides the grid and sets isGXRDelete, so initGCRDM
                    // sends "" instead of the bean's share string.
                    if (tempList != null && tempList.size() > 0) {
                        mChoseList = tempList;
                        mrlGXR.setVisibility(View.VISIBLE);
                    } else {
                        if (mChoseList != null) {
                            mChoseList.clear();
                        }
                        mrlGXR.setVisibility(View.GONE);
                        isGXRDelete = true;
                    }
                    // A new adapter is built on every return, so the grid shows the current
                    // mChoseList. The text view goes back to the prompt because the names now
                    // appear in the grid.
                    AddCommercialGridViewAdapter adpter = new AddCommercialGridViewAdapter(AddCommercialActivity.this, mChoseList);
                    mgvGXR.setAdapter(adpter);
                    mtvGXR.setText("请选择共享人");
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the decor view's observer it was added to in onCreate, so
        // later layout passes no longer call back into this activity.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() { //按软键盘占用的高度调整根布局的底部边距
        // The cached content view, null only until the first layout callback.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first layout pass only captures android.R.id.content. Margins are adjusted from
            // the second pass on.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getScreenHeight();
                // The height hidden below the visible frame. For a 1920 px screen with the frame
                // bottom at 1100 while the keyboard is up, it is 820. Once the frame bottom
                // returns to 1920 it is 0 and the margin resets.
                int heightDifference = screenHeight - r.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // The margin is set only for RelativeLayout and LinearLayout params. For any other
                // params type nothing changes before requestLayout.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }
        }

        // Returns heightPixels from the default display's DisplayMetrics, the value the visible
        // frame bottom is subtracted from.
        private int getScreenHeight() {
            WindowManager wm = (WindowManager) getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    /**
     * 弹出窗点击筛选事件
     */
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            v.getId();
        }
    };
    /**
     * The last channel-type popup, kept so the click handler can test isShowing before building
     * another.
     */
    private AddBusinessQdlxPop mPopupWindow;
}
