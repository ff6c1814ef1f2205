/*
 * Lets the user change their personal name and send it to the server. onCreate binds the views and
 * shows the current name from the intent's "name" extra. The submit click trims the input, checks
 * it with StringVerifyUtil, shows a progress indicator and calls changeName, which posts a signed
 * form through OkHttp. The network callback sends one message to mChangeNameHandler on the main
 * thread. That handler closes the progress indicator and then either returns the new name under
 * result code 100 or shows an error or login prompt.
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 功能 修改姓名界面
 */

public class ChangeNameActivity extends BaseActivity {

    private LinearLayout mllAll;
    private RelativeLayout mrlBack;
    private TextView mtvCommit;
    private EditText metNewName;
    private TextView mtvName;
    private TextView mtvShowName;
    /**
     * Parsed reply of the latest request; used only inside the OkHttp callback.
     */
    private JsonObject mJsonObjectChangeName;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Message "what" codes that the network thread passes to mChangeNameHandler; each must stay
     * distinct for its switch.
     */
    private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 0x001;
    private static final int HANDLER_MESSAGE_CHANGE_LOSE = 0x002;
    private static final int HANDLER_MASSAGE_TIMEOUT = 0x058;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 0x063;
    /**
     * Replaced with the trimmed field text on each submit; sent as "name" and handed back to the
     * caller on success.
     */
    private String mNewName = "";
    /**
     * Written on the network thread before the arg1 2333 message is sent, and read on the main
     * thread.
     */
    private String mErrorMsg = "";
    private String mActivityName = "";
    private String mGender = "";
    private String mTel = "";
    private String mEmail = "";
    private String mShowName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        initViews();
        // initViews must run first because the listeners set up here refer to the bound views.
        onClick();
    }


    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.change_pwd_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvName = (TextView) findViewById(R.id.change_name_tv_name);
        mtvCommit = (TextView) findViewById(R.id.change_pwd_btn_commit);
        mtvShowName = (TextView) findViewById(R.id.setting_old_pwd);
        metNewName = (EditText) findViewById(R.id.change_name_et_name);
        // The current name is only displayed in mtvName; the edit field starts empty.
        mShowName = getIntent().getStringExtra("name");
        if (mShowName != null) {
            mtvName.setText(mShowName);
        }
    }

    private void onClick() {
        //键盘的隐藏
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        //返回键
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        //提交的点击事件
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //键盘隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                //获取输入框内的数据，去掉空格
                mNewName = metNewName.getText().toString().trim();
                // Empty or all-space input is ignored with no message.
                if (mNewName.length() > 0) {
                    // Input that fails the "name" check gets a toast and no request. The progress
                    // indicator is not shown, because only a handler message would close it.
                    if (StringVerifyUtil.strVerify("name", mNewName)) {
                        showPro(ChangeNameActivity.this);
                        changeName();
                    } else {
                        MsgToast.toast(ChangeNameActivity.this, "只能输入中文或字母", "s");
                    }
                }
            }
        });
    }

    /**
     * 修改名字
     */
    private void changeName() {
        // Left empty if signing throws; the request still goes out with that empty sign.
        String md5Str = "";
        //时间缀
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        //map 用于md5的加密
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("name", mNewName);
        map.put("xb", mGender);
        map.put("dzyx", mEmail);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("timestamp", timeStr);
        try {
            // The token is used only as the prefix for createSign and is not sent as a form field.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //请求体
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("name", mNewName)
                .add("xb", mGender)
                .add("dzyx", mEmail)
                .add("dljgbm", Global.global_dljgbm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        //请求
        Request request = new Request.Builder()
                .url(Constant.changeInformationUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so they only post messages to the handler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangeNameHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                mChangeNameHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status becomes the connection-error toast. The unread body is
                    // closed here.
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mChangeNameHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangeNameHandler.sendMessage(msg);
                    } else {
                        mJsonObjectChangeName = Util.getGsonObject(response.body().string());
                        if (mJsonObjectChangeName != null) {
                            // For example, "1" returns the name, "2" opens login, and "3" with
                            // message "x" shows "x". A missing "code" throws, and the catch turns
                            // it into the generic failure.
                            String result = mJsonObjectChangeName.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChangeNameHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
                                mChangeNameHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mChangeNameHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mChangeNameHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = mJsonObjectChangeName.get("message").getAsString();
                                Message msg = mChangeNameHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                                // arg1 2333 selects mErrorMsg over the fixed failure text;
                                // obtained messages default to arg1 0.
                                msg.arg1 = 2333;
                                mChangeNameHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mChangeNameHandler.obtainMessage();
                            msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                            mChangeNameHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mChangeNameHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                    mChangeNameHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The no-arg constructor binds the handler to the main Looper, because fields are set up on
     * the main thread.
     */
    private Handler mChangeNameHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every outcome first closes the progress indicator shown at submit.
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_CHANGE_SUCCESS:

                    // The caller reads the "name" extra under result code 100.
                    Intent intentNewName = new Intent(ChangeNameActivity.this, PersonalActivity.class);
                    intentNewName.putExtra("name", mNewName);
                    setResult(100, intentNewName);
                    MsgToast.toast(ChangeNameActivity.this, "修改成功！", "s");
                    finish();
                    break;
                case HANDLER_MESSAGE_CHANGE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChangeNameActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChangeNameActivity.this, "修改失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ChangeNameActivity.this, "登录超时，请重新登录", "s");
                    // Starts login with "mark" 0x001 and does not finish this screen.
                    Intent intent = new Intent(ChangeNameActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 0x001);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ChangeNameActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and returns true, which skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
