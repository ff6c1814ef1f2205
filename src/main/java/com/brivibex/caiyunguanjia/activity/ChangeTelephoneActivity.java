/*
 * Runs a screen where the user replaces their phone number with a new one confirmed by an SMS
 * code. The send-code button checks the new number, starts a 60-step countdown thread and posts
 * the number to the code endpoint. The commit button checks the fields and posts a signed form to
 * the change endpoint. Network callbacks and the countdown run off the main thread and only post
 * message codes to mChangeTelHandler, which does all UI work. mNewTelePhone, mShowTime and
 * mErrorMsg are written on those threads and read in the handler.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ChangeTelephoneActivity extends BaseActivity {

    /**
     * These are `what` codes for messages sent to mChangeTelHandler by the network callbacks and
     * the countdown thread, and its switch dispatches on them.
     */
    private final static int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;
    private final static int HANDLER_MASSAGE_CHANGE_LOSE = 2;
    private final static int HANDLER_MASSAGE_UPDATE_CODE_UI = 3;
    private final static int HANDLER_MESSAGE_HTTP_ERROR = 99;
    private final static int HANDLER_MASSAGE_TIMEOUT = 88;

    private String mPeopleId = Global.global_id;

    //定义控件
    private LinearLayout mllAll;
    private RelativeLayout mrlBack, mrlSendCode;
    private TextView mtvCommit, mtvSendCode;
    private EditText metTelephone, metCode, metNewTelephone;

    //定义变量
    private String mOldTelePhone = "", mCode = "", mNewTelePhone = "", mOldTelePhoneShow, mShowTime = "";
    /**
     * Holds the server's "message" text from a rejected change. It is set before a CHANGE_LOSE
     * message with arg1 2333 is sent, so the handler finds it filled.
     */
    private String mErrorMsg = "";

    //计时器线程
    private Thread mTimerThread;

    //定义JsonObject
    private JsonObject mJsonObjectChangeTelephone;

    //声明okhttp
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_telephone);
        initViews();
        onClick();
    }

    //定义Handler
    private Handler mChangeTelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_CHANGE_SUCCESS:
                    // On success the new number is stored globally and returned to the caller
                    // under "phone" with result code 1 before the screen closes.
                    Global.global_telephone = mNewTelePhone;
                    MsgToast.toast(ChangeTelephoneActivity.this, "修改成功！", "s");
                    Intent intent1 = new Intent();
                    intent1.putExtra("phone", mNewTelePhone);
                    setResult(1, intent1);
                    finish();
                    break;
                case HANDLER_MASSAGE_CHANGE_LOSE:
                    // arg1 2333 means mErrorMsg holds a server message. Without it, the failure
                    // came from a network error or an unparsable body, and a generic text is
                    // shown.
                    if (msg.arg1 == 2333){
                        MsgToast.toast(ChangeTelephoneActivity.this, mErrorMsg, "s");
                    }else {
                        MsgToast.toast(ChangeTelephoneActivity.this, "修改失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_UPDATE_CODE_UI:
                    // Only the final tick "0" re-enables the button. Any other tick, such as "42",
                    // shows "(42)" followed by the send-code label.
                    if (mShowTime.length() > 0 && mShowTime.equals("0")) {
                        mrlSendCode.setEnabled(true);
                        mtvSendCode.setText(getString(R.string.button_send_code));
                    } else {
                        String showStr = "(" + mShowTime + ")" + getString(R.string.button_send_code);
                        mtvSendCode.setText(showStr);
                    }
                    break;

                // Server code "2" sends the user to LoginActivity with mark 1. This activity is
                // not finished, so it stays under the login screen.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ChangeTelephoneActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(ChangeTelephoneActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ChangeTelephoneActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    //初始化控件
    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.change_telephone_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvSendCode = (TextView) findViewById(R.id.change_telephone_tv_send_code);
        mrlSendCode = (RelativeLayout) findViewById(R.id.change_telephone_rl_new_send_code);
        metTelephone = (EditText) findViewById(R.id.change_telephone_et_telephone);
        metCode = (EditText) findViewById(R.id.change_telephone_et_code);
        metNewTelephone = (EditText) findViewById(R.id.change_telephone_et_new_telephone);
        mtvCommit = (TextView) findViewById(R.id.change_telephone_btn_commit);

        // The field is first filled from Global, and the "yddh" extra overrides it when present.
        // mOldTelePhoneShow also chooses which validation branch commit uses.
        metTelephone.setText(Global.global_telephone);

        mOldTelePhoneShow = this.getIntent().getStringExtra("yddh");
        if (mOldTelePhoneShow != null) {
            metTelephone.setText(mOldTelePhoneShow);
        }
    }

    //按钮点击事件
    private void onClick() {
        // Tapping the background hides the soft keyboard.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mrlSendCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The code request goes out only for a non-empty new number that passes
                // strVerify("tel"). The button is then disabled, and only the countdown reaching
                // "0" enables it again; a failed send does not.
                mNewTelePhone = metNewTelephone.getText().toString();
                if (mNewTelePhone != null && mNewTelePhone.length() > 0) {
                    if (StringVerifyUtil.strVerify("tel", mNewTelePhone)) {
                        mrlSendCode.setEnabled(false);
                        //开启一个新的线程来跑计时器
                        mTimerThread = new Thread(new MyTimerThread());
                        mTimerThread.start();
                        //发送手机验证码
                        sendTelephoneMsg();
                    } else {
                        MsgToast.toast(ChangeTelephoneActivity.this, "请输入正确格式新手机号码", "s");
                    }
                } else {
                    MsgToast.toast(ChangeTelephoneActivity.this, "请输入新手机号码", "s");
                }
            }
        });
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mOldTelePhone = metTelephone.getText().toString();
                mCode = metCode.getText().toString();
                mNewTelePhone = metNewTelephone.getText().toString();
                // When the "yddh" extra was given, the old number must be non-empty and pass the
                // "tel" check before the same new-number and code checks run. Without the extra,
                // the old number is not checked at all. In both branches the old number only gates
                // the request, because changeTelephoneNumber does not send it.
                if (mOldTelePhoneShow != null && mOldTelePhoneShow.length() > 0) {
                    if (mOldTelePhone != null && mOldTelePhone.length() > 0) {
                        if (StringVerifyUtil.strVerify("tel", mOldTelePhone)) {
                            if (mNewTelePhone != null && mNewTelePhone.length() > 0) {
                                if (StringVerifyUtil.strVerify("tel", mNewTelePhone)) {
                                    if (mCode != null && mCode.length() > 0) {
                                        // The progress dialog opened here is closed by closePro in
                                        // the handler when the response message arrives.
                                        showPro(ChangeTelephoneActivity.this);
                                        //执行修改手机号验证方法
                                        changeTelephoneNumber();
                                    } else {
                                        MsgToast.toast(ChangeTelephoneActivity.this, "请输入验证码", "s");
                                    }
                                } else {
                                    MsgToast.toast(ChangeTelephoneActivity.this, "请输入正确格式新手机号", "s");
                                }
                            } else {
                                MsgToast.toast(ChangeTelephoneActivity.this, "请输入新手机号码", "s");
                            }
                        } else {
                            MsgToast.toast(ChangeTelephoneActivity.this, "请输入正确格式原手机号", "s");
                        }
                    } else {
                        MsgToast.toast(ChangeTelephoneActivity.this, "请输入原手机号码", "s");
                    }
                } else {
                    if (mNewTelePhone != null && mNewTelePhone.length() > 0) {
                        if (StringVerifyUtil.strVerify("tel", mNewTelePhone)) {
                            if (mCode != null && mCode.length() > 0) {
                                showPro(ChangeTelephoneActivity.this);
                                //执行修改手机号验证方法
                                changeTelephoneNumber();
                            } else {
                                MsgToast.toast(ChangeTelephoneActivity.this, "请输入验证码", "s");
                            }
                        } else {
                            MsgToast.toast(ChangeTelephoneActivity.this, "请输入正确格式新手机号", "s");
                        }
                    } else {
                        MsgToast.toast(ChangeTelephoneActivity.this, "请输入新手机号码", "s");
                    }
                }
            }
        });
    }

    //执行修改手机号验证方法
    private void changeTelephoneNumber() {

        // If createSign throws, md5Str keeps its initial value and the request is still sent with
        // it as "sign".
        String md5Str = "";

        // The same millisecond timestamp goes into both the signed map and the form, so both carry
        // identical values.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        String newAesTel = mNewTelePhone;

        // The map is the signature input. The token enters the signature only through the
        // "token=...&" prefix and is never sent in the form. appkey is sent but is not in the map,
        // so it is not covered by the sign.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);    //代理机构代码（经销商代码）
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dlzh", Global.global_user_account);    //用户账户
        map.put("dxyzm", mCode);//短信验证码
        map.put("xsjhm", newAesTel);//新手机号码
        map.put("timestamp", timeStr);    //当前时间戳  毫秒
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Every signed key must carry the same value here as in the map. Otherwise the sign
        // computed from the map would not match the fields actually posted.
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)    //代理机构代码（经销商代码）
                .add("dljguuid", Global.global_dljguuid)
                .add("dlzh", Global.global_user_account)    //用户账户
                .add("dxyzm", mCode)//短信验证码
                .add("xsjhm", newAesTel)//新手机号码
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)    //当前时间戳  毫秒
                .add("sign", md5Str)    //签名
                .build();

        Request request = new Request.Builder()
                .url(Constant.changeTelephoneUrl)
                .post(body)
                .build();

        final Call call = mOkHttpClient.newCall(request);

        // OkHttp runs these callbacks on its own worker thread, so they touch no views and only
        // post message codes.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangeTelHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mChangeTelHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 status closes the unread body and reports a connection error instead
                // of a failed change.
                if (response.code() != 200) {
                    response.body().close();
                    Message msg = mChangeTelHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mChangeTelHandler.sendMessage(msg);
                } else {
                    // string() reads the whole body and closes it. A null parse result falls
                    // through to the generic failure branch.
                    mJsonObjectChangeTelephone = Util.getGsonObject(response.body().string());
                    if (mJsonObjectChangeTelephone != null) {
                        // "1" means success and "2" means the login expired. Any other code is
                        // treated as a rejection whose reason is in "message".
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
                            msg.arg1 = 2333;
                            mChangeTelHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mChangeTelHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                        mChangeTelHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    //发送手机验证码
    private void sendTelephoneMsg() {
        // The code request carries only the new number, with no timestamp or signature.
        RequestBody body = new FormBody.Builder()
                .add("sjhm", mNewTelePhone)    //手机号码
                .build();

        Request request = new Request.Builder()
                .url(Constant.sendCodeUrl)
                .post(body)
                .build();

        final Call call = mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangeTelHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mChangeTelHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed at once because its content is never read. Only a non-200
                // status is reported; a 200 gives no feedback beyond the running countdown.
                response.body().close();
                if (response.code() != 200) {
                    Message msg = mChangeTelHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                    mChangeTelHandler.sendMessage(msg);
                }
            }
        });
    }

    //定义计时器
    class MyTimerThread implements Runnable {

        @Override
        public void run() {
            // The loop posts 60 updates, from 59 down to 0, one second apart. An interrupt during
            // sleep ends the thread early through the return.
            for (int time = 59; time >= 0; time--) {
                mShowTime = "" + time;
                Message msg = new Message();
                msg.what = HANDLER_MASSAGE_UPDATE_CODE_UI;
                mChangeTelHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

    }

    //按下返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen. Other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Interrupting makes the timer's sleep throw so its run returns. Removing queued countdown
        // messages stops ticks from reaching the views after destroy. Network result messages are
        // not removed here.
        if (mTimerThread != null) {
            mTimerThread.interrupt();
        }
        mChangeTelHandler.removeMessages(HANDLER_MASSAGE_UPDATE_CODE_UI);
        super.onDestroy();
    }
}
