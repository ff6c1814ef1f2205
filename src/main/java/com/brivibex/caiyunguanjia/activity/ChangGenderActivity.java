/*
 * Lets the user pick a gender and submit it, with the name passed in, to the user-info endpoint.
 * Tapping male or female sets mGender, then calls changeGender, which shows the spinner, signs the
 * form fields with the session token and posts them asynchronously. The OkHttp callback runs off
 * the UI thread, so it only sends a message code to mChangGenderHandler. The handler closes the
 * spinner and shows the outcome on the UI thread. The callback sets mJsonObjectChangeName and
 * mErrorMsg before sending its message, which is what lets the handler read them.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ChangGenderActivity extends BaseActivity {

    // 成功
    private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 1;
    // 失败
    private static final int HANDLER_MESSAGE_CHANGE_LOSE = 2;
    // 超时
    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    // 暂无网络
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    /**
     * Result code passed to setResult on success, together with the xb extra that carries the
     * chosen gender.
     */
    private static final int RESULTTEXT = 33;
    private static final int RESULTTEXTVIEW = 44;

    // 判断 性别 按钮
    private LinearLayout mllMale, mllFemale;

    // 左上角的返回
    private RelativeLayout mrlBack;

    // 传递过来的姓名
    private String mNewName = "";
    // 最终要修改的性别
    private String mGender = "";
    // 手机号码
    private String mTel = "";
    // 邮箱
    private String mEmail = "";
    // json解析
    private JsonObject mJsonObjectChangeName;
    // 或取错误信息
    private String mErrorMsg = "";
    /**
     * Requests here go through this activity's own client rather than the shared
     * Global.mOkHttpClient that BaseActivity uses.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();


    /**
     * The handler is created while the activity is being built on the main thread, so it uses that
     * thread's looper, and every outcome is shown there.
     */
    private Handler mChangGenderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is closed for every message code, so any outcome (success, failure,
            // timeout or network error) ends the wait.
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_CHANGE_SUCCESS:
                    // 成功
                    // 在这里也要带回去性别
                    Intent intentEmail = new Intent(ChangGenderActivity.this, PersonalActivity.class);
                    // xb carries the literal chosen value, "男" or "女", not the numeric xbdm code
                    // sent to the server.
                    intentEmail.putExtra("xb", mGender);
                    setResult(RESULTTEXT, intentEmail);
                    MsgToast.toast(ChangGenderActivity.this, "修改成功！", "s");
                    finish();
                    break;
                case HANDLER_MESSAGE_CHANGE_LOSE:
                    // 失败
                    // 2333 就用来服务器返回了错误信息
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChangGenderActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChangGenderActivity.this, "修改失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    // 超时
                    MsgToast.toast(ChangGenderActivity.this, "登录超时，请重新登录", "s");
                    // On code "2" the login screen opens with mark set to 1, and this screen stays
                    // open underneath.
                    Intent intent = new Intent(ChangGenderActivity.this, LoginActivity.class);
                    intent.putExtra("mark",1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    // 暂无服务器
                    MsgToast.toast(ChangGenderActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_gender);
        initView();
        onClick();
    }

    private void initView() {
        mllMale = (LinearLayout) findViewById(R.id.change_gender_male);
        mllFemale = (LinearLayout) findViewById(R.id.change_gender_female);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        // 姓名 手机号码
        mNewName = getIntent().getStringExtra("name");
        mTel = getIntent().getStringExtra("tel");
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mllMale.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 男性
                mGender = "男";
                changeGender();
            }
        });
        mllFemale.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 女性
                mGender = "女";
                changeGender();
            }
        });
    }

    // 修改性别
    private void changeGender() {

        // The spinner is shown before the request and is closed only by the handler, once a
        // message comes back.
        showPro(this);

        String sign = "";
        long tsLong = System.currentTimeMillis();
        String ts = String.valueOf(tsLong);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("name", mNewName);
        // Any value other than "男" maps to "1"; for example, "女" gives xbdm "1" and "男" gives "0".
        map.put("xbdm", mGender.equals("男") ? "0" : "1");
        map.put("dzyx", mEmail);
        map.put("timestamp", ts);
        try {
            // The token is part of the signature input only; the body sends appkey, timestamp and
            // sign but no token field.
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The body must repeat the map's values and the same ts, or the sign will not match what
        // the server computes.
        RequestBody requestBody = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("name", mNewName)
                .add("xbdm", mGender.equals("男") ? "0" : "1")
                .add("dzyx", mEmail)
                .add("appkey", Global.global_appkey)
                .add("timestamp", ts)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.editUserInfo).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangGenderHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                mChangGenderHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status is reported as the same network error as onFailure, with no
                    // body read.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mChangGenderHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangGenderHandler.sendMessage(msg);
                    } else {
                        mJsonObjectChangeName = Util.getGsonObject(response.body().string());
                        if (mJsonObjectChangeName != null) {
                            // A code of "1" means success and "2" means an expired login; any
                            // other code is treated as a failure carrying the server's message.
                            String result = mJsonObjectChangeName.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChangGenderHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
                                mChangGenderHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChangGenderHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mChangGenderHandler.sendMessage(msg);
                            } else {
                                // mErrorMsg is written before the message is sent, so the handler
                                // already sees the new text when it checks arg1 2333.
                                mErrorMsg = mJsonObjectChangeName.get("message").getAsString();
                                Message msg = mChangGenderHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                                msg.arg1 = 2333;
                                mChangGenderHandler.sendMessage(msg);
                            }
                        } else {
                            // A body that does not parse to a JSON object is shown as the generic
                            // failure.
                            Message msg = mChangGenderHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                            mChangGenderHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, such as a missing code or message field, ends as the
                    // generic failure without arg1 2333, so the spinner still closes.
                    Message msg = mChangGenderHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                    mChangGenderHandler.sendMessage(msg);
                }
            }
        });
    }
}
