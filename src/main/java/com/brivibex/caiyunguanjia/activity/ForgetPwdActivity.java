/*
 * Drives a password-reset screen: the user enters an account, a phone number, an SMS code and a
 * new password twice, and the screen posts them to the server over OkHttp. Tapping send-code
 * starts a background countdown of 60 ticks that updates the send button's label through
 * mForgetHandler. Both network callbacks run off the main thread and only post message codes to
 * that handler, which makes every UI change. The commit button stays disabled until the confirm
 * field's watcher sees an exact match; submitting then checks the fields in order and calls
 * forgetPassWord, whose reply code decides between finishing, going to login or showing an error.
 */
package com.brivibex.caiyunguanjia.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ForgetPwdActivity extends BaseActivity {
    private LinearLayout mllAll;
    private RelativeLayout mrlBack,mrlSendCode;

    private EditText metAccount,metTelephone,metCode,metNewPwd,metConfigPwd;
    private Button mbtnCommit;
    private TextView mtvSendButton;
    /**
     * Input values cached by the click handlers and text watchers; the confirm watcher reads
     * mNewPwd and mConfigPwd directly, so they start as empty strings rather than null.
     */
    private String mAccount = "",mTelephone = "",mCode = "",mNewPwd = "",mConfigPwd = "";

    /**
     * Written on the OkHttp thread just before a failure message with arg1 2333 is posted, and
     * read on the main thread when that message is handled.
     */
    private String mErrorMsg = "";
    /**
     * Seconds left in the countdown, as text; MyTimerThread writes it before each tick message and
     * the handler reads it, with "0" meaning sending is allowed again.
     */
    private String mShowTime = "";

    /**
     * Values for Message.what; the network callbacks and the countdown thread reach the UI only
     * through these codes.
     */
    private static final int HANDLER_MASSAGE_CHANGE_LOSE = 0;//修改失败
    private static final int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;//修改成功
    private static final int HANDLER_MASSAGE_UPDATE_CODE_UI = 3;//获取验证码计时更新
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;  //超时

    /**
     * One client is shared by the send-code request and the reset request.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();//创建OkHttpClient对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Account passed in by the caller; it may be null, and initViews only prefills the field
        // when it is non-empty.
        mAccount = getIntent().getStringExtra("account");
        initViews();
        onClick();
    }
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.forget_pwd_all);
        mrlSendCode = (RelativeLayout) findViewById(R.id.forget_pwd_rl_send_code);
        metAccount = (EditText) findViewById(R.id.forget_pwd_et_account);
        metTelephone = (EditText) findViewById(R.id.forget_pwd_et_telephone);
        metCode = (EditText) findViewById(R.id.forget_pwd_et_code);
        metNewPwd = (EditText) findViewById(R.id.forget_pwd_et_new_pwd);
        metConfigPwd = (EditText) findViewById(R.id.forget_pwd_et_config_pwd);
        mbtnCommit = (Button) findViewById(R.id.forget_pwd_btn_commit);
        mtvSendButton = (TextView) findViewById(R.id.forget_pwd_tv_send_code);
        // Stays disabled until the confirm-password watcher finds the two passwords equal.
        mbtnCommit.setEnabled(false);
        if (mAccount != null && mAccount.length() > 0){
            metAccount.setText(mAccount);
        }
        metTelephone.setText(Global.global_telephone);
    }
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Tapping blank space on the root layout hides the soft keyboard.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mTelephone = metTelephone.getText().toString().trim();
                // trim() never returns null, so only the length check decides here.
                if (mTelephone != null && mTelephone.length() > 0){
                    if (StringVerifyUtil.strVerify("tel",mTelephone)) {
                        // The send area is disabled and the countdown started before the request
                        // goes out, so the roughly one-minute lockout applies even if the request
                        // fails; the handler re-enables it when the count reaches 0.
                        mrlSendCode.setEnabled(false);
                        new Thread(new MyTimerThread()).start();
                        sendTelephoneMsg();
                    }else {
                        MsgToast.toast(ForgetPwdActivity.this,"请输入正确格式的手机号","s");
                    }
                }else {
                    MsgToast.toast(ForgetPwdActivity.this,"请输入手机号","s");
                }
            }
        });
        mbtnCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mAccount = metAccount.getText().toString().trim();
                mTelephone = metTelephone.getText().toString().trim();
                mCode = metCode.getText().toString().trim();
                mNewPwd = metNewPwd.getText().toString().trim();
                mConfigPwd = metConfigPwd.getText().toString().trim();
                // Fields are checked in screen order and only the first empty one is reported; the
                // new password's format is checked last, and the rule is given in that toast's
                // text.
                if (mAccount != null && mAccount.length() > 0){
                    if (mTelephone != null && mTelephone.length() > 0){
                        if (mCode != null && mCode.length() > 0){
                            if (mNewPwd != null && mNewPwd.length() > 0){
                                if (mConfigPwd != null && mConfigPwd.length() > 0){
                                    if (StringVerifyUtil.strVerify("pwd",mNewPwd)) {
                                        forgetPassWord();
                                    }else {
                                        MsgToast.toast(ForgetPwdActivity.this,"新密码长度6至32字符，必须包含大小写字母、数字三种","s");
                                    }
                                }else {
                                    MsgToast.toast(ForgetPwdActivity.this,"请输入确认密码","s");
                                }
                            }else {
                                MsgToast.toast(ForgetPwdActivity.this,"请输入新密码","s");
                            }
                        }else {
                            MsgToast.toast(ForgetPwdActivity.this,"请输入验证码","s");
                        }
                    }else {
                        MsgToast.toast(ForgetPwdActivity.this,"请输入手机号","s");
                    }
                }else {
                    MsgToast.toast(ForgetPwdActivity.this,"请输入账号","s");
                }
            }
        });
        metNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept untrimmed so the confirm watcher compares raw text; the commit handler
                // trims both values again before sending.
                mNewPwd = metNewPwd.getText().toString();
            }
        });
        metConfigPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live hint while typing: the confirm text turns red once it stops being a prefix
                // of the new password, e.g. with new "Abc123", typing "Abd" shows red and "Abc"
                // stays gray.
                if (s.length() > 0 && mNewPwd.length() > 0){
                    if (!mNewPwd.startsWith(s.toString())){
                        metConfigPwd.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        metConfigPwd.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mConfigPwd = metConfigPwd.getText().toString();
                // A match is judged only once the lengths are equal. Confirm "Abc124" against
                // "Abc123" shows a toast and disables the button, and an exact match enables it.
                // At other lengths the button keeps its previous state, and no other code toggles
                // it.
                if (mConfigPwd.length() == mNewPwd.length()) {
                    if (mConfigPwd.equals(mNewPwd)) {
                        mbtnCommit.setEnabled(true);
                    } else {
                        MsgToast.toast(ForgetPwdActivity.this,"确认密码不一致","s");
                        mbtnCommit.setEnabled(false);
                    }
                }
            }
        });

    }

    private Handler mForgetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, countdown ticks included, so any progress indicator is
            // dismissed on the first reply or tick.
            closePro();
            switch (msg.what){
                case HANDLER_MASSAGE_CHANGE_LOSE:
                    // arg1 2333 marks a rejection whose server text was stored in mErrorMsg; other
                    // failures show a generic message.
                    if (msg.arg1 == 2333){
                        MsgToast.toast(ForgetPwdActivity.this,mErrorMsg,"s");
                    }else {
                        MsgToast.toast(ForgetPwdActivity.this,"修改失败！","s");
                    }
                    break;
                case HANDLER_MASSAGE_CHANGE_SUCCESS:
                    MsgToast.toast(ForgetPwdActivity.this,"修改成功！","s");
                    finish();
                    break;
                case HANDLER_MASSAGE_UPDATE_CODE_UI:
                    // Example: mShowTime "59" shows "(59)" before the send-code label; "0"
                    // restores the plain label and re-enables sending.
                    if (mShowTime.length() > 0 && mShowTime.equals("0")){
                        mrlSendCode.setEnabled(true);
                        mtvSendButton.setText(getString(R.string.button_send_code));
                    }else {
                        String showStr = "(" + mShowTime + ")" + getString(R.string.button_send_code);
                        mtvSendButton.setText(showStr);
                    }
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    //网络错误，稍后重试
                    MsgToast.toast(ForgetPwdActivity.this,getString(R.string.http_connection_error),"s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    // Reply code "2" ends up here: a LoginActivity is started with extra mark=1,
                    // and this screen is not finished.
                    MsgToast.toast(ForgetPwdActivity.this,"登录超时，请重新登录","s");
                    Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
            }
        }
    };

    /*================================================ 获取验证码倒计时 ===============================================*/
    class MyTimerThread implements Runnable{
        @Override
        public void run() {
            // Sixty ticks from 59 down to 0, one per second; an interrupt only cuts that one sleep
            // short, and the loop goes on.
            for (int time = 59; time >= 0; time--){
                mShowTime = time + "";
                Message msg = new Message();
                msg.what = HANDLER_MASSAGE_UPDATE_CODE_UI;
                mForgetHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /*=============================================================================================================*/
    //请求服务端发送短信
    private void sendTelephoneMsg(){
        // Only the phone number is posted; the user types the received code, and forgetPassWord
        // sends it later.
        RequestBody body = new FormBody.Builder()
                .add("sjhm", mTelephone)
                .build();

        Request request = new Request.Builder().url(Constant.sendCodeUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接失败
                Message msg = mForgetHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mForgetHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is used, so the body is closed first; a failure or a
                // non-200 status shows the network-error toast, while a 200 shows nothing because
                // the countdown already gives feedback.
                response.close();
                if (response.code() != 200){
                    Message msg = mForgetHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mForgetHandler.sendMessage(msg);
                }
            }
        });
    }
    //忘记密码
    private void forgetPassWord(){
        // Shows a progress indicator that the handler closes when the next message arrives.
        showPro(ForgetPwdActivity.this);

        String md5Pwd = "";
        try {
            // MD5 digest of the new password; on an encoding error it stays empty and the request
            // is still sent.
            md5Pwd = MD5.getMD5ForUTF8(mNewPwd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String md5Str = "";
        // The same millisecond timestamp goes into both the signed map and the form, so both carry
        // identical values.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The map holds exactly the form fields except appkey and sign, and is signed together
        // with the token prefix built below.
        Map<String,String> map = new HashMap<>();
        map.put("xdlmm",md5Pwd);
        map.put("dlzh",mAccount);
        map.put("dxyzm",mCode);
        map.put("sjhm",mTelephone);
        map.put("pwd_mw",mNewPwd);
        map.put("xmm",mNewPwd);
        map.put("timestamp",timeStr);
        try {
            String tokenStr = "token="+Global.global_token+"&";
            md5Str = SignToken.createSign(map,true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("xdlmm",md5Pwd)
                .add("dlzh",mAccount)
                .add("dxyzm",mCode)
                .add("sjhm",mTelephone)
                .add("xmm",mNewPwd)
                .add("pwd_mw",mNewPwd)
                .add("appkey",Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign",md5Str)
                .build();

        Request request = new Request.Builder().url(Constant.forgetPwdUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接失败
                Message msg = mForgetHandler.obtainMessage();
                // A connection failure here shows the generic failure toast, unlike the send-code
                // request, which shows the network-error toast.
                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mForgetHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mForgetHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mForgetHandler.sendMessage(msg);
                    }else {
                        // A missing "code" or "message" key, or a body that cannot be read, throws
                        // and is caught below as a generic failure.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null){
                            String result = json.get("code").getAsString();
                            // "1" finishes the screen with a success toast, "2" goes to login, and
                            // any other value shows the server's message.
                            if ("1".equals(result)){//成功
                                Message msg = mForgetHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                                mForgetHandler.sendMessage(msg);
                            }else if ("2".equals(result)){
                                Message msg = mForgetHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mForgetHandler.sendMessage(msg);
                            }else {//失败
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mForgetHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                msg.arg1 = 2333;
                                mForgetHandler.sendMessage(msg);
                            }
                        }
                    }
                }catch (Exception e){
                    Message msg = mForgetHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                    mForgetHandler.sendMessage(msg);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the screen directly and consumes the key event.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
