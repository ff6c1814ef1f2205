/*
 * Lets the user replace the company's "yyzz" value and submits it to Constant.changeInfo as a
 * signed form POST. The other company fields come from the launching Intent and the local
 * database. It follows the same path as the "gssh" screen: the click reads the input, changeName
 * enqueues the request, and the callback reports through mChangeNameHandler, which closes the
 * progress indicator and toasts. On success it returns the new value as "yyzzbh" with result code
 * 110 and finishes. Differences are in which field is edited, the absence of a format check, and
 * that Global is not updated.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The typed text travels as "yyzz", while "gssh" is taken from the "nsrsbh" Intent extra
 * unchanged.
 */
public class ChangeCompanyCodeTwoActivity extends BaseActivity {

    private TextView mtvCommit;
    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private TextView mtvShowName;
    private EditText metNewName;

    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private JsonObject mJsonObjectChangeName;
    /**
     * Holds the trimmed input from the last commit, which is used both in the request and in the
     * success result.
     */
    private String mChangeCode = "";
    /**
     * Filled by the callback only for server-reported failures, which it flags with arg1 2333.
     */
    private String mErrorMsg = "";
    private String mBMDM = "";
    private String mGSMC = "";
    private String mGSSH = "";
    private String mYDDH = "";
    private String mEmail = "";
    private String mQYTX = "";
    /**
     * Starts as the "yyzzbh" extra and is only shown in the old-value view; the submitted value is
     * mChangeCode.
     */
    private String mYYZZBH = "";

    private String nsrsbh = "";

    /**
     * Message codes handled by mChangeNameHandler; they only need to differ from one another.
     */
    private static final int HANDLER_MESSAGE_CHANGE_SUCCESS=1;
    private static final int HANDLER_MESSAGE_CHANGE_LOSE=2;
    private static final int HANDLER_MESSAGE_HTTP_ERROR=99;
    private static final int HANDLER_MASSAGE_TIMEOUT=88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_company_yyzzbh);
        initViews();
        onClick();
        // Loads mBMDM before any commit is possible, so the request includes it.
        getDBCompanyInformation();
    }

    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.change_pwd_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvCommit = (TextView) findViewById(R.id.change_pwd_btn_commit);
        mtvShowName = (TextView) findViewById(R.id.setting_old_pwd);
        metNewName = (EditText) findViewById(R.id.change_name_et_name);
        nsrsbh = getIntent().getStringExtra("nsrsbh");
        mGSMC = getIntent().getStringExtra("name");
        mQYTX = getIntent().getStringExtra("logo");
        mYDDH = getIntent().getStringExtra("tel");
        // If the extra is missing, the value is null and the display view is left unchanged.
        mYYZZBH = getIntent().getStringExtra("yyzzbh");
        if(mYYZZBH != null) {
            mtvShowName.setText(mYYZZBH);
        }
    }

    private void onClick(){

        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
            }
        });

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘

                mChangeCode = metNewName.getText().toString().trim();

                // Only a check for non-empty trimmed text; no format rule is applied before
                // sending.
                if(mChangeCode.length() > 0){
                    showPro(ChangeCompanyCodeTwoActivity.this);
                    changeName();
                }
            }
        });

    }


    /**
     * Bound to the main Looper, so the OkHttp callback's messages are handled on the UI thread.
     */
    private Handler mChangeNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // closePro runs for every message, ending the indicator shown at commit time.
            closePro();

            switch (msg.what) {
                case HANDLER_MESSAGE_CHANGE_SUCCESS:

                    Intent intentNewName = new Intent(ChangeCompanyCodeTwoActivity.this, PersonalActivity.class);
                    // Only the result Intent carries the new value; Global is not changed here.
                    intentNewName.putExtra("yyzzbh", mChangeCode);
                    setResult(110, intentNewName);
                    MsgToast.toast(ChangeCompanyCodeTwoActivity.this, "修改成功！", "s");
                    finish();

                    break;

                case HANDLER_MESSAGE_CHANGE_LOSE:
                    // arg1 2333 means mErrorMsg holds the server's text; other failures leave arg1
                    // 0 and get the generic message.
                    if(msg.arg1 == 2333){
                        MsgToast.toast(ChangeCompanyCodeTwoActivity.this, mErrorMsg, "s");
                    }else {
                        MsgToast.toast(ChangeCompanyCodeTwoActivity.this, "修改失败！", "s");
                    }

                    break;

                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ChangeCompanyCodeTwoActivity.this, getString(R.string.http_connection_error), "s");
                    break;

                // Server code "2" opens LoginActivity with mark 1 and leaves this screen on the
                // stack.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ChangeCompanyCodeTwoActivity.this, "登录超时，请重新登录", "s");
                    Intent intent=new Intent(ChangeCompanyCodeTwoActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * The signing map and the form body carry the same values, except appkey and sign, which
     * appear only in the body. A field changed in one place must be changed in the other, or the
     * sign will not match what is sent.
     */
    private void changeName() {
        String md5Str = "";
        long time = System.currentTimeMillis();
        final String timeStr= String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();

        map.put("dljguuid",Global.global_dljguuid);
        map.put("gsmc",mGSMC);
        // "gssh" is the unchanged extra, which may be null if the caller did not supply it.
        map.put("gssh",nsrsbh);
        map.put("dzyx",mEmail);
        map.put("qytx",mQYTX);
        map.put("bmbm",mBMDM);
        map.put("dljgbm",Global.global_dljgbm);
        map.put("yyzz",mChangeCode);
        map.put("zydm",Global.global_zydm);
        map.put("timestamp", timeStr);
        Log.e("lala ",map.toString());
        try {
            String tokenStr = "token="+Global.global_token+"&";
            // On an encoding exception the sign stays "" and the POST still goes out.
            md5Str = SignToken.createSign(map,true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljguuid",Global.global_dljguuid)
                .add("gsmc",mGSMC)
                .add("gssh",nsrsbh)
                .add("dzyx",mEmail)
                .add("qytx",mQYTX)
                .add("bmbm",mBMDM)
                .add("dljgbm",Global.global_dljgbm)
                .add("yyzz",mChangeCode)
                .add("zydm",Global.global_zydm)
                .add("appkey",Global.global_appkey)
                .add("timestamp",timeStr)
                .add("sign",md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.changeInfo)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Asynchronous; the callbacks below run on an OkHttp worker thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mChangeNameHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                mChangeNameHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status shows the connection error; the response is closed because
                    // its body is not consumed.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mChangeNameHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangeNameHandler.sendMessage(msg);
                    } else {
                        mJsonObjectChangeName = Util.getGsonObject(response.body().string());
                        Log.e("lala ",mJsonObjectChangeName.toString());
                        // "1" means success, "2" means login timeout, and anything else shows the
                        // server's "message". A missing "code" or "message" throws and ends in the
                        // catch.
                        if (mJsonObjectChangeName != null) {
                            String result = mJsonObjectChangeName.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mChangeNameHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_CHANGE_SUCCESS;
                                mChangeNameHandler.sendMessage(msg);
                            } else if("2".equals(result)){
                                Message msg = mChangeNameHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mChangeNameHandler.sendMessage(msg);
                            }else{
                                mErrorMsg = mJsonObjectChangeName.get("message").getAsString();
                                Message msg = mChangeNameHandler.obtainMessage();
                                msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with no result set, so the caller sees a canceled result and no new value.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads only bmdm from base_user for Global.global_user_account. If several rows match, the
     * last one wins; if none match or the table is absent, mBMDM stays "".
     */
    private void getDBCompanyInformation(){

        DBManager db = new DBManager(this);
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            int count = cursor.getCount();
            if (count != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        db.dbHelpClose();
    }
}
