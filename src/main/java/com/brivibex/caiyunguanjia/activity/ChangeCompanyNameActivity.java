/*
 * Lets the user edit the company name and send it to the server. onCreate binds the views, fills
 * the field from the launching intent's "company_name" extra, reads "nsrsbh", "logo" and "tel",
 * and loads mBMDM and mYYZZ from the local database. The submit click trims the input, shows a
 * progress indicator and calls changeName, which posts a signed form asynchronously. The OkHttp
 * callback never touches views; it sends one message to mChangeNameHandler, which closes the
 * progress indicator and then either returns the new name to the caller or shows an error.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.brivibex.caiyunguanjia.db.DBManager;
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
 * 功能 修改企业名称界面
 */

public class ChangeCompanyNameActivity extends BaseActivity {

    private LinearLayout mllAll;
    private RelativeLayout mrlBack;
    private TextView mtvCommit;
    private EditText metNewName;
    private TextView mtvShowName;
    /**
     * Parsed reply of the latest request; written and read only inside the OkHttp callback.
     */
    private JsonObject mJsonObjectChangeName;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Message "what" codes sent from the network callback to mChangeNameHandler; the handler's
     * switch picks its branch by them, so each must stay distinct.
     */
    private static final int HANDLER_MESSAGE_CHANGE_SUCCESS = 0x001;
    private static final int HANDLER_MESSAGE_CHANGE_LOSE = 0x002;
    private static final int HANDLER_MASSAGE_TIMEOUT = 0x058;
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 0x063;
    /**
     * Starts as the intent's "company_name" extra, which may be null. Every submit overwrites it
     * with the trimmed field text, so changeName and the success branch both use the submitted
     * value.
     */
    private String mNewCompanyName = "";
    /**
     * Server "message" text, set on the network thread just before the message with arg1 2333 is
     * sent, and read by the handler on the main thread.
     */
    private String mErrorMsg = "";
    private String mShowName = "";
    private String mGSMC = "";
    private String mGSSH = "";
    private String mYDDH = "";
    private String mChangeEmail = "";
    private String mLogo = "";
    /**
     * Filled from the bmdm column of base_user in getDBCompanyInformation and sent as "bmbm";
     * stays "" when the table or the row is missing.
     */
    private String mBMDM = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_company_name);
        initViews();
        onClick();
        // Runs synchronously at the end of onCreate, so mBMDM and mYYZZ are loaded before the user
        // can press submit.
        getDBCompanyInformation();
    }


    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.change_pwd_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvCommit = (TextView) findViewById(R.id.change_pwd_btn_commit);
        metNewName = (EditText) findViewById(R.id.change_name_et_name);
        // getStringExtra returns null for any extra the caller did not put.
        mGSSH = getIntent().getStringExtra("nsrsbh");
        mLogo = getIntent().getStringExtra("logo");
        mYDDH = getIntent().getStringExtra("tel");
        mNewCompanyName = getIntent().getStringExtra("company_name");
        // The guard matters because the extra can be absent; the field then starts empty.
        if (mNewCompanyName!=null){
            metNewName.setText(mNewCompanyName);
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
                mNewCompanyName = metNewName.getText().toString().trim();
                // Empty or all-space input does nothing, with no request and no message. The
                // progress indicator is shown only when a request follows, because every handler
                // branch is what closes it.
                if (mNewCompanyName.length() > 0) {
                    showPro(ChangeCompanyNameActivity.this);
                    changeName();
                }
            }
        });
    }

    /**
     * 修改名字
     */
    private void changeName() {
        // Stays empty if signing throws, and the request is then sent with an empty sign.
        String md5Str = "";
        //时间缀
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        //map 用于md5的加密
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("gsmc", mNewCompanyName);
        map.put("gssh", mGSSH);
        map.put("dzyx", mChangeEmail);
        map.put("qytx", mLogo);
        map.put("bmbm", mBMDM);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("yyzz", mYYZZ);
        map.put("zydm", Global.global_zydm);
        map.put("timestamp", timeStr);
        try {
            // The token goes into createSign as a prefix string and is not sent as a form field.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //请求体
        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("gsmc", mNewCompanyName)
                .add("gssh", mGSSH)
                .add("dzyx", mChangeEmail)
                .add("qytx", mLogo)
                .add("bmbm", mBMDM)
                .add("dljgbm", Global.global_dljgbm)
                .add("yyzz", mYYZZ)
                .add("zydm", Global.global_zydm)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        //请求
        Request request = new Request.Builder()
                .url(Constant.changeInfo)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on an OkHttp worker thread, so the callbacks only post messages
        // and leave all view work to mChangeNameHandler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // IO failures, such as no connection or a timeout, end in the generic failure
                // toast.
                Message msg = mChangeNameHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                mChangeNameHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 is reported as a connection error. The response is
                    // closed here because its body is never read.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mChangeNameHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangeNameHandler.sendMessage(msg);
                    } else {
                        // string() reads the whole body and closes it.
                        mJsonObjectChangeName = Util.getGsonObject(response.body().string());
                        if (mJsonObjectChangeName != null) {
                            // For example, {"code":"1"} gives success, {"code":"2"} sends the user
                            // to login, and {"code":"0","message":"x"} shows "x". A reply without
                            // "code" throws here and the catch below turns it into the generic
                            // failure.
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
                                // arg1 2333 tells the handler to show mErrorMsg instead of the
                                // fixed failure text; an obtained message otherwise has arg1 0.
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
     * Built with the no-arg constructor during field setup on the main thread, so it binds to the
     * main Looper and handleMessage can update views.
     */
    private Handler mChangeNameHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress indicator that the submit click opened, whatever the outcome.
            closePro();
            switch (msg.what) {
                case HANDLER_MESSAGE_CHANGE_SUCCESS:

                    // The caller reads the "name" extra under result code 66 to refresh the
                    // company name it shows.
                    Intent intentName = new Intent(ChangeCompanyNameActivity.this, CompanyFileActivity.class);
                    intentName.putExtra("name", mNewCompanyName);
                    setResult(66, intentName);
                    MsgToast.toast(ChangeCompanyNameActivity.this, "修改成功！", "s");
                    finish();
                    break;
                case HANDLER_MESSAGE_CHANGE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChangeCompanyNameActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ChangeCompanyNameActivity.this, "修改失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ChangeCompanyNameActivity.this, "登录超时，请重新登录", "s");
                    // Opens login with "mark" 0x001 and leaves this screen on the back stack.
                    Intent intent = new Intent(ChangeCompanyNameActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 0x001);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ChangeCompanyNameActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
    /**
     * Filled from the yyzz column of company_information and sent as "yyzz". Like the other
     * fields, it is set up before onCreate runs, whatever its place in the class.
     */
    private String mYYZZ = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes directly and returns true, so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 数据库
     */
    private void getDBCompanyInformation() {
        //实例化数据库
        DBManager db = new DBManager(this);
        //如果存在表
        if (db.tableIsExist("base_user")) {
            //sql
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            // If several rows match, the loop keeps the last row's value. With no rows the field
            // keeps its default.
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }

        if (db.tableIsExist("company_information")) {
            //sql
            String findSql = "select * from company_information where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mYYZZ = cursor.getString(cursor.getColumnIndex("yyzz"));
                }
            }
            cursor.close();
        }
        // Called only after both cursors are closed.
        db.dbHelpClose();
    }

}
