/*
 * Runs the login screen, which signs in with either a password or an SMS code and shows a
 * three-page image guide on first launch. onCreate reads the `default_setting` row with id 1
 * through DBManager to restore the account, login flag, first-run flag and remember-password flag,
 * then either shows the guide, jumps straight to MainActivity using the cached `base_user` row, or
 * shows the form. A login click posts a form with OkHttp, copies the JSON reply into Global fields
 * and the `base_user` and company tables, then posts to mLoginHandler. On the main thread,
 * mLoginHandler persists state, signs in to EMClient with retries and opens MainActivity.
 * Background threads only write fields such as mShowTime and mErrorMsg and post message codes; all
 * view changes happen in the handler.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ViewPagerAdapter;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.MD5;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 登录模块：包括验证码登陆和密码登陆，更换登陆方式。初次登陆展示轮播图。
 */
public class LoginActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Guide images. The array length sets how many pager pages are built, how many dots initDots
     * takes from the layout, and which index counts as the last page.
     */
    private static final int[] pics = {R.mipmap.first_load_01, R.mipmap.first_load_02, R.mipmap.first_load_03};
    /**
     * Message codes for mLoginHandler. The literal 99 is also used alongside them to mean a
     * network failure or a non-200 HTTP status.
     */
    private static final int HANDLER_MASSAGE_LOGIN_LOSE = 0;
    private static final int HANDLER_MASSAGE_LOGIN_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_LOGIN_AUDITTING = 2;
    private static final int HANDLER_MASSAGE_UPDATE_CODE_UI = 4;
    private static final int HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS = 5;
    private static final int HANDLER_MASSAGE_LOGIN_HUANXIN_LOSE = 6;
    /**
     * Chat password used both when creating the EMClient account and when logging in, with
     * Global.global_zydm as the user name.
     */
    private static final String DEFAULT_HUANXIN_PASSWORD = "<HUANXIN_PASSWORD>";

    private DBManager db;

    private TextView mtvPwdLogin;
    private TextView mtvCodeLogin;
    private TextView mtvLogin;//登陆
    private RelativeLayout mrlMethodPwd;
    private RelativeLayout mrlMethodCode;
    private RelativeLayout mrlSendCode;
    private RelativeLayout mrlLeading;
    private TextView mtvForgetPwd;
    private RelativeLayout mrlRememberPwd; //记住密码
    private EditText metAccount; //手机号
    private EditText metPwd; //输入密码和验证码的框
    private ImageView mimgRememberPwd; //记住密码的单选框
    private ImageView mimgAccountLine;
    private ImageView mimgPwdLine;
    private ScrollView mScrollView;
    private LinearLayout mllAll;
    private TextView mbtnIntoApp; //进入程序

    private TextView mtvSendCode;

    /**
     * True for password mode and false for SMS-code mode. It chooses the form field, URL, input
     * filter and masking, and whether the typed text is saved as the password.
     */
    private boolean mIsLoginMethod = true; //标记是密码还是验证码登陆方式

    /**
     * Loaded by getDefaultDB and toggled by the remember row. It is persisted only when
     * updateDefaultDB runs.
     */
    private boolean isRememberPwd = false;
    /**
     * True when default_setting says a session exists, or after a successful server login.
     * initViews uses it to skip the form.
     */
    private boolean isLogin = false;//是否处于登陆状态
    /**
     * True only when default_setting.first_install is 0. Pressing the enter button writes 1, so
     * the guide shows once.
     */
    private boolean isFirstLogin = false;//判断是否第一次启动程序
    /**
     * Set when the activity is started with extra "mark" == 1. It blocks the auto-redirect, and
     * after success the activity only finishes instead of opening MainActivity.
     */
    private boolean isTimeOut = false;//判断登陆是否超时

    /**
     * mAccount comes first from the DB, then from the input, and is finally replaced by the
     * server's userAccount. mPassWord holds the raw typed password or code. mShowTime is written
     * by the timer thread and read by the handler. mErrorMsg holds the server message shown for
     * arg1 2333.
     */
    private String mAccount = "";
    private String mPassWord = "";
    private String mShowTime = "";
    private String mErrorMsg = "";

    /**
     * Counts failed EMClient logins and is never reset here. The handler retries while it is below
     * 3, so after the third failure it carries on as if chat login had succeeded.
     */
    private int mLoseNumber = 0;

    private ViewPager mViewPage;
    private List<View> views;
    private ViewPagerAdapter vpAdapter;
    /**
     * dots are the indicator ImageViews taken from the layout. currentIndex is the page whose dot
     * is disabled to mark it as current.
     */
    private ImageView[] dots;
    private int currentIndex;

    /**
     * Time of the last back press. It starts at 0, so the first press always shows the exit hint.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings must be read before initViews, because initViews decides visibility and
        // auto-redirect from isFirstLogin, isLogin and mAccount.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        db = new DBManager(LoginActivity.this);
        views = new ArrayList<>();
        getDefaultDB();
        Intent intent = getIntent();
        if (intent != null) {
            // mark == 1 forces a logout: chat is signed out and is_login = 0 is saved before
            // initViews, so the cached-session shortcut is not taken.
            int mark = intent.getIntExtra("mark", 0);
            if (mark == 1) {
                isTimeOut = true;
                Util.LoginOutHuanXin();
                isLogin = false;
                updateDefaultDB();
            }
        }
        initViews();
        onClick();
        // Runs after initViews because it touches the views. In password mode it also fills a
        // remembered password into the field.
        changeLoginMethod();
    }

    /**
     * 初始化页面控件
     */

    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.login_linear_all);
        mrlLeading = (RelativeLayout) findViewById(R.id.rl_leading);
        mScrollView = (ScrollView) findViewById(R.id.login_scroll);
        mbtnIntoApp = (TextView) findViewById(R.id.login_btn_into_app);
        mrlSendCode = (RelativeLayout) findViewById(R.id.login_rl_send_code);
        mrlMethodCode = (RelativeLayout) findViewById(R.id.login_rl_login_method_code);
        mrlMethodPwd = (RelativeLayout) findViewById(R.id.login_rl_login_method_pwd);
        mrlRememberPwd = (RelativeLayout) findViewById(R.id.login_rl_remember_pwd);
        mtvLogin = (TextView) findViewById(R.id.login_btn_login);
        mtvPwdLogin = (TextView) findViewById(R.id.login_tv_login_pwd);
        mtvCodeLogin = (TextView) findViewById(R.id.login_tv_code_login);
        mtvForgetPwd = (TextView) findViewById(R.id.login_tv_forget_pwd);
        metAccount = (EditText) findViewById(R.id.login_et_telephone);
        metPwd = (EditText) findViewById(R.id.login_et_pwd);
        mimgRememberPwd = (ImageView) findViewById(R.id.login_img_remember_pwd);
        mimgAccountLine = (ImageView) findViewById(R.id.login_img_account_line);
        mimgPwdLine = (ImageView) findViewById(R.id.login_img_password_line);
        mtvSendCode = (TextView) findViewById(R.id.login_tv_send_code);

        // Shows the restored remember-password state on the checkbox image.
        if (isRememberPwd) {
            mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_chose));
        } else {
            mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_bg));
        }

        if (mAccount.length() > 0) {
            metAccount.setText(mAccount);
        }

        // On first run the guide pager replaces the scroll form. The form is revealed later by the
        // enter button on the last page.
        if (isFirstLogin) {//判断是不是第一次进入app登录时展示轮播图，不是跳过。
            mrlLeading.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            initViewPager();
        } else {
            // Shortcut for an existing session. Global fields are filled from the cached base_user
            // row found through Global.global_user_account, which getDefaultDB set, and
            // MainActivity opens without any network call.
            if (isLogin && !isTimeOut) {//判断是不是已经登陆过
                getBaseInformation();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                mrlLeading.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 点击监听
     */

    private void onClick() {
        // Tapping the background hides the keyboard and clears focus from both fields, which makes
        // the focus listeners turn both underlines gray again.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {//点击全屏隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                metAccount.clearFocus();
                metPwd.clearFocus();

            }
        });

        // Sends an SMS code only for input of exactly 11 characters. The row is disabled at once
        // and re-enabled only when the countdown posts "0", so a new code cannot be requested for
        // 60 seconds even if the request fails.
        mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String telephone = metAccount.getText().toString();
                if (telephone.length() == 11) {
                    mAccount = telephone;
                    mrlSendCode.setEnabled(false);
                    new Thread(new MyTimerThread()).start();
                    sendTelephoneMsg();
                } else {
                    MsgToast.toast(LoginActivity.this, "请输入正确手机号码", "s");
                }
            }
        });

        // Only flips the in-memory flag and icon. The choice is saved the next time
        // updateDefaultDB runs, for example after a login attempt.
        mrlRememberPwd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                isRememberPwd = !isRememberPwd;
                if (isRememberPwd) {
                    mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_chose));
                } else {
                    mimgRememberPwd.setBackground(getResources().getDrawable(R.drawable.selector_btn_bg));
                }
            }
        });

        // Underline colours follow focus: blue while the field is focused, gray otherwise. The
        // same applies to the password field below.
        metAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mimgAccountLine.setBackgroundResource(R.color.blue);
                } else {
                    mimgAccountLine.setBackgroundResource(R.color.text_gray_3);
                }
            }
        });
        metPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mimgPwdLine.setBackgroundResource(R.color.blue);
                } else {
                    mimgPwdLine.setBackgroundResource(R.color.text_gray_3);
                }
            }
        });

        // Switching modes only changes the flag and re-lays out the form. The account text is
        // kept, and the code mode clears the second field.
        mtvPwdLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mIsLoginMethod = true;
                changeLoginMethod();
            }
        });

        mtvCodeLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mIsLoginMethod = false;
                changeLoginMethod();
            }
        });

        // Requires a network connection and non-empty text in both fields before calling
        // getLoginStatu. Otherwise a toast explains which check failed.
        mtvLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (Util.isOpenNetwork(LoginActivity.this)) {
                    mAccount = metAccount.getText().toString();
                    mPassWord = metPwd.getText().toString();
                    if (mAccount != null && mAccount.length() > 0 && mPassWord != null && mPassWord.length() > 0) {
                        getLoginStatu();
                    } else {
                        MsgToast.toast(LoginActivity.this, "请输入账号或密码!", "s");

                    }
                } else {
                    MsgToast.toast(LoginActivity.this, "网络未连接,请检查网络", "s");
                }
            }
        });

        // Passes the trimmed account text so the reset screen can prefill it.
        mtvForgetPwd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String account = metAccount.getText().toString().trim();
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        });

        // Hides the guide and saves first_install = 1 through updateDefaultDB, so later launches
        // go straight to the form.
        mbtnIntoApp.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mrlLeading.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                updateDefaultDB();
            }
        });
    }

    /**
     * 登陆方法（密码或验证码）
     */

    private void getLoginStatu() {
        // The progress indicator is dismissed by mLoginHandler when it receives any message.
        showPro(this); //展示进度条
        String md5Pwd = "";
        try {
            // The MD5 hash is only sent in password mode. In code mode the raw typed code goes to
            // the server.
            md5Pwd = MD5.getMD5ForUTF8(mPassWord);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        { // 密码登录与验证码登录的回复同样处理
            // Both modes send the account as "dlzh". Password mode adds "dlmm" with the MD5 hash,
            // and code mode adds "dxyzm" with the typed code.
            final RequestBody body = new FormBody.Builder()
                    .add("dlzh", mAccount)
                    .add(mIsLoginMethod ? "dlmm" : "dxyzm", mIsLoginMethod ? md5Pwd : mPassWord)
                    .build();
            final Request request = new Request.Builder()
                    .url(mIsLoginMethod ? Constant.pwdLoginUrl : Constant.codeLoginUrl)
                    .post(body)
                    .build();
            Call call = Global.mOkHttpClient.newCall(request);
            // enqueue runs the callbacks on an OkHttp background thread, so every outcome is
            // reported through mLoginHandler instead of touching views directly.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // An I/O failure maps to code 99, which shows the connection-error toast and
                    // saves the current state.
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = 99;
                    mLoginHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Only HTTP 200 is parsed. Any other status posts 99.
                        if (response.code() == 200) {
                            JsonObject json = Util.getGsonObject(response.body().string());
                            if (json != null) {
                                // "1" means success and "0" means a rejected login with a server
                                // message. A missing key here, or in the user object below, makes
                                // Gson return null, so getAsString throws and the outer catch
                                // posts LOGIN_LOSE.
                                String result = json.get("code").getAsString();
                                if ("1".equals(result)) {
                                    JsonObject jsonNotSign = json.getAsJsonObject("user");
                                    String appKey = json.get("appkey").getAsString();
                                    // The token arrives encrypted and is decrypted by
                                    // Util.aesDecrypt before it is kept in Global and later in
                                    // base_user.
                                    String token = Util.aesDecrypt(json.get("token").getAsString());
                                    Global.global_appkey = appKey;
                                    Global.global_token = token;
                                    Global.global_id = jsonNotSign.get("ygid").getAsString();
                                    Global.global_if_manager = jsonNotSign.get("ifManager").getAsBoolean() ? "1" : "0";
                                    Global.global_bmqxdm = jsonNotSign.get("bmqxdm").getAsString();
                                    String customerId = jsonNotSign.get("customerId").getAsString();
                                    Global.global_dljguuid = customerId;
                                    String id = jsonNotSign.get("id").getAsString();
                                    Global.global_zyuuid = id;
                                    String jsdm = jsonNotSign.get("jsdm").getAsString();
                                    Global.global_jsdm = jsdm;

                                    Global.global_yhmc = jsonNotSign.get("name").getAsString();
                                    // mAccount is replaced by the server's account, so the next
                                    // updateDefaultDB saves that value rather than the typed text.
                                    mAccount = jsonNotSign.get("userAccount").getAsString();
                                    Global.global_user_account = mAccount;
                                    Global.global_grtx = jsonNotSign.get("ygtx").getAsString();
                                    Global.global_dljgbm = jsonNotSign.get("dljgBm").getAsString();
                                    Global.global_nsrsbh = jsonNotSign.get("nsrsbh").getAsString();
                                    Global.global_gsmc = jsonNotSign.get("bmmc").getAsString();
                                    Global.global_telephone = jsonNotSign.get("yddh").getAsString();

                                    String zydm = jsonNotSign.get("zydm").getAsString();

                                    Global.global_zydm = zydm;
                                    String kjbm = jsonNotSign.get("lrry").getAsString();
                                    String bmbm = jsonNotSign.get("bmdm").getAsString();

                                    // The base_user table is created on first use. Its 19 columns
                                    // match the 19 placeholders and array slots of the insert
                                    // below.
                                    if (!db.tableIsExist("base_user")) {
                                        String createSql = "create table base_user (ygid varchar(50),customer_id varchar(100),id varchar(100),jsdm varchar(50)," +
                                                "gsmc varchar(50),user_account varchar(100),password varchar(100),name varchar(50),tel varchar(100)," +
                                                "ygtx varchar(100),zydm varchar(100),nsrsbh varchar(50),dljgBm varchar(100),lrry varchar(100),app_key varchar(100)," +
                                                "token varchar(100),bmdm varchar(50),if_manager varchar(10),bmqxdm varchar(10)) ";
                                        db.createTable(createSql);
                                    }
                                    // Upsert keyed on user_account: it inserts when no row has
                                    // this account, and otherwise updates that row.
                                    String findSql = "select * from base_user where user_account= ? ";
                                    Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
                                    int count = cursor.getCount();
                                    cursor.close();
                                    if (count == 0) {
                                        // Slot order must match the column list in insertSql. For
                                        // example, slot 6 is password and slot 16 is bmdm.
                                        Object[] ogjInsert = new Object[19];
                                        ogjInsert[0] = Global.global_id;
                                        ogjInsert[1] = Global.global_dljguuid;
                                        ogjInsert[2] = Global.global_zyuuid;
                                        ogjInsert[3] = Global.global_jsdm;
                                        ogjInsert[4] = Global.global_gsmc;
                                        ogjInsert[5] = Global.global_user_account;
                                        // The password is stored encrypted. A code login saves no
                                        // typed text here, because the code is a one-time value.
                                        ogjInsert[6] = Util.aesEncrypt(mIsLoginMethod ? mPassWord : "");
                                        ogjInsert[7] = Global.global_yhmc;
                                        ogjInsert[8] = Global.global_telephone;
                                        ogjInsert[9] = Global.global_grtx;
                                        ogjInsert[10] = zydm;
                                        ogjInsert[11] = Global.global_nsrsbh;
                                        ogjInsert[12] = Global.global_dljgbm;
                                        ogjInsert[13] = kjbm;
                                        ogjInsert[14] = Global.global_appkey;
                                        ogjInsert[15] = Global.global_token;
                                        ogjInsert[16] = bmbm;
                                        ogjInsert[17] = Global.global_if_manager;
                                        ogjInsert[18] = Global.global_bmqxdm;
                                        String insertSql = "insert into base_user (ygid,customer_id,id,jsdm,gsmc,user_account, password, name," +
                                                "tel, ygtx, zydm, nsrsbh, dljgBm, lrry, app_key, token ,bmdm,if_manager,bmqxdm) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                        db.insert(insertSql, ogjInsert);
                                    } else {
                                        ContentValues value = new ContentValues();
                                        value.put("ygid", Global.global_id);
                                        value.put("customer_id", Global.global_dljguuid);
                                        value.put("id", Global.global_zyuuid);
                                        value.put("jsdm", Global.global_jsdm);
                                        value.put("gsmc", Global.global_gsmc);
                                        value.put("user_account", Global.global_user_account);
                                        if (mIsLoginMethod) {
                                            value.put("password", Util.aesEncrypt(mPassWord));
                                        }
                                        value.put("name", Global.global_yhmc);
                                        value.put("tel", Global.global_telephone);
                                        value.put("ygtx", Global.global_grtx);
                                        value.put("zydm", zydm);
                                        value.put("nsrsbh", Global.global_nsrsbh);
                                        value.put("dljgBm", Global.global_dljgbm);
                                        value.put("lrry", kjbm);
                                        value.put("app_key", Global.global_appkey);
                                        value.put("token", Global.global_token);
                                        value.put("bmdm", bmbm);
                                        value.put("if_manager", Global.global_if_manager);
                                        value.put("bmqxdm", Global.global_bmqxdm);
                                        db.update("base_user", value, "user_account=?", new String[]{Global.global_user_account});
                                    }

                                    // The customer block has its own catch. Any error here posts
                                    // LOGIN_LOSE and returns, which skips chat registration even
                                    // though base_user was already written.
                                    try {
                                        if (json.has("customer") && json.get("customer").isJsonObject()) {
                                            JsonObject jsonSign = json.getAsJsonObject("customer");
                                            // A customer whose state is false is treated as under
                                            // review. The method returns before the company save,
                                            // chat setup and the success message, so isLogin stays
                                            // false.
                                            boolean isAudit = jsonSign.get("state").getAsBoolean();
                                            if (!isAudit) {
                                                Message msg = mLoginHandler.obtainMessage();
                                                msg.what = HANDLER_MASSAGE_LOGIN_AUDITTING;
                                                mLoginHandler.sendMessage(msg);
                                                return;
                                            }
                                            // Company data is saved only when the customer id is
                                            // non-empty. Both a 47-slot positional array, whose
                                            // last slot is the user account, and a ContentValues
                                            // subset go to db.saveCompanyDB, so slot order must
                                            // stay as that method expects.
                                            if (jsonSign.get("id").getAsString().length() > 0) {
                                                Object[] ogjInsert = new Object[47];
                                                ogjInsert[0] = Util.getNullKeyString(jsonSign, "extAtrr");
                                                ogjInsert[1] = Util.getNullKeyString(jsonSign, "zszt");
                                                ogjInsert[2] = Util.getNullKeyString(jsonSign, "zssj");
                                                ogjInsert[3] = Util.getNullKeyString(jsonSign, "zsry_dm");
                                                ogjInsert[4] = Util.getNullKeyString(jsonSign, "zsry_mc");
                                                ogjInsert[5] = Util.getNullKeyString(jsonSign, "zsry_bz");
                                                ogjInsert[6] = Util.getNullKeyLong(jsonSign, "yhid");
                                                ogjInsert[7] = Util.getNullKeyString(jsonSign, "id");
                                                ogjInsert[8] = Util.getNullKeyString(jsonSign, "code");
                                                ogjInsert[9] = Util.getNullKeyString(jsonSign, "qylxDm");
                                                ogjInsert[10] = Util.getNullKeyString(jsonSign, "sjhm");
                                                ogjInsert[11] = Util.getNullKeyString(jsonSign, "name");
                                                ogjInsert[12] = Util.getNullKeyString(jsonSign, "nsrsbh");
                                                ogjInsert[13] = Util.getNullKeyString(jsonSign, "zydm");
                                                ogjInsert[14] = Util.getNullKeyString(jsonSign, "szsf");
                                                ogjInsert[15] = Util.getNullKeyString(jsonSign, "szcs");
                                                ogjInsert[16] = Util.getNullKeyString(jsonSign, "qxdm");
                                                ogjInsert[17] = Util.getNullKeyString(jsonSign, "email");
                                                ogjInsert[18] = Util.getNullKeyString(jsonSign, "bzxx");
                                                ogjInsert[19] = Util.getNullKeyString(jsonSign, "yhztDm");
                                                ogjInsert[20] = Util.getNullKeyString(jsonSign, "logo");
                                                ogjInsert[21] = Util.getNullKeyString(jsonSign, "yyzz");
                                                ogjInsert[22] = Util.getNullKeyString(jsonSign, "yyzzNum");
                                                ogjInsert[23] = Util.getNullKeyString(jsonSign, "gsjj");
                                                ogjInsert[24] = Util.getNullKeyString(jsonSign, "qyzz");
                                                ogjInsert[25] = Util.getNullKeyString(jsonSign, "qyzzNum");
                                                ogjInsert[26] = Util.getNullKeyString(jsonSign, "qyyj");
                                                ogjInsert[27] = Util.getNullKeyString(jsonSign, "qyyjNum");
                                                // state, scbz, is_enabled and jfzt are read directly
                                                // with getAsBoolean, unlike the Util helpers used
                                                // for the other keys. If any of them is missing, an
                                                // exception is thrown and the catch below reports a
                                                // failed login.
                                                ogjInsert[28] = jsonSign.get("state").getAsBoolean();
                                                ogjInsert[29] = jsonSign.get("scbz").getAsBoolean();
                                                ogjInsert[30] = Util.getNullKeyString(jsonSign, "lrry");
                                                ogjInsert[31] = Util.getNullKeyString(jsonSign, "gxry");
                                                ogjInsert[32] = Util.getNullKeyString(jsonSign, "scry");
                                                ogjInsert[33] = Util.getNullKeyLong(jsonSign, "createdate");
                                                ogjInsert[34] = Util.getNullKeyLong(jsonSign, "gxrq");
                                                ogjInsert[35] = Util.getNullKeyString(jsonSign, "scrq");
                                                ogjInsert[36] = Util.getNullKeyString(jsonSign, "province");
                                                ogjInsert[37] = Util.getNullKeyString(jsonSign, "city");
                                                ogjInsert[38] = Util.getNullKeyString(jsonSign, "xxdz");
                                                ogjInsert[39] = jsonSign.get("is_enabled").getAsBoolean();
                                                ogjInsert[40] = Util.getNullKeyString(jsonSign, "customerId");
                                                ogjInsert[41] = Util.getNullKeyLong(jsonSign, "fwksrq");
                                                ogjInsert[42] = Util.getNullKeyLong(jsonSign, "fwjsrq");
                                                ogjInsert[43] = Util.getNullKeyString(jsonSign, "shyj");
                                                ogjInsert[44] = Util.getNullKeyString(jsonSign, "jfsj");
                                                ogjInsert[45] = jsonSign.get("jfzt").getAsBoolean();
                                                ogjInsert[46] = Global.global_user_account;
                                                ContentValues value = new ContentValues();
                                                value.put("yhid", Util.getNullKeyLong(jsonSign, "yhid"));
                                                value.put("id", Util.getNullKeyString(jsonSign, "id"));
                                                value.put("code", Util.getNullKeyString(jsonSign, "code"));
                                                value.put("qylxDm", Util.getNullKeyString(jsonSign, "qylxDm"));
                                                value.put("sjhm", Util.getNullKeyString(jsonSign, "sjhm"));
                                                value.put("name", Util.getNullKeyString(jsonSign, "name"));
                                                value.put("nsrsbh", Util.getNullKeyString(jsonSign, "nsrsbh"));
                                                value.put("zydm", Util.getNullKeyString(jsonSign, "zydm"));
                                                value.put("szsf", Util.getNullKeyString(jsonSign, "szsf"));
                                                value.put("szcs", Util.getNullKeyString(jsonSign, "szcs"));
                                                value.put("qxdm", Util.getNullKeyString(jsonSign, "qxdm"));
                                                value.put("email", Util.getNullKeyString(jsonSign, "email"));
                                                value.put("logo", Util.getNullKeyString(jsonSign, "logo"));
                                                value.put("state", jsonSign.get("state").getAsBoolean());
                                                value.put("scbz", jsonSign.get("scbz").getAsBoolean());
                                                value.put("is_enabled", jsonSign.get("is_enabled").getAsBoolean());
                                                value.put("createdate", Util.getNullKeyLong(jsonSign, "createdate"));
                                                value.put("fwksrq", Util.getNullKeyLong(jsonSign, "fwksrq"));
                                                value.put("fwjsrq", Util.getNullKeyLong(jsonSign, "fwjsrq"));
                                                value.put("jfzt", jsonSign.get("jfzt").getAsBoolean());
                                                value.put("shyj", Util.getNullKeyString(jsonSign, "shyj"));

                                                db.saveCompanyDB(ogjInsert, value);//数据保存本地
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Message msg = mLoginHandler.obtainMessage();
                                        msg.what = HANDLER_MASSAGE_LOGIN_LOSE;
                                        mLoginHandler.sendMessage(msg);
                                        return;
                                    }

                                    // When EMClient has no previous session, it registers the chat
                                    // account synchronously on this background thread. A
                                    // HyphenateException is only printed, so login continues
                                    // either way.
                                    if (!EMClient.getInstance().isLoggedInBefore()) {
                                        try {
                                            EMClient.getInstance().createAccount(Global.global_zydm, DEFAULT_HUANXIN_PASSWORD);
                                        } catch (HyphenateException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Message msg = mLoginHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_LOGIN_SUCCESS;
                                    mLoginHandler.sendMessage(msg);
                                } else if ("0".equals(result)) {
                                    // The message is stored before posting, so the handler reads
                                    // it on the main thread. arg1 2333 tells the handler to show
                                    // it instead of the generic text.
                                    mErrorMsg = json.get("message").getAsString();
                                    Message msg = mLoginHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_LOGIN_LOSE;
                                    msg.arg1 = 2333;
                                    mLoginHandler.sendMessage(msg);
                                }
                            } else {
                                // A body that Util.getGsonObject cannot turn into an object counts
                                // as a failed login.
                                Message msg = mLoginHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_LOGIN_LOSE;
                                mLoginHandler.sendMessage(msg);
                            }

                        } else {
                            Message msg = mLoginHandler.obtainMessage();
                            msg.what = 99;
                            mLoginHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Any other exception, including a bad token or missing field, reports a
                        // failed login.
                        Message msg = mLoginHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_LOGIN_LOSE;
                        mLoginHandler.sendMessage(msg);
                    } finally {
                        // Closes the response body for every path of this callback, including the
                        // early returns inside the try.
                        response.body().close();
                    }

                }
            });
        }
    }

    /**
     * 传递验证码方法
     */

    private void sendTelephoneMsg() {
        // Requests an SMS code for the account checked in the click listener. Only "dlzh" is sent.
        final RequestBody body = new FormBody.Builder()
                .add("dlzh", mAccount)
                .build();
        final Request request = new Request.Builder()
                .url(Constant.sendCodeUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mLoginHandler.obtainMessage();
                msg.what = 99;
                mLoginHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed unread. A 200 needs no UI action because the countdown is
                // already running, and any other status posts 99.
                response.body().close();
                if (response.code() == 200) {
                } else {
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = 99;
                    mLoginHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 登录环信服务器
     */

    private void loginHuanXin() {
        // If EMClient already has a session, success is posted directly without another login.
        if (!EMClient.getInstance().isLoggedInBefore()) {
            // Logs in asynchronously with zydm and the fixed password. The callbacks run off the
            // main thread, so results are posted to the handler.
            EMClient.getInstance().login(Global.global_zydm, DEFAULT_HUANXIN_PASSWORD, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS;
                    mLoginHandler.sendMessage(msg);
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String error) {
                    // The failure counter is increased before posting, so the handler's retry
                    // check sees the new count.
                    mLoseNumber++;
                    Message msg = mLoginHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_LOGIN_HUANXIN_LOSE;
                    mLoginHandler.sendMessage(msg);
                }
            });
        } else {
            Message msg = mLoginHandler.obtainMessage();
            msg.what = HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS;
            mLoginHandler.sendMessage(msg);
        }
    }

    /**
     * 处理登录、验证码倒计时等消息
     */

    private Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses the progress indicator. Cases that start more work,
            // such as success and chat retry, show it again.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_LOGIN_LOSE://登陆失败
                    closePro();
                    // 2333 comes only from a server reply with code "0" and shows its message.
                    // Parsing errors show the generic failure text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(LoginActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(LoginActivity.this, "登录失败！", "s");
                    }
                    // Saves the current login, remember flag and typed password even on failure,
                    // so a remembered password survives a failed attempt.
                    updateDefaultDB();
                    break;

                case HANDLER_MASSAGE_LOGIN_SUCCESS://登陆成功
                    // Saves is_login = 1 before starting chat login, so a restart after this point
                    // takes the cached-session shortcut.
                    isLogin = true;
                    updateDefaultDB();
                    showPro(LoginActivity.this);
                    loginHuanXin();
                    break;

                // Nothing is saved for an account under review. The form stays as it is.
                case HANDLER_MASSAGE_LOGIN_AUDITTING://正在审核
                    MsgToast.toast(LoginActivity.this, "资料审核中！请等待审核通过后进行登录", "s");
                    break;

                case HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS://登陆环信成功
                    // A password equal to "000000" gets a toast asking the user to change it. Any
                    // other password gets the plain success text.
                    if (mPassWord.equals("000000")) {
                        MsgToast.toast(LoginActivity.this, "登录成功！您使用的是初始密码000000。为了您的安全请尽快修改密码", "s");
                    } else {
                        MsgToast.toast(LoginActivity.this, "登录成功！", "s");
                    }
                    // After a forced logout (mark == 1) the activity only finishes, returning to
                    // the screen below it, instead of starting a new MainActivity.
                    if (isTimeOut) {
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    break;

                case HANDLER_MASSAGE_LOGIN_HUANXIN_LOSE://登陆环信失败
                    // Retry rule, traced: failures 1 and 2 give counts 1 and 2, which are below 3,
                    // so login is tried again. Failure 3 gives count 3, and the flow posts SUCCESS
                    // and continues without chat.
                    if (mLoseNumber < 3) {
                        showPro(LoginActivity.this);
                        loginHuanXin();
                    } else {
                        Message message = mLoginHandler.obtainMessage();
                        message.what = HANDLER_MASSAGE_LOGIN_HUANXIN_SUCCESS;
                        mLoginHandler.sendMessage(message);
                    }
                    break;


                // "0" ends the countdown and re-enables the send row. Any other value, for example
                // "59", shows "(59)" before the send-code label.
                case HANDLER_MASSAGE_UPDATE_CODE_UI://更新验证码倒计时
                    closePro();
                    if (mShowTime.length() > 0 && mShowTime.equals("0")) {
                        mrlSendCode.setEnabled(true);
                        mtvSendCode.setText(getString(R.string.button_send_code));
                    } else {
                        String showStr = "(" + mShowTime + ")" + getString(R.string.button_send_code);
                        mtvSendCode.setText(showStr);
                    }
                    break;

                // Shared network error path for both login and code requests. It also saves the
                // current state.
                case 99:
                    closePro();
                    MsgToast.toast(LoginActivity.this, getString(R.string.http_connection_error), "s");
                    updateDefaultDB();
                    break;
            }
        }
    };

    /**
     * 获取本地SQLite数据
     */

    private void getDefaultDB() {
        // When the table or row 1 is missing, the defaults stay: not a first run, not logged in,
        // and no remembered password. initViews then shows the form.
        if (db.tableIsExist("default_setting")) {
            String findSql = "select * from default_setting where id= ? ";
            Cursor cursor = db.find(findSql, new String[]{"1"});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    // Stored as integers: is_login and is_remember_pwd are true when non-zero,
                    // while first_install is inverted, so 0 means this is the first run.
                    int intIsLogin = cursor.getInt(cursor.getColumnIndex("is_login"));
                    int intIsFirstLogin = cursor.getInt(cursor.getColumnIndex("first_install"));
                    int intIsRememberPwd = cursor.getInt(cursor.getColumnIndex("is_remember_pwd"));
                    String dbPwd = cursor.getString(cursor.getColumnIndex("password"));
                    mAccount = cursor.getString(cursor.getColumnIndex("account"));
                    // Seeding Global with the saved account lets getBaseInformation find the
                    // cached user row for auto-login.
                    Global.global_user_account = mAccount;
                    isLogin = intIsLogin == 0 ? false : true;
                    isFirstLogin = intIsFirstLogin == 0 ? true : false;
                    isRememberPwd = intIsRememberPwd == 0 ? false : true;
                    if (isRememberPwd) {
                        // The saved password is decrypted into mPassWord only when remember is on.
                        // changeLoginMethod later puts it in the field.
                        mPassWord = Util.aesDecrypt(dbPwd);
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * 获取本地登陆用户信息
     */

    private void getBaseInformation() {
        // Restores Global fields from the base_user row that matches the current account. If there
        // is no match, Global keeps its previous values.
        String findSql = "select * from base_user where user_account = ? ";
        Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Global.global_dljguuid = cursor.getString(cursor.getColumnIndex("customer_id"));
                Global.global_zyuuid = cursor.getString(cursor.getColumnIndex("id"));
                Global.global_jsdm = cursor.getString(cursor.getColumnIndex("jsdm"));
                Global.global_gsmc = cursor.getString(cursor.getColumnIndex("gsmc"));
                Global.global_appkey = cursor.getString(cursor.getColumnIndex("app_key"));
                Global.global_token = cursor.getString(cursor.getColumnIndex("token"));
                Global.global_nsrsbh = cursor.getString(cursor.getColumnIndex("nsrsbh"));
                Global.global_yhmc = cursor.getString(cursor.getColumnIndex("name"));
                // zydm is restored here because loginHuanXin and other chat calls use it as the
                // chat user name.
                Global.global_zydm = cursor.getString(cursor.getColumnIndex("zydm"));
                Global.global_id = cursor.getString(cursor.getColumnIndex("ygid"));
                Global.global_telephone = cursor.getString(cursor.getColumnIndex("tel"));
                Global.global_grtx = cursor.getString(cursor.getColumnIndex("ygtx"));
                Global.global_dljgbm = cursor.getString(cursor.getColumnIndex("dljgBm"));
                Global.global_if_manager = cursor.getString(cursor.getColumnIndex("if_manager"));
                Global.global_bmqxdm = cursor.getString(cursor.getColumnIndex("bmqxdm"));
                Global.global_bmqxdm = cursor.getString(cursor.getColumnIndex("bmqxdm"));
            }
        }
        cursor.close();
    }

    /**
     * 更新本地SQLite数据
     */

    private void updateDefaultDB() {
        ContentValues value = new ContentValues();
        // Falls back to the Global account when nothing was typed or loaded, for example when the
        // enter button is pressed on a fresh install.
        value.put("account", mAccount.length() > 0 ? mAccount : Global.global_user_account);
        value.put("is_login", isLogin ? 1 : 0);
        // Always 1, so any saved state also marks the guide as seen.
        value.put("first_install", 1);
        value.put("is_remember_pwd", isRememberPwd ? "1" : "0");
        // The password column follows the current mode rather than the remember flag. The flag
        // saved beside it decides whether getDefaultDB restores it.
        value.put("password", Util.aesEncrypt(mIsLoginMethod ? mPassWord : ""));
        db.update("default_setting", value, "id=?", new String[]{"1"});
    }

    /**
     * 更改登陆的显示化过程
     */

    private void changeLoginMethod() {
        // Password mode hides the send-code row, limits input to 20 characters, masks it and
        // restores a remembered password. Code mode shows the send row, limits input to 5
        // characters, shows it plainly and clears the field.
        if (mIsLoginMethod) {
            mrlSendCode.setVisibility(View.GONE);
            mrlMethodCode.setVisibility(View.GONE);
            mrlMethodPwd.setVisibility(View.VISIBLE);
            metPwd.setHint("请输入密码");
            metPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            metPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (isRememberPwd) {
                metPwd.setText(mPassWord);
            }
        } else {
            mrlSendCode.setVisibility(View.VISIBLE);
            mrlMethodCode.setVisibility(View.VISIBLE);
            mrlMethodPwd.setVisibility(View.GONE);
            metPwd.setHint("请输入验证码");
            metPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            metPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            metPwd.setText("");
        }
    }

    /**
     * 用于计时验证码的方法
     */

    class MyTimerThread implements Runnable {
        @Override
        public void run() {
            // Posts 60 ticks, from 59 down to 0, one second apart. mShowTime is overwritten before
            // each post, so the handler shows the value current when the message is handled.
            for (int time = 59; time >= 0; time--) {
                mShowTime = "" + time;
                Message msg = mLoginHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_UPDATE_CODE_UI;
                mLoginHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化Layout
     */

    private void initViewPager() {
        // Builds one full-size ImageView per entry in pics, loads each as a bitmap with Glide, and
        // hands the list to the adapter before setting up the dots.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(mParams);
            Glide.with(this).load(pics[i]).asBitmap().into(iv);
            views.add(iv);
        }
        mViewPage = (ViewPager) findViewById(R.id.viewpage);
        vpAdapter = new ViewPagerAdapter(views);
        mViewPage.setAdapter(vpAdapter);
        // The activity is the page listener, so swiping updates the dot and the enter button
        // through onPageSelected.
        mViewPage.setOnPageChangeListener(this);
        initDots();

    }

    /**
     * 初始化小圆点
     */

    private void initDots() {
        // The dots are the first pics.length children of layout R.id.ll, so that layout must hold
        // at least three ImageView children.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[pics.length];
        for (int i = 0; i < pics.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The tag set below holds the dot's index. A tap moves the pager and the dot
                    // to that index.
                    int position = (Integer) v.getTag();
                    setCurView(position);
                    setCurDot(position);
                }
            });
            dots[i].setTag(i);
        }
        // Page 0 starts as current, and its dot is disabled to mark it.
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    private void setCurView(int position) {
        // Ignores indexes outside 0 to pics.length - 1.
        if (position < 0 || position >= pics.length) {
            return;
        }
        mViewPage.setCurrentItem(position);
    }

    /**
     * 设定当前圆点
     */

    private void setCurDot(int positon) {
        // Ignores an out-of-range index or the page already current. After a dot tap,
        // setCurrentItem fires onPageSelected first, so the second setCurDot call returns here.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }
        // The enter button shows only on the last page. With three images, position 2 shows it and
        // positions 0 and 1 hide it.
        if (positon == pics.length - 1) {
            mbtnIntoApp.setVisibility(View.VISIBLE);
        } else {
            mbtnIntoApp.setVisibility(View.GONE);
        }
        // Swaps which dot is disabled, then records the new current page.
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDownCorrect = false;
        // Back needs two presses within 2000 ms to exit: the first shows a hint and records the
        // time, and the second opens the home screen and ends the process with System.exit(0).
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - firstTime) > 2000) {
                MsgToast.toast(LoginActivity.this, "再按一次退出应用", "s", "buttom", 0, 200);
                firstTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                System.exit(0);
            }
            // Returning true consumes the back press, so the activity is never finished by the
            // default back handling.
            isDownCorrect = true;
        } else {
            isDownCorrect = super.onKeyDown(keyCode, event);
        }
        return isDownCorrect;
    }
}
