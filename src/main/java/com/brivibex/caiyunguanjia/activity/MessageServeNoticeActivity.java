/*
 * Shows the service-message categories with their unread counts, and reloads them from the server
 * every time the screen resumes. getNoticeNumberList signs the request fields with the global
 * token and posts them through the shared OkHttp client. The reply is parsed on the callback
 * thread and passed to mNoticeHandler as a Message, whose what code picks the UI step: fill the
 * list, toast an error, send the user to login, or report a connection failure. Tapping a row
 * opens MessageServeNoticeListActivity for that row's TXLX_DM. Leaving by either back path returns
 * the total unread count as result code 1.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ServeNoticeAdapter;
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

public class MessageServeNoticeActivity extends BaseActivity {
    // 定义控件
    private RelativeLayout mrlBack;
    private ListView mlvNotice;
    private TextView mtvTitle; // 标题
    // 标识
    private final static int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1; // 获取列表成功的标识
    private final static int HANDLER_MASSAGE_GET_LIST_LOSE = 0; // 获取列表失败的标识
    // Adapter
    private ServeNoticeAdapter mAdapter;
    // 数据
    private String mErrorMsg = ""; // 错误信息的显示
    /**
     * Stays null until the first successful load. The back listener only sets a result when it is
     * non-null, and row clicks index into it.
     */
    private List<MsgNoticeBean> mNoticeList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initViews();
        onClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate makes the counts reload whenever the screen comes
        // back to the front, for example after MessageServeNoticeListActivity finishes.
        getNoticeNumberList();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlvNotice = (ListView) findViewById(R.id.notice_listview);
        mtvTitle = (TextView) findViewById(R.id.notice_tv_title);

        mtvTitle.setText("服务消息");
    }

    private void onClick(){
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // If no list was ever loaded, no result is set and the screen just finishes.
                if (mNoticeList != null) {
                    int msgSum = 0;
                    for (int i = 0; i < mNoticeList.size(); i++) {
                        // Adds up the unread count of every category. For example, rows with 2, 0
                        // and 5 give a "sum" extra of 7.
                        msgSum += mNoticeList.get(i).getSum();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("sum", msgSum);
                    setResult(1, intent);
                }
                finish();
            }
        });
        mlvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageServeNoticeActivity.this, MessageServeNoticeListActivity.class);
                // The adapter was built on mNoticeList, so the clicked position picks the same
                // bean whose category code is passed on.
                intent.putExtra("txlx_dm", mNoticeList.get(position).getTXLX_DM());
                startActivity(intent);
            }
        });
    }

    /**
     * 接口获取
     */
    private void getNoticeNumberList(){
        showPro(this);

        // Stays empty if createSign throws. The request is still sent, with an empty sign field.
        String sign = "";

        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);

        // Only these five fields are signed. appkey and sign go into the form but not into the
        // signature input.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dljgbm", Global.global_dljgbm);
        paramsMap.put("dljguuid", Global.global_dljguuid);
        paramsMap.put("zydm", Global.global_zydm);
        paramsMap.put("zyuuid", Global.global_zyuuid);
        paramsMap.put("timestamp", timestamp);

        try {
            // The token is only passed to the signing step as a prefix. It is never sent as a form
            // field.
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(paramsMap, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The same timestamp string goes into both the signed map and the form, so the sent value
        // matches the one that was signed.
        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();

        final Request request = new Request.Builder().url(Constant.notReadMsgUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        // enqueue runs the callbacks off the main thread, so the results travel to mNoticeHandler
        // as messages instead of touching views here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mNoticeHandler.obtainMessage();
                // 99 is the connection-error case. A non-200 status below reuses it.
                msg.what = 99;
                mNoticeHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mNoticeHandler.obtainMessage();
                        msg.what = 99;
                        mNoticeHandler.sendMessage(msg);
                    } else {
                        // If getGsonObject returns null, the outer else reports the generic load
                        // failure.
                        JsonObject jsonObj = Util.getGsonObject(response.body().string());
                        if (jsonObj != null) {
                            // Code "1" means success and "2" leads to the login screen (88). Any
                            // other code shows the server's "message" text.
                            String code = jsonObj.get("code").getAsString();
                            if ("1".equals(code)) {
                                // A fresh local list is handed over through msg.obj, so
                                // mNoticeList is only replaced on the handler's thread.
                                List<MsgNoticeBean> noticeList = new ArrayList<>();
                                JsonArray jarray = jsonObj.getAsJsonArray("data");
                                for (JsonElement element: jarray) {
                                    JsonObject obj = element.getAsJsonObject();
                                    MsgNoticeBean bean = new MsgNoticeBean();
                                    bean.setSum(Util.getNullKeyInt(obj, "wdsl"));
                                    bean.setTXBT(Util.getNullKeyString(obj, "TXBT"));
                                    bean.setTXLX_DM(Util.getNullKeyString(obj, "TXLX_DM"));
                                    // FSSJ is read as a long and stored as date text in yyyy-MM-dd
                                    // form.
                                    bean.setFSSJ(Util.getDateTime(Util.getNullKeyLong(obj, "FSSJ"), "yyyy-MM-dd"));
                                    noticeList.add(bean);
                                }

                                Message msg = mNoticeHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                msg.obj = noticeList;
                                mNoticeHandler.sendMessage(msg);
                            } else if ("2".equals(code)) {
                                Message msg = mNoticeHandler.obtainMessage();
                                msg.what = 88;
                                mNoticeHandler.sendMessage(msg);
                            } else {
                                // Written on the callback thread and read by the handler. arg1
                                // 2333 tells the handler to show this text instead of the fixed
                                // message.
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
                    // Any exception while parsing, such as a missing "code" or a "data" that is
                    // not an array, ends up as the generic failure toast.
                    Message msg = mNoticeHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mNoticeHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs where the views can be changed. Every message first closes the progress
     * dialog opened by getNoticeNumberList.
     */
    private Handler mNoticeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // Each successful load replaces both the list and the adapter with new ones.
                    mNoticeList = (List<MsgNoticeBean>) msg.obj;
                    mAdapter = new ServeNoticeAdapter(MessageServeNoticeActivity.this, mNoticeList);
                    mlvNotice.setAdapter(mAdapter);
                    break;
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MessageServeNoticeActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(MessageServeNoticeActivity.this, "获取收费列表失败，请重新获取", "s");
                    }
                    break;
                case 88:
                    MsgToast.toast(MessageServeNoticeActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(MessageServeNoticeActivity.this, LoginActivity.class);
                    // LoginActivity is started on top of this screen, which is not finished.
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(MessageServeNoticeActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key hands back "sum" as the mrlBack button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mrlBack.performClick();
            // Returning true consumes the key, so the default back handling does not also finish
            // the screen without a result.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
