/*
 * Shows one record opened from a list. onCreate takes the record id and its bean from the Intent
 * and sets which action rows are visible from the bean's status code. Each onResume posts a signed
 * request for the record's details. The OkHttp callback runs off the UI thread, so it only fills
 * the string fields and then sends a message code to mCDHandler. The handler writes those fields
 * into the views or shows an error. The action buttons open the assign-task, follow-up and
 * contract screens, each passed the same bean.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommercialDetailsActivity extends BaseActivity {

    private RelativeLayout mrlBack, mrlFPRW, mrlGenjin, mrlQy;
    private TextView mtvTime, mtvStatus, mtvAccount, mtvTel, mtvNSRSBH, mtvMsg, mtvCommit, mtvGenjin, mtvQy, mtvTJR, mtvWBTJR, mtvKHJL;
    private MarqueeTextView mtvCompanyName, mtvUserName;
    private LinearLayout mllAll;

    /**
     * Server message shown when a failure message carries arg1 2333; it is set just before that
     * message is sent.
     */
    private String mErrorMsg = "";
    private String mTime = "";//申请时间
    private String mCompanyName = "";//公司名称
    private String mStatus = "";//状态
    /**
     * Raw status code from the latest response. The handler reads it to decide whether the assign
     * row may be shown again.
     */
    private String mStatusCode = "";
    private String mUserName = "";//用户名称
    private String mAccount = "";//登录账号
    private String mTel = "";//手机号
    private String mNSRSBH = "";//纳税人识别号
    private String mKHJLMC = "";
    private String mKHJLDM = "";
    private String mWBTJRMC = "";
    private String mTJRMC = "";
    private String mMsg = "";

    /**
     * Sent as the request id; it stays -1 when the Intent has no "id" extra, and the request still
     * goes out with "-1".
     */
    private int mCDId = 0;//列表界面返回的id

    /**
     * Bean from the list screen. It drives the first visibility choice and is passed unchanged to
     * every screen opened from here.
     */
    private CommercialManagerBean mCheckBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_details);

        mCDId = getIntent().getIntExtra("id", -1);
        mCheckBean = (CommercialManagerBean) getIntent().getSerializableExtra("bean");

        // initViews must run before onClick and the switch, because both use the view fields it
        // fills.
        initViews();
        onClick();
        // Codes 000 to 003 offer assign and follow-up, 004 hides all three rows, and 005 offers
        // only the contract row. Any other code keeps the layout's default visibility.
        switch (mCheckBean.getSjzt()) {
            case "000":
            case "001":
            case "002":
            case "003":
                mrlFPRW.setVisibility(View.VISIBLE);
                mrlGenjin.setVisibility(View.VISIBLE);
                mrlQy.setVisibility(View.GONE);
                break;
            case "004":
                mrlFPRW.setVisibility(View.GONE);
                mrlGenjin.setVisibility(View.GONE);
                mrlQy.setVisibility(View.GONE);
                break;
            case "005":
                mrlFPRW.setVisibility(View.GONE);
                mrlGenjin.setVisibility(View.GONE);
                mrlQy.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so details are reloaded after coming back from the
        // task, follow-up or contract screens.
        getCommercialDetails();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlFPRW = (RelativeLayout) findViewById(R.id.cd_rl_commit);
        mrlGenjin = (RelativeLayout) findViewById(R.id.cd_rl_genjin);
        mrlQy = (RelativeLayout) findViewById(R.id.cd_rl_qy);
        mllAll= (LinearLayout) findViewById(R.id.cm_ll_all);

        mtvTime= (TextView) findViewById(R.id.cm_details_tv_time);
        mtvCompanyName= (MarqueeTextView) findViewById(R.id.cm_details_tv_company_name);
        mtvStatus= (TextView) findViewById(R.id.cm_details_tv_status);
        mtvUserName= (MarqueeTextView) findViewById(R.id.cm_details_tv_user_name);
        mtvAccount= (TextView) findViewById(R.id.cm_details_tv_account);
        mtvTel= (TextView) findViewById(R.id.cm_details_tv_tel);
        mtvNSRSBH= (TextView) findViewById(R.id.cm_details_tv_nsrsbh);
        mtvMsg= (TextView) findViewById(R.id.cm_details_tv_msg);
        mtvCommit= (TextView) findViewById(R.id.cm_details_tv_commit);
        mtvGenjin= (TextView) findViewById(R.id.cm_details_tv_genjin);
        mtvQy= (TextView) findViewById(R.id.cm_details_tv_qy);
        mtvTJR= (TextView) findViewById(R.id.cm_details_tv_tjr);
        mtvWBTJR= (TextView) findViewById(R.id.cm_details_tv_wbtjr);
        mtvKHJL= (TextView) findViewById(R.id.cm_details_tv_khjl);
    }

    private void onClick() {
        // Back closes only this screen; no result is set for the caller.
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommercialDetailsActivity.this, AddTaskActivity.class);
                intent.putExtra("bean", mCheckBean);
                // Besides the bean, AddTaskActivity gets "from" set to "2" to mark where it was
                // opened from.
                intent.putExtra("from", "2");
                startActivity(intent);
            }
        });
        mtvGenjin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommercialDetailsActivity.this, IntentionToFollowUpActivity.class);
                intent.putExtra("bean", mCheckBean);
                startActivity(intent);
            }
        });
        mtvQy.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommercialDetailsActivity.this, AddContractActivity.class);
                // AddContractActivity takes the bean under a different key, "client_manager_ben",
                // with the mode in "mark".
                intent.putExtra("mark", "add_contract_yx");
                intent.putExtra("client_manager_ben", mCheckBean);
                startActivity(intent);
            }
        });
    }

    /**
     * Codes 88 (login timeout) and 99 (HTTP error) are used as plain numbers in the callback and
     * the handler.
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;

    /**
     * Created while the activity is built on the main thread, so this handler runs messages there
     * and may touch views.
     */
    private Handler mCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called before every case so that whatever the outcome, the showPro from
            // getCommercialDetails is undone.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LOSE:
                    // arg1 2333 is set only when the server gave its own message. A network
                    // failure, unparsable body or exception falls through to the generic no-data
                    // text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(CommercialDetailsActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(CommercialDetailsActivity.this, "暂无数据", "s");
                    }
                    // On any failure the whole details layout is hidden; a later successful load
                    // does not make it visible again.
                    mllAll.setVisibility(View.GONE);
                    break;
                case HANDLER_MASSAGE_GET_SUCCESS:
                    // These fields were filled on the network thread before the message was sent,
                    // so the handler sees the new values.
                    mtvTime.setText(mTime);
                    mtvCompanyName.setText(mCompanyName);
                    mtvStatus.setText(mStatus);
                    mtvUserName.setText(mUserName);
                    mtvAccount.setText(mAccount);
                    mtvTel.setText(mTel);
                    mtvNSRSBH.setText(mNSRSBH);
                    mtvMsg.setText(mMsg);
                    mtvTJR.setText(mTJRMC);
                    mtvWBTJR.setText(mWBTJRMC);
                    mtvKHJL.setText(mKHJLMC);
                    // This step can only show the assign row, never hide it, so a row hidden in
                    // onCreate returns for every status except 004 and 005.
                    if (!"004".equals(mStatusCode) && !"005".equals(mStatusCode)) {
                        mrlFPRW.setVisibility(View.VISIBLE);
                    }
                    break;
                // The server answered code "2". The login screen is opened with mark 1 on top of
                // this screen, which stays in the back stack.
                case 88://登录超时
                    MsgToast.toast(CommercialDetailsActivity.this, "登录超时，请重新登录", "s");
                    Intent logintoken = new Intent(CommercialDetailsActivity.this, LoginActivity.class);
                    logintoken.putExtra("mark", 1);
                    startActivity(logintoken);
                    break;
                // Sent when the HTTP status is anything other than 200.
                case 99:
                    MsgToast.toast(CommercialDetailsActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };

    private void getCommercialDetails() {
        showPro(this);
        // Left empty if signing throws, and the request is then sent with an empty sign.
        String sign = "";
        long time = System.currentTimeMillis();
        String times = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("id", mCDId + "");
        // The same times string goes into both the signed map and the form body, so the server can
        // check the sign against the values it receives.
        map.put("timestamp", times);

        try {
            //第三个参数为token前缀加标示符
            String token = "token=" + Global.global_token + "&";
            // The token prefix is passed apart from the map, so the token is part of the sign but
            // is never sent in the body.
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("id", mCDId + "")
                .add("appkey", Global.global_appkey)
                .add("timestamp", times)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.commercialDetailsUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCDHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LOSE;
                mCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mCDHandler.obtainMessage();
                        msg.what = 99;
                        mCDHandler.sendMessage(msg);
                        // Closed by hand here because this path returns before body().string(),
                        // which would otherwise consume and close it.
                        response.close();
                        return;
                    }
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if (json != null) {
                        // A body with no "code" key throws here; the catch below turns that into
                        // the generic failure.
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            JsonObject jsonData = json.getAsJsonObject("data");
                            // A missing key makes get return null, and getAsString on it throws,
                            // so any absent required field makes the load fail as a whole.
                            mTime = jsonData.get("sqrq").getAsString();
                            mCompanyName = jsonData.get("gsmc").getAsString();
                            String statusCode = jsonData.get("sjzt").getAsString();
                            mStatusCode = statusCode;
                            // Codes outside 001 to 004, such as 000 or 005, leave mStatus
                            // unchanged, so the first load shows empty status text for them.
                            switch (statusCode) {
                                case "001":
                                    mStatus = "未受理";
                                    break;
                                case "002":
                                    mStatus = "已受理";
                                    break;
                                case "003":
                                    mStatus = "已完成";
                                    break;
                                case "004":
                                    mStatus = "已流失";
                                    break;
                            }
                            mUserName = jsonData.get("yhmc").getAsString();
                            mAccount = jsonData.get("dlzh").getAsString();
                            mTel = jsonData.get("sjhm").getAsString();
                            mNSRSBH = jsonData.get("nsrsbh").getAsString();
                            mMsg = jsonData.get("bzxx").getAsString();
                            // These four keys are read through Util.getNullKeyString, not through
                            // get and getAsString like the fields above.
                            mTJRMC = Util.getNullKeyString(jsonData, "tjrmc");
                            mWBTJRMC = Util.getNullKeyString(jsonData, "wbtjrmc");
                            mKHJLMC = Util.getNullKeyString(jsonData, "khjlmc");
                            mKHJLDM = Util.getNullKeyString(jsonData, "khjldm");
                            Message msg = mCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                            mCDHandler.sendMessage(msg);
                        }else if ("2".equals(result)) {
                            Message msg = mCDHandler.obtainMessage();
                            msg.what = 88;
                            mCDHandler.sendMessage(msg);
                        }else {
                            // For any other code the server's "message" text is saved before the
                            // message is sent, so the handler can show it.
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mCDHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mCDHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mCDHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_LOSE;
                        mCDHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mCDHandler.sendMessage(msg);
                }
            }
        });
    }

}
