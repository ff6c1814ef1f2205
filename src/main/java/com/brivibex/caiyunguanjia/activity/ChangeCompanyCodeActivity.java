/*
 * Lets the user replace the company's "gssh" value and submits it, along with the other company
 * fields, to Constant.changeInfo as a signed form POST. On creation it reads values from the
 * launching Intent and from the local database into fields. The commit button checks the typed
 * code, shows a progress indicator and calls changeName. The OkHttp callback runs off the main
 * thread and only sends messages to mChangeNameHandler. The handler closes the indicator, shows a
 * toast and, on success, updates Global, returns the new code to the caller with result code 110,
 * and finishes.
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

public class ChangeCompanyCodeActivity extends BaseActivity {

    private TextView mtvCommit;
    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private TextView mtvShowName;
    private EditText metNewName;

    /**
     * One client per screen instance; every submit enqueues a new call on it.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private JsonObject mJsonObjectChangeName;
    /**
     * Set from the input on the main thread at commit time, then read by changeName for the
     * request and by the handler when reporting success.
     */
    private String mChangeCode = "";
    /**
     * Written by the network callback just before it sends a failure message with arg1 2333; the
     * handler reads it only in that case.
     */
    private String mErrorMsg = "";
    private String mBMDM = "";
    private String mGSMC = "";
    private String mGSSH = "";
    private String mYDDH = "";
    private String mEmail = "";
    private String mQYTX = "";
    private String mYYZZ = "";

    private String nsrsbh = "";

    /**
     * Message codes for mChangeNameHandler; the switch only needs them to be distinct.
     */
    private static final int HANDLER_MESSAGE_CHANGE_SUCCESS=1;
    private static final int HANDLER_MESSAGE_CHANGE_LOSE=2;
    private static final int HANDLER_MESSAGE_HTTP_ERROR=99;
    private static final int HANDLER_MASSAGE_TIMEOUT=88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_company_nsrsbh);
        // initViews must run before onClick because the listeners are attached to the views it
        // looks up.
        initViews();
        onClick();
        // Fills mBMDM and mYYZZ before any commit, so the request carries them.
        getDBCompanyInformation();
    }

    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.change_pwd_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvCommit = (TextView) findViewById(R.id.change_pwd_btn_commit);
        mtvShowName = (TextView) findViewById(R.id.setting_old_pwd);
        metNewName = (EditText) findViewById(R.id.change_name_et_name);
        // getStringExtra returns null for an absent extra, replacing the "" default. Only nsrsbh
        // is null-checked before display; the others go into the request as they are.
        nsrsbh = getIntent().getStringExtra("nsrsbh");
        mGSMC = getIntent().getStringExtra("name");
        mQYTX = getIntent().getStringExtra("logo");
        mYDDH = getIntent().getStringExtra("tel");
        if(nsrsbh != null) {
            mtvShowName.setText(nsrsbh);
        }
    }

    private void onClick(){

        // A tap on the root layout only dismisses the soft keyboard.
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

                // Trimmed, so input made only of spaces becomes empty and the click does nothing.
                mChangeCode = metNewName.getText().toString().trim();

                if(mChangeCode.length() > 0){

                    // If the "nsrsbh" rule in StringVerifyUtil rejects the text, a toast is shown
                    // and nothing is sent.
                    if(StringVerifyUtil.strVerify("nsrsbh", mChangeCode)) {
                        // The indicator is shown before the request starts; each case in the
                        // handler below is preceded by closePro.
                        showPro(ChangeCompanyCodeActivity.this);
                        changeName();
                    }else{
                        MsgToast.toast(ChangeCompanyCodeActivity.this, "请输入正确格式的纳税人识别号", "s");
                    }
                }
            }
        });

    }


    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * Looper and runs the UI work that the background callback cannot do.
     */
    private Handler mChangeNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so the progress indicator closes for every message,
            // including unknown codes.
            closePro();

            switch (msg.what) {
                case HANDLER_MESSAGE_CHANGE_SUCCESS:

                    // Global is updated so other screens read the new value. The caller receives
                    // it as the "nsrsbh" extra under result code 110.
                    Global.global_nsrsbh = mChangeCode;
                    Intent intentNewName = new Intent(ChangeCompanyCodeActivity.this, PersonalActivity.class);
                    intentNewName.putExtra("nsrsbh", mChangeCode);
                    setResult(110, intentNewName);
                    MsgToast.toast(ChangeCompanyCodeActivity.this, "修改成功！", "s");
                    finish();

                    break;

                case HANDLER_MESSAGE_CHANGE_LOSE:
                    // arg1 2333 marks a server-supplied message in mErrorMsg. Network failure,
                    // unparseable JSON or an exception leave arg1 at 0 and get the generic text.
                    if(msg.arg1 == 2333){
                        MsgToast.toast(ChangeCompanyCodeActivity.this, mErrorMsg, "s");
                    }else {
                        MsgToast.toast(ChangeCompanyCodeActivity.this, "修改失败！", "s");
                    }

                    break;

                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(ChangeCompanyCodeActivity.this, getString(R.string.http_connection_error), "s");
                    break;

                // Server code "2" opens LoginActivity with mark 1; this screen is not finished
                // here.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(ChangeCompanyCodeActivity.this, "登录超时，请重新登录", "s");
                    Intent intent=new Intent(ChangeCompanyCodeActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Builds the signing map, signs it with the token prefix, then posts the same values plus
     * appkey and sign. The map excludes appkey and sign, so a field added to the body but not to
     * the map is not covered by the signature.
     */
    private void changeName() {
        String md5Str = "";
        long time = System.currentTimeMillis();
        // The same millisecond timestamp goes into both the signed map and the body; they must
        // match for the sign to correspond.
        final String timeStr= String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();

        map.put("dljguuid",Global.global_dljguuid);
        map.put("gsmc",mGSMC);
        map.put("gssh",mChangeCode);
        map.put("dzyx",mEmail);
        map.put("qytx",mQYTX);
        map.put("bmbm",mBMDM);
        map.put("dljgbm",Global.global_dljgbm);
        map.put("yyzz",mYYZZ);
        map.put("zydm",Global.global_zydm);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token="+Global.global_token+"&";
            // If createSign throws, md5Str stays "" and the request is still sent with an empty
            // sign.
            md5Str = SignToken.createSign(map,true,tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm",Global.global_dljgbm)
                .add("dljguuid",Global.global_dljguuid)
                .add("gsmc",mGSMC)
                .add("gssh",mChangeCode)
                .add("dzyx",mEmail)
                .add("qytx",mQYTX)
                .add("bmbm",mBMDM)
                .add("dljgbm",Global.global_dljgbm)
                .add("yyzz",mYYZZ)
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
        // enqueue returns immediately; both callbacks run on an OkHttp worker thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is reported as a generic change failure, without arg1.
                Message msg = mChangeNameHandler.obtainMessage();
                msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                mChangeNameHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        // The body is not read on this path, so the response is closed explicitly.
                        response.close();
                        Message msg = mChangeNameHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mChangeNameHandler.sendMessage(msg);
                    } else {
                        // A null result from Util.getGsonObject leads to the generic failure
                        // branch below.
                        mJsonObjectChangeName = Util.getGsonObject(response.body().string());
                        if (mJsonObjectChangeName != null) {
                            // "1" means success and "2" means the session timed out; any other
                            // code shows the server's "message". If "code" or "message" is absent,
                            // the exception is caught below.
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
                    // Any parsing or access error ends as a generic failure, so the indicator is
                    // still closed.
                    Message msg = mChangeNameHandler.obtainMessage();
                    msg.what = HANDLER_MESSAGE_CHANGE_LOSE;
                    mChangeNameHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back just finishes without setResult, so the caller receives the default canceled result
        // and no code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads bmdm from base_user and yyzz from company_information for Global.global_user_account.
     * If several rows match, the loop leaves the last row's value. If none match, or a table is
     * absent, the field keeps its "" default.
     */
    private void getDBCompanyInformation(){

        DBManager db = new DBManager(this);
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            // The account is bound as a "?" argument rather than concatenated into the SQL.
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            int count = cursor.getCount();
            if (count != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }

        if (db.tableIsExist("company_information")) {
            String findSql = "select * from company_information where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            int count = cursor.getCount();
            if (count != 0) {
                while (cursor.moveToNext()) {
                    mYYZZ = cursor.getString(cursor.getColumnIndex("yyzz"));
                }
            }
            cursor.close();
        }
        // Closed only after both cursors are closed.
        db.dbHelpClose();
    }
}
