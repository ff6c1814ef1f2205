/*
 * Shows the communication records of one client, given as a ClientBean, and offers deleteFlow and
 * editFlow for changing entries. Loading and deleting each post a signed form request through the
 * shared OkHttpClient. Their callbacks run off the UI thread, store any result or server message
 * in fields, and post a code to mFlowHandler. The handler hides the progress indicator, then fills
 * the list, shows a toast or opens the login screen. New and edited records go through
 * CommunicateRecordDialogActivity with request code 0, and a returned result triggers a reload.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.CommunicateRecordListAdapter;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommunicateRecord;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class CommunicateRecordActivity extends BaseActivity {



    /**
     * These are the what codes for mFlowHandler. The handler also uses the literal 88 for an
     * expired session (server code "2") and 99 for a network failure or a non-200 response. An
     * arg1 of 2333 marks a failure whose text is in mErrorMsg.
     */
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_DELETE_LOSE = 2;
    private static final int HANDLER_MASSAGE_DELETE_SUCCESS = 3;
    private ListView mLv;
    private RelativeLayout mrlBack;
    private TextView mrlGoutong;
    private TextView tvCompanyName;

    private ClientBean beanClient;
    /**
     * Holds the last successfully loaded list. It is written on the OkHttp thread just before the
     * success message is posted, and the handler reads it to build the adapter.
     */
    private CommunicateRecord mcommunicateRecord;
    private CommunicateRecordListAdapter mAdapter;
    /**
     * Holds server-supplied error text. Either request sets it right before posting a message with
     * arg1 2333.
     */
    private String mErrorMsg = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_record);
        // The starting Intent must carry a ClientBean under client_ben, otherwise the getGsmc call
        // below throws. Views are bound before listeners and text are set, because both use them.
        beanClient =(ClientBean) getIntent().getSerializableExtra("client_ben");
        initViews();
        onClick();
        tvCompanyName.setText(beanClient.getGsmc());
        getCommunicateList();
    }




    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back_follow);
        mrlGoutong = (TextView) findViewById(R.id.cm_tv_goutong);
        tvCompanyName = (TextView) findViewById(R.id.communicate_company_name);
        mLv = (ListView) findViewById(R.id.communicate_lv);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Opens the record dialog with only the client and no record to edit. Request code 0 makes
        // onActivityResult reload the list.
        mrlGoutong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunicateRecordActivity.this, CommunicateRecordDialogActivity.class);
                intent.putExtra("bean", beanClient);
                startActivityForResult(intent, 0);
            }
        });
    }


    /**
     * Shows the progress indicator, then posts khbm with a sign computed over khbm and timestamp
     * plus the token prefix. appkey is sent but is not part of the signed map. Every outcome ends
     * in a handler message, and that message is what closes the indicator.
     */
    private void getCommunicateList() {
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("khbm", beanClient.getKhbm());
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If the encoding step throws, md5Str keeps its initial value and the request is still
            // sent.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("khbm", beanClient.getKhbm())
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.getClientCommunicateListUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so no view is touched here.
        // Results reach the UI thread through mFlowHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mFlowHandler.obtainMessage();
                msg.what = 99;
                mFlowHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                try {
                    // A non-200 status is reported the same way as a connection failure. The
                    // response is closed because its body is never read.
                    if (response.code() != 200) {
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = 99;
                        mFlowHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    final String s = response.body().string();
                    // Code "1" means success, "2" means an expired session, and any other code is
                    // a failure with a server message. A null parse result or any exception, such
                    // as malformed JSON or a missing body, gives the generic load-failure toast.
                    CommunicateRecord communicateRecord = new Gson().fromJson(s, CommunicateRecord.class);
                    if (communicateRecord != null) {
                        if ("1".equals(communicateRecord.getCode())) {
                            // Stored before sendMessage so the handler sees it when it builds the
                            // adapter.
                            mcommunicateRecord = communicateRecord;
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                            mFlowHandler.sendMessage(msg);
                        } else if ("2".equals(communicateRecord.getCode())) {
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = 88;
                            mFlowHandler.sendMessage(msg);
                        } else {
                            mErrorMsg = communicateRecord.getMessage();
                            Message msg = mFlowHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mFlowHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_GET_LOSE;
                        mFlowHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mFlowHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mFlowHandler.sendMessage(msg);
                }
            }
        });


    }


    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity and
     * handleMessage runs on the UI thread. closePro runs first for every message. This includes a
     * successful delete, whose reload then shows the indicator again.
     */
    private Handler mFlowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case 88:
                    // Server code 2 sends the user to the login screen. This activity is not
                    // finished, so it stays on the back stack.
                    MsgToast.toast(CommunicateRecordActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(CommunicateRecordActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MASSAGE_GET_SUCCESS:
                    // A new adapter replaces the old one on every load, so the list always
                    // reflects the latest response.
                    mAdapter = new CommunicateRecordListAdapter(CommunicateRecordActivity.this, mcommunicateRecord.getData());
                    mLv.setAdapter(mAdapter);
                    break;
                case HANDLER_MASSAGE_GET_LOSE:
                    // An arg1 of 2333 means mErrorMsg holds the server's text; otherwise a fixed
                    // message is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(CommunicateRecordActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(CommunicateRecordActivity.this, "获取跟进详情失败，请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_DELETE_SUCCESS:
                    // A successful delete reloads the whole list instead of removing the row
                    // locally.
                    getCommunicateList();
                    break;
                case HANDLER_MASSAGE_DELETE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(CommunicateRecordActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(CommunicateRecordActivity.this, "删除失败，请稍后重试", "s");
                    }
                    break;
                case 99:
                    MsgToast.toast(CommunicateRecordActivity.this, CommunicateRecordActivity.this.getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };


    /**
     * Deletes one record by id, with hflx fixed at 001, and signs over id, hflx and timestamp. The
     * message flow matches the list load, except that failures map to the delete codes and success
     * triggers a reload.
     */
    public void deleteFlow(final CommunicateRecord.DataBeanXX bean) {
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + bean.getId());
        map.put("hflx", "001");
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("id", "" + bean.getId())
                .add("hflx", "001")
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.deleteClientCommunicateUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mFlowHandler.obtainMessage();
                msg.what = 99;
                mFlowHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = 99;
                        mFlowHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    final String responseContent = response.body().string();
                    // A missing code or message field throws inside the try and ends as the
                    // generic delete-failure toast.
                    JsonObject json = Util.getGsonObject(responseContent);
                    if (json != null) {
                        final String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_DELETE_SUCCESS;
                            mFlowHandler.sendMessage(msg);
                        } else if ("2".equals(result)) {
                            Message msg = mFlowHandler.obtainMessage();
                            msg.what = 88;
                            mFlowHandler.sendMessage(msg);
                        } else {
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mFlowHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                            mFlowHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                        mFlowHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mFlowHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_DELETE_LOSE;
                    mFlowHandler.sendMessage(msg);
                }
            }
        });

    }



    /**
     * Edits a top-level record. The record is sent as bean_follow next to the client, and request
     * code 0 makes a returned result reload the list.
     */
    public void editFlow(final CommunicateRecord.DataBeanXX bean) {
        Intent intent = new Intent(this, CommunicateRecordDialogActivity.class);
        intent.putExtra("bean", beanClient);
        intent.putExtra("bean_follow", bean);
        startActivityForResult(intent, 0);
    }
    /**
     * Overload for a nested ListBean entry, which is sent under the separate key bean_follow2.
     */
    public void editFlow(final CommunicateRecord.DataBeanXX.ListBean bean) {
        Intent intent = new Intent(this, CommunicateRecordDialogActivity.class);
        intent.putExtra("bean", beanClient);
        intent.putExtra("bean_follow2", bean);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads only when the result carries an Intent and the request code is 0. A
        // dialog closed without setting result data leaves the list as it is, and resultCode is
        // not checked.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    getCommunicateList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The background step sleeps about two seconds and returns null. An interrupt only ends the
     * wait early, and onPostExecute does nothing beyond the superclass call.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            super.onPostExecute(result);

        }
    }
}
