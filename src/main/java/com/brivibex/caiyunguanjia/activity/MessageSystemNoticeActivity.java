/*
 * Shows the system notice list: on creation it binds the back button and list clicks, then posts
 * one signed form request for the notices. The OkHttp callback runs off the main thread, parses
 * the JSON reply into mNoticeList and mErrorMsg, and posts a what code to mNoticeHandler. The
 * handler runs on the main thread, closes the progress indicator, and either fills the list, shows
 * a toast or opens the login screen. Tapping a row opens MessageItemActivity with that notice's
 * content.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.SystemNoticeAdapter;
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
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 系统通知列表
 *
 */

public class MessageSystemNoticeActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    private ListView mlvNotice;

    private SystemNoticeAdapter mAdapter;
    /**
     * Written by the network callback before it posts a failure message with arg1 2333; the
     * handler reads it after receiving that message.
     */
    private String mErrorMsg = "";
    /**
     * The handler also takes the literal codes 88 (server code "2", login expired) and 99
     * (transport or HTTP failure).
     */
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_LIST_SUCCESS = 1;
    /**
     * Stays null until a reply with code "1" arrives; it is then the same list instance handed to
     * the adapter.
     */
    private List<MsgNoticeBean> mNoticeList = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initViews();
        onClick();
        // The listeners are set before the request starts, but the list only gets rows once the
        // success message sets the adapter.
        getNoticeList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlvNotice = (ListView) findViewById(R.id.notice_listview);
    }

    /**
     * 事件监听
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                finish();
            }
        });
        mlvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mNoticeList directly, which lines up with the rows because the
                // adapter was built from that list; only the notice's xxtxNr text is passed on,
                // under "msg_content".
                Intent intent = new Intent(MessageSystemNoticeActivity.this,MessageItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("msg_content",mNoticeList.get(position).getXxtxNr());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 公告信息获取
     */
    private void getNoticeList() {
        showPro(MessageSystemNoticeActivity.this);
        // Stays empty if signing throws, and the request is still sent with an empty sign.
        String sign = "";
        //1.记录当前时间戳
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);

        //2.创建Map对象封装参数,必传参数sjlx,timestamp,token，其他按需求
        Map<String, String> map = new HashMap<String, String>();
        // Only sjlx and timestamp go into the signed map; appkey is sent in the form but not
        // signed, and the token is passed to the signer as a prefix string without being sent
        // itself.
        map.put("sjlx", "1");
        map.put("timestamp", timestamp);

        //3.使用MD5算法,指定字符串拼接方式
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //4.添加参数
        FormBody build = new FormBody.Builder()
                .add("sjlx", "1")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign).build();

        //5.创建Request对象

        Request request = new Request.Builder()
                .url(Constant.systemNoticeUrl)
                .post(build)
                .build();

        //6.创建Call对象
        Call call = Global.mOkHttpClient.newCall(request);

        //7. enqueue
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Network-level failures post 99, which shows the connection-error string.
                Message message = mNoticeHandler.obtainMessage();
                message.what = 99;
                mNoticeHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // A non-200 status is handled like a network failure: the body is closed
                    // without being read and 99 is posted.
                    if(response.code()!=HttpURLConnection.HTTP_OK){
                        response.body().close();

                        Message message = mNoticeHandler.obtainMessage();
                        message.what = 99;
                        mNoticeHandler.sendMessage(message);
                    }else {

                        //这是子线程
                        String text2 = response.body().string();
                        JsonObject jsonObject = Util.getGsonObject(text2);

                        if (jsonObject != null) {

                            // Server code "1" means success, "2" means the login expired (posted
                            // as 88), and any other value carries a text in "message".
                            String code = jsonObject.get("code").getAsString();
                            if ("1".equals(code)) {
                                // A fresh list replaces any earlier one, so a repeated load does
                                // not append duplicates.
                                mNoticeList = new ArrayList<MsgNoticeBean>();
                                JsonArray data = jsonObject.getAsJsonArray("data");
                                Iterator it = data.iterator();

                                while (it.hasNext()) {
                                    JsonElement je = (JsonElement) it.next();
                                    JsonObject jo = je.getAsJsonObject();
                                    MsgNoticeBean bean = new MsgNoticeBean();

                                    bean.setID(Util.getNullKeyInt(jo, "ID"));
                                    bean.setLRRQ(Util.getNullKeyString(jo, "LRRQ"));
                                    bean.setXxlxMc(Util.getNullKeyString(jo, "xxlxMc"));
                                    bean.setXxtxJj(Util.getNullKeyString(jo, "xxtxJj"));
                                    bean.setXxtxNr(Util.getNullKeyString(jo, "xxtxNr"));

                                    mNoticeList.add(bean);
                                }
                                //发送消息通知主线程更新UI
                                Message message = mNoticeHandler.obtainMessage();
                                message.what = HANDLER_MASSAGE_GET_LIST_SUCCESS;
                                mNoticeHandler.sendMessage(message);
                            }else if ("2".equals(code)) {
                                Message message = mNoticeHandler.obtainMessage();
                                message.what = 88;
                                mNoticeHandler.sendMessage(message);
                            }else {
                                // arg1 2333 tells the handler to show the server's own text
                                // instead of the generic failure text.
                                mErrorMsg = jsonObject.get("message").getAsString();
                                Message message = mNoticeHandler.obtainMessage();
                                message.arg1 = 2333;
                                message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                                mNoticeHandler.sendMessage(message);
                            }
                        } else {
                            // Posts the generic failure when Util.getGsonObject returns null.
                            Message message = mNoticeHandler.obtainMessage();
                            message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                            mNoticeHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a missing "code" key or "data" that is
                    // not an array, ends in the generic failure message without arg1.
                    Message message = mNoticeHandler.obtainMessage();
                    message.what = HANDLER_MASSAGE_GET_LIST_LOSE;
                    mNoticeHandler.sendMessage(message);
                }
            }
        });
    }
    /**
     * handler处理程序
     */
    private Handler mNoticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent ;
            // The progress indicator opened in getNoticeList is closed for every message, whatever
            // its outcome.
            closePro();
            switch (msg.what) {
                // 获取信息列表失败
                case HANDLER_MASSAGE_GET_LIST_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(MessageSystemNoticeActivity.this, mErrorMsg, "s");
                    }else {
                        MsgToast.toast(MessageSystemNoticeActivity.this, "获取收费列表失败，请重新获取", "s");

                    }


                    break;
                case HANDLER_MASSAGE_GET_LIST_SUCCESS:
                    // A new adapter is built on each success from the list that the callback has
                    // just filled.
                    mAdapter = new SystemNoticeAdapter(MessageSystemNoticeActivity.this, mNoticeList);
                    mlvNotice.setAdapter(mAdapter);
                    break;
                //token过期，重新进入应用登录
                case 88:
                    MsgToast.toast(MessageSystemNoticeActivity.this,"登录超时，请重新登录","s");
                    // Extra "mark" = 1 goes to LoginActivity; this screen is left on the back
                    // stack because it is not finished here.
                    intent = new Intent(MessageSystemNoticeActivity.this, LoginActivity.class);
                    intent.putExtra("mark",1);//跳转标记
                    startActivity(intent);
                    break;
                // 网络连接错误
                case 99:
                    MsgToast.toast(MessageSystemNoticeActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
}
