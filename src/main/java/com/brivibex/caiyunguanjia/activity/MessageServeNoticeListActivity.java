/*
 * Shows the service messages of one category, whose code arrives as the "txlx_dm" extra. onCreate
 * loads the list once: getNoticeList signs the same fields as the category screen plus txlxDm,
 * posts them to messageListUrl, and parses each entry's title, date, content and sender on the
 * callback thread. mNoticeHandler then fills the list, toasts an error, opens the login screen, or
 * reports a connection failure. The back button only finishes, with no result.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ServeNoticeListAdapter;
import com.brivibex.caiyunguanjia.bean.MsgNoticeBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageServeNoticeListActivity extends BaseActivity {
    // 定义控件
    private RelativeLayout mrlBack;
    private ListView mlvNotice;
    private TextView mtvTitle; // 标题
    // 标识
    private final static int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1; // 获取列表成功的标识
    private final static int HANDLER_MASSAGE_GET_LIST_LOSE = 0; // 获取列表失败的标识
    // Adapter
    private ServeNoticeListAdapter mAdapter;
    // 数据
    private String mErrorMsg = ""; // 错误信息显示
    /**
     * Sent as txlxDm in both the signed map and the form body, and stays empty when no extra was
     * given.
     */
    private String mTXLX_DM = ""; // 通知类型代码
    private List<MsgNoticeBean> mNoticeList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);

        // A missing extra becomes an empty string, so the signed map and the form always get a
        // string value for txlxDm.
        mTXLX_DM = getIntent().getStringExtra("txlx_dm") == null ? "" : getIntent().getStringExtra("txlx_dm");
        initViews();
        onClick();
        // Loaded only here and not in onResume, so the list is fetched once per launch of this
        // screen.
        getNoticeList();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlvNotice = (ListView) findViewById(R.id.notice_listview);
        mtvTitle = (TextView) findViewById(R.id.notice_tv_title);

        mtvTitle.setText("服务消息");
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void getNoticeList() {
        showPro(this);

        // Stays empty if createSign throws. The request is still posted with an empty sign field.
        String sign = "";

        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dljgbm", Global.global_dljgbm);
        paramsMap.put("dljguuid", Global.global_dljguuid);
        paramsMap.put("zydm", Global.global_zydm);
        paramsMap.put("zyuuid", Global.global_zyuuid);
        // Unlike the category request, the category code is part of the signed fields as well as
        // the form.
        paramsMap.put("txlxDm", mTXLX_DM);
        paramsMap.put("timestamp", timestamp);

        try {
            // The token only goes into the signature input, not into the form body.
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(paramsMap, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("txlxDm", mTXLX_DM)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();

        final Request request = new Request.Builder().url(Constant.messageListUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        // The callbacks run off the main thread, so each outcome is sent to mNoticeHandler as a
        // message code.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mNoticeHandler.obtainMessage();
                msg.what = 99;
                mNoticeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        // A non-200 reply has its body closed and is reported as a connection
                        // error (99).
                        response.body().close();
                        Message msg = mNoticeHandler.obtainMessage();
                        msg.what = 99;
                        mNoticeHandler.sendMessage(msg);
                    } else {
                        JsonObject jsonObj = Util.getGsonObject(response.body().string());
                        if (jsonObj != null) {
                            // "1" fills the list, "2" leads to login (88), and anything else shows
                            // the server's "message" text.
                            String code = jsonObj.get("code").getAsString();
                            if ("1".equals(code)) {
                                // The field itself is rebuilt here on the callback thread. The
                                // success message carries no obj, so the handler reads the field
                                // after the message arrives.
                                mNoticeList = new ArrayList<>();
                                JsonArray jarray = jsonObj.getAsJsonArray("data");
                                for (JsonElement element: jarray) {
                                    JsonObject obj = element.getAsJsonObject();
                                    MsgNoticeBean bean = new MsgNoticeBean();
                                    bean.setTXBT(Util.getNullKeyString(obj, "TXBT"));
                                    // FSSJ is a long that is shown as yyyy-MM-dd text.
                                    bean.setFSSJ(Util.getDateTime(Util.getNullKeyLong(obj, "FSSJ"), "yyyy-MM-dd"));
                                    // The TXNR value is stored through setXxtxNr. This screen
                                    // fills no count or category code on the beans.
                                    bean.setXxtxNr(Util.getNullKeyString(obj, "TXNR"));
                                    bean.setFSRY_MC(Util.getNullKeyString(obj, "FSRY_MC"));
                                    mNoticeList.add(bean);
                                }

                                Message msg = mNoticeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mNoticeHandler.sendMessage(msg);
                            } else if ("2".equals(code)) {
                                Message msg = mNoticeHandler.obtainMessage();
                                msg.what = 88;
                                mNoticeHandler.sendMessage(msg);
                            } else {
                                // arg1 2333 tells the handler to show this server text instead of
                                // the fixed failure message.
                                mErrorMsg = jsonObj.get("message").getAsString();
                                Message msg = mNoticeHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mNoticeHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mNoticeHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mNoticeHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any parsing exception, such as a missing "code" or a non-array "data", falls
                    // back to the generic failure toast.
                    Message msg = mNoticeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mNoticeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created with the thread that builds the activity, so its messages are handled where the
     * views can be changed. The progress dialog is closed before every case.
     */
    private Handler mNoticeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // Builds a new adapter on the list that onResponse just filled.
                    mAdapter = new ServeNoticeListAdapter(MessageServeNoticeListActivity.this, mNoticeList);
                    mlvNotice.setAdapter(mAdapter);
                    break;
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MessageServeNoticeListActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(MessageServeNoticeListActivity.this, "获取收费列表失败，请重新获取", "s");
                    }
                    break;
                case 88:
                    MsgToast.toast(MessageServeNoticeListActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(MessageServeNoticeListActivity.this, LoginActivity.class);
                    // LoginActivity opens on top of this screen, which stays in the back stack.
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(MessageServeNoticeListActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }

    };
}
