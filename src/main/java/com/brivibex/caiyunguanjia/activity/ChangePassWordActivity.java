/*
 * Lets the user change the password of the account held in Global.global_user_account. The
 * confirm-password watcher colours the input and turns the submit button on or off; the submit
 * listener checks the fields again, then calls changePwd. changePwd shows a progress dialog and
 * sends a signed form POST through OkHttp. The OkHttp callback runs off the main thread, so it
 * only turns each outcome into a message code for mChangePwdHandler. The handler closes the dialog
 * and shows the result. Values captured from the fields (mTelephone, mOldPwd, mPassword) are read
 * later by changePwd, and mErrorMsg is written by the callback and read by the handler.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.MD5;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.StringVerifyUtil;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 修改密码界面
 */
public class ChangePassWordActivity extends BaseActivity {

    // 返回
    private RelativeLayout mrlBack;
    // 返回-空白处
    private LinearLayout mlinearAll;

    /**
     * Prefilled with the stored account in initViews; its text is sent as dlzh.
     */
    private EditText metTelephone;

    /**
     * Old password; its text is passed through MD5.getMD5ForUTF8 and sent as dlmm.
     */
    private EditText metOldPwd;

    /**
     * New password; its text is read into mPassword both on submit and before each edit of the
     * confirm field.
     */
    private EditText metNewPwd;

    /**
     * Confirm field; its TextWatcher drives the colour feedback and the enabled state of
     * mbtnCommit.
     */
    private EditText metConfigPwd;

    /**
     * Disabled until afterTextChanged sees the confirm text equal the new password at the same
     * length.
     */
    private Button mbtnCommit;

    /**
     * Second back control, handled the same way as mrlBack.
     */
    private ImageView mimgBack;

    // ok网络请求
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    // 修改成功
    private static final int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;
    // 修改失败
    private static final int HANDLER_MASSAGE_CHANGE_LOSE = 2;
    // 登录超时
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    // 网络连接异常
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    // 电话号码
    private String mTelephone = "";
    // 旧密码
    private String mOldPwd = "";
    // 密码
    private String mPassword = "";
    // 确认密码
    private String mConfigPwd = "";

    // 错误Msg
    private String mErrorMsg = "";

    // 两次密码是否相等
    private boolean mIsPwdEqual = false;

    /**
     * The views must be found before the listeners are attached, so initViews runs before onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initViews(); // 初始化控件
        onClick(); // 点击事件
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlinearAll = (LinearLayout) findViewById(R.id.change_pwd_all);
        metTelephone = (EditText) findViewById(R.id.change_pwd_telephone);
        metOldPwd = (EditText) findViewById(R.id.change_pwd_old_pwd);
        metNewPwd = (EditText) findViewById(R.id.change_pwd_new_pwd);
        metConfigPwd = (EditText) findViewById(R.id.change_pwd_config_pwd);
        mbtnCommit = (Button) findViewById(R.id.change_pwd_btn_commit);
        mimgBack = (ImageView) findViewById(R.id.change_pwd_img_back);

        // The account is filled in from Global, so the user does not have to type it.
        metTelephone.setText(Global.global_user_account);
        // 提交按钮设为默认不可用，直到两次密码输入一致为true
        mbtnCommit.setEnabled(false);
    }

    /**
     * 初始化点击事件
     */
    private void onClick() {
        // Back bar: closes the screen without saving anything.
        mrlBack.setOnClickListener(new NoDoubleClickListener() { // 返回-返回
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // A tap on the blank area only hides the soft keyboard; it does not close the screen.
        mlinearAll.setOnClickListener(new NoDoubleClickListener() { // 返回-空白处
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mimgBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Submit reads all four fields fresh, so it does not depend on the values the watcher saw
        // last.
        mbtnCommit.setOnClickListener(new NoDoubleClickListener() { // 提交
            @Override
            protected void onNoDoubleClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // 获取输入框的输入
                mTelephone = metTelephone.getText().toString();
                mOldPwd = metOldPwd.getText().toString();
                mPassword = metNewPwd.getText().toString();
                mConfigPwd = metConfigPwd.getText().toString();

                // Old, new and confirm must each be at least 6 characters, or the length toast is
                // shown and no request is sent.
                if (mTelephone.length() >= 0 & mOldPwd.length() >= 6 & mPassword.length() >= 6 & mConfigPwd.length() >= 6) {
                    // 新密码输入格式验证
                    if (!StringVerifyUtil.strVerify("pwd", mPassword)) {
                        // StringVerifyUtil.strVerify with "pwd" is the format check for the new
                        // password; the toast text gives the rule the user sees.
                        MsgToast.toast(ChangePassWordActivity.this, "新密码长度6至32字符，必须包含大小写字母、数字三种", "s");
                    } else if (!mPassword.equals(mConfigPwd)) {
                        // The equality check is repeated here, because the button can already be
                        // enabled while the fields have been edited since.
                        MsgToast.toast(ChangePassWordActivity.this, "确认密码不一致", "s");
                    } else {
                        // changePwd is reached only after the length, format and equality checks
                        // all pass.
                        changePwd();
                    }
                } else {
                    MsgToast.toast(ChangePassWordActivity.this, "请输入正确长度账号或密码", "s");
                }
            }
        });
        // Gives feedback key by key. For example, with new password "Abc123", typing "Abd" turns
        // the text red, "Abc" keeps it gray, and "Abc123" enables submit.
        metConfigPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The new password is refreshed before each confirm edit, so the comparisons below
                // use what is in the new-password field now.
                mPassword = metNewPwd.getText().toString(); // 用户密码
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With an empty confirm field or an empty new password, the colour is left as it
                // was.
                if (s.length() > 0 && mPassword.length() > 0) {
                    // 逐键验证
                    if (!mPassword.startsWith(s.toString())) {
                        // 两次不相等
                        mIsPwdEqual = false;
                        metConfigPwd.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        // 相等
                        metConfigPwd.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button changes state only when both lengths match. At other lengths it keeps
                // its last state.
                mConfigPwd = metConfigPwd.getText().toString();
                // 长度相等后，判断内容是否一致
                if (mConfigPwd.length() == mPassword.length()) {
                    // Equal text at the same length is the only path that enables submit.
                    if (mConfigPwd.equals(mPassword)) {
                        mIsPwdEqual = true;
                        mbtnCommit.setEnabled(true);// 提交按钮可用
                    } else {
                        MsgToast.toast(ChangePassWordActivity.this, "确认密码不一致", "s");
                        // Same length but different text shows the toast and disables submit
                        // again.
                        mbtnCommit.setEnabled(false);// 提交按钮不可用

                    }
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        // Opens the progress dialog that mChangePwdHandler closes when any message arrives.
        showPro(this);
        String md5OldPwd = "";
        String md5NewPwd = "";
        try {
            // If the encoding exception is thrown, the strings stay "" and the request is still
            // sent.
            md5OldPwd = MD5.getMD5ForUTF8(mOldPwd);
            md5NewPwd = MD5.getMD5ForUTF8(mPassword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // These are the fields passed to SignToken.createSign. appkey is left out here but added
        // to the form below.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dlzh", mTelephone);
        map.put("dlmm", md5OldPwd);
        map.put("xdlmm", md5NewPwd);
        map.put("pwd_mw", mPassword);
        map.put("xmm", mPassword);
        map.put("timestamp", timeStr);
        try {
            // The token goes to createSign as a prefix string, not as one of the map entries.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The form repeats the map's values, adds appkey, and adds the computed sign. The names
        // and values must match the map, or sign will not match the fields.
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("dlzh", mTelephone)
                .add("dlmm", md5OldPwd)
                .add("xdlmm", md5NewPwd)
                .add("pwd_mw", mPassword)
                .add("xmm", mPassword)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        // POST to Constant.changePwdUrl through the activity's single OkHttpClient.
        Request request = new Request.Builder()
                .url(Constant.changePwdUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; the callbacks run on an OkHttp worker thread, so UI work is
        // passed to the handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is shown as the generic change-failed message, not as the HTTP
                // error.
                Message msg = mChangePwdHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mChangePwdHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 closes the response unread and reports a
                    // connection error.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mChangePwdHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangePwdHandler.sendMessage(msg);
                    } else {
                        // Util.getGsonObject may return null, which is treated as a generic
                        // failure below.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A "code" value of "1" means success and "2" means login timeout;
                            // every other value uses the server's "message". A missing field
                            // throws into the catch below.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                                mChangePwdHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mChangePwdHandler.sendMessage(msg);
                            } else {
                                // Saved in a field so the handler can show the server's own text.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mChangePwdHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                // arg1 2333 tells the handler to show mErrorMsg instead of the
                                // generic text.
                                msg.arg1 = 2333;
                                mChangePwdHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChangePwdHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                            mChangePwdHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing becomes a generic failure, so the
                    // progress dialog still gets closed.
                    Message msg = mChangePwdHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                    mChangePwdHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Made as a field while the activity is built on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler mChangePwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the dialog first, including unknown codes, matching the single
            // showPro in changePwd.
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_HTTP_ERROR: // HTTPerror
                    MsgToast.toast(ChangePassWordActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_CHANGE_SUCCESS: // 修改成功
                    MsgToast.toast(ChangePassWordActivity.this, "修改成功！", "s");
                    // Only a successful change closes the screen.
                    finish();
                    break;
                case HANDLER_MASSAGE_CHANGE_LOSE:// 修改失败
                    // 2333 marks a failure that carries the server's message; a failure without it
                    // shows the fixed text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChangePassWordActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChangePassWordActivity.this, "修改失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT: // 登录超时
                    MsgToast.toast(ChangePassWordActivity.this, "登录超时，请重新登录", "s");
                    // On timeout, LoginActivity is opened with extra mark set to 1, and this
                    // screen stays on the back stack.
                    Intent intent = new Intent(ChangePassWordActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The back key closes the screen and consumes the event; all other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the base class clean-up runs here; an enqueued call can still send a message
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
