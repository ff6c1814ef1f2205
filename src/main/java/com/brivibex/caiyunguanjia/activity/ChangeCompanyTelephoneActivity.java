/*
 * Lets the user replace a company's mobile number: the old number is prefilled from the launching
 * intent, a verification code is requested for the new number, and a signed form post submits the
 * change. Click handlers check the input and start OkHttp calls whose callbacks run on background
 * threads. Those callbacks only post message codes to mChangeTelHandler, which runs on the main
 * thread, closes the progress dialog and updates the UI. A worker thread counts down from 59 to 0,
 * writing mShowTime and posting a tick each second, so the send-code button comes back when the
 * count reaches zero. Server error text reaches the handler through mErrorMsg, which is set before
 * the failure message is posted.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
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
 * 修改电话号码
 *
 */
public class ChangeCompanyTelephoneActivity extends BaseActivity {

    private LinearLayout mllAll;
    private RelativeLayout mrlBack;
    private EditText metTelephone;//旧手机号码
    private EditText metCode;//验证码
    private EditText metNewTelephone;//新手机号码
    private TextView mtvSendCode;//发送验证码
    private RelativeLayout mrlSendCode;//发送验证码按钮
    private TextView mtvCommit;//提交

    /**
     * Message codes shared by the network callbacks, the countdown thread and mChangeTelHandler;
     * HANDLER_MASSAGE_UPDATE_CODE_UI is the only one for which the handler leaves the progress
     * dialog open.
     */
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;//登录超时
    private static final int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;//更改成功
    private static final int HANDLER_MASSAGE_CHANGE_LOSE = 2;//更改失败
    private static final int HANDLER_MASSAGE_UPDATE_CODE_UI = 3;//更新显示时间
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;//Http连接错误

    private String mPeopleId = Global.global_id;
    private String mOldTelePhone = "";//原电话号码
    private String mCode = "";//验证码
    private String mNewTelePhone = "";//新电话号码
    /**
     * Written by the countdown thread and read by the handler on the main thread; the value "0"
     * marks the end of the countdown.
     */
    private String mShowTime = "";//倒计时时间
    /**
     * Filled on the OkHttp thread just before a failure message with arg1 2333 is posted; the
     * handler shows it only for that marker.
     */
    private String mErrorMsg = "";//错误信息
    private JsonObject mJsonObjectChangeTelephone;
    //公司信息
    private String mGSMC = "";//公司名称
    private String mGSSH = "";//公司税号
    private String mYDDH = "";//移动电话
    private String mEmail = "";//邮件
    private String mQYTX = "";//企业logo


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_telephone);
        initViews();
        onClick();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.change_telephone_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvSendCode = (TextView) findViewById(R.id.change_telephone_tv_send_code);
        mrlSendCode = (RelativeLayout) findViewById(R.id.change_telephone_rl_new_send_code);
        metTelephone = (EditText) findViewById(R.id.change_telephone_et_telephone);
        metCode = (EditText) findViewById(R.id.change_telephone_et_code);
        metNewTelephone = (EditText) findViewById(R.id.change_telephone_et_new_telephone);
        mtvCommit = (TextView) findViewById(R.id.change_telephone_btn_commit);
        mGSSH = getIntent().getStringExtra("nsrsbh");
        mGSMC = getIntent().getStringExtra("name");
        mQYTX = getIntent().getStringExtra("logo");
        mYDDH = getIntent().getStringExtra("tel");
        // The old-number field is filled only when the "tel" extra is present; otherwise it keeps
        // whatever the layout gives it.
        if (mYDDH != null) {
            metTelephone.setText(mYDDH);
        }

    }

    /**
     * 设置监听事件
     */
    private void onClick() {
        //全屏监听事件
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        //返回按钮
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        //发送验证码点击事件
        mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                mNewTelePhone = metNewTelephone.getText().toString();
                if (mNewTelePhone != null && mNewTelePhone.length() > 0) {
                    if (isMobileNO(mNewTelePhone)) {
                        // The button is disabled before the countdown starts, so a second tap
                        // cannot start another timer; the handler enables it again when the count
                        // reaches "0".
                        mrlSendCode.setEnabled(false);
                        new Thread(new MyTimerThread()).start();
                        // The code request runs alongside the countdown: if it fails, a toast
                        // appears but the countdown keeps running.
                        sendTelephoneMsg();
                    } else {
                        MsgToast.toast(ChangeCompanyTelephoneActivity.this, "手机号码格式不正确", "s");
                    }

                } else {
                    MsgToast.toast(ChangeCompanyTelephoneActivity.this, "请输入新手机号码", "s");
                }
            }
        });

        //提交按钮
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mOldTelePhone = metTelephone.getText().toString();
                mCode = metCode.getText().toString();
                mNewTelePhone = metNewTelephone.getText().toString();
                // Fields are checked in the order old number, new number, code, and the first
                // empty one gives its toast; only emptiness is checked here, and the new number's
                // format is checked only when a code is sent.
                if (mOldTelePhone != null && mOldTelePhone.length() > 0) {
                    if (mNewTelePhone != null && mNewTelePhone.length() > 0) {
                        if (mCode != null && mCode.length() > 0) {
                            //请求接口
                            showPro(ChangeCompanyTelephoneActivity.this);
                            changeTelephoneNumber();
                        } else {
                            MsgToast.toast(ChangeCompanyTelephoneActivity.this, "请输入验证码", "s");
                        }
                    } else {
                        MsgToast.toast(ChangeCompanyTelephoneActivity.this, "请输入新手机号码", "s");
                    }
                } else {
                    MsgToast.toast(ChangeCompanyTelephoneActivity.this, "请输入原手机号码", "s");
                }

            }
        });
    }

    /**
     * 电话号码检测
     */
    public static boolean isMobileNO(String mobiles) {
        // String.matches needs the whole input to match: "13812345678" (11 digits, second digit 3)
        // passes, "12812345678" fails on the second digit, and a 12-digit string fails on length.
        String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    private OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 提交修改
     */
    private void changeTelephoneNumber() {
        // If encoding fails, md5Str stays "" and the request is still sent with an empty sign.
        String md5Str = "";
        // One timestamp string goes into both the signing map and the form body, so the signed
        // value and the sent value are the same.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The map holds the same field values as the form below, except appkey and sign; the sign
        // is computed from this map together with the token prefix.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("gsmc", mGSMC);
        map.put("gssh", mGSSH);
        // The new number is encrypted before it is sent; the SMS code and the other fields are
        // sent as plain text.
        map.put("yddh", Util.aesEncrypt(mNewTelePhone));
        map.put("dxyzm", mCode);//短信验证码
        map.put("dzyx", mEmail);
        map.put("qytx", mQYTX);
        map.put("timestamp", timeStr);
        try {
            // The token is used only as input to the signature and is never sent as a form field.
            String tokenStr = "token="+ Global.global_token+"&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder().add("dljgbm", Global.global_dljgbm).add("gsmc", mGSMC).add("gssh", mGSSH).add("yddh", Util.aesEncrypt(mNewTelePhone)).add("dxyzm", mCode).add("dzyx", mEmail).add("qytx", mQYTX).add("appkey", Global.global_appkey).add("timestamp", timeStr).add("sign", md5Str).build();
        Request request = new Request.Builder().url(Constant.changeInfo).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so they report only by posting to
        // mChangeTelHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows the generic "change failed" toast, not the
                // connection-error toast.
                Message msg = mChangeTelHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mChangeTelHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-200 status the body is closed without being read; on 200, string()
                // reads the whole body.
                if (response.code() != 200) {
                    response.body().close();
                    Message msg = mChangeTelHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mChangeTelHandler.sendMessage(msg);
                } else {
                    String content = response.body().string();
                    mJsonObjectChangeTelephone = Util.getGsonObject(content);
                    if (mJsonObjectChangeTelephone != null) {
                        // A code of "1" means success and "2" sends the user back to login; any
                        // other code shows the server's "message" text.
                        String result = mJsonObjectChangeTelephone.get("code").getAsString();
                        if ("1".equals(result)) {
                            Message msg = mChangeTelHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                            mChangeTelHandler.sendMessage(msg);
                        } else if ("2".equals(result)) {
                            Message msg = mChangeTelHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_TIMEOUT;
                            mChangeTelHandler.sendMessage(msg);
                        } else {
                            mErrorMsg = mJsonObjectChangeTelephone.get("message").getAsString();
                            Message msg = mChangeTelHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                            // arg1 2333 tells the handler to show mErrorMsg; every other failure
                            // message leaves arg1 at 0 and gets the generic text.
                            msg.arg1 = 2333;
                            mChangeTelHandler.sendMessage(msg);
                        }
                    } else {
                        // The reply body could not be parsed into a JSON object, so a generic
                        // failure is reported.
                        Message msg = mChangeTelHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                        mChangeTelHandler.sendMessage(msg);
                    }
                }
            }

        });
    }

    /**
     * 发送验证码
     */
    private void sendTelephoneMsg() {

        // Only the new number is posted here, as plain text under "sjhm", with no timestamp or
        // sign.
        RequestBody body = new FormBody.Builder().add("sjhm", mNewTelePhone).build();
        Request request = new Request.Builder().url(Constant.sendCodeUrl).post(body).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangeTelHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mChangeTelHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only failures are reported; on success nothing is posted and the user just waits
                // for the SMS.
                if (response.code() != 200) {
                    Message msg = mChangeTelHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mChangeTelHandler.sendMessage(msg);
                }
                response.body().close();
            }

        });
    }

    /**
     * 修改电话号码处理抽象
     */
    private Handler mChangeTelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Countdown ticks skip closePro, so the once-a-second updates cannot dismiss the
            // dialog of a commit still in progress.
            if (msg.what != HANDLER_MASSAGE_UPDATE_CODE_UI) closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_CHANGE_SUCCESS:
                    Global.global_telephone = mNewTelePhone;
                    MsgToast.toast(ChangeCompanyTelephoneActivity.this, "修改成功！", "s");
                    finish();
                    break;
                case HANDLER_MASSAGE_CHANGE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChangeCompanyTelephoneActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChangeCompanyTelephoneActivity.this, "修改失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ChangeCompanyTelephoneActivity.this, "登录超时，请重新登录", "s");
                    // The login screen is started with mark=1, and this activity stays open
                    // underneath it.
                    Intent i = new Intent(ChangeCompanyTelephoneActivity.this, LoginActivity.class);
                    i.putExtra("mark", 1);
                    startActivity(i);
                    break;
                case HANDLER_MASSAGE_UPDATE_CODE_UI:
                    // Tick 59 shows "(59)" plus the button label, and so on down; at "0" the plain
                    // label comes back and the button works again.
                    if (mShowTime.length() > 0 && mShowTime.equals("0")) {
                        mrlSendCode.setEnabled(true);
                        mtvSendCode.setText(getString(R.string.button_send_code));
                    } else {
                        String showStr = "(" + mShowTime + ")" + getString(R.string.button_send_code);
                        mtvSendCode.setText(showStr);
                    }
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ChangeCompanyTelephoneActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    /**
     * 按钮点击处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key finishes this screen straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 验证码时间
     */
    class MyTimerThread implements Runnable {
        @Override
        public void run() {
            for (int i = 59; i >= 0; i--) {
                // The handler reads the field when it handles the message, not when it is posted,
                // so a late tick shows the newest value.
                mShowTime = i + "";
                Message msg = new Message();
                msg.what = HANDLER_MASSAGE_UPDATE_CODE_UI;
                mChangeTelHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
