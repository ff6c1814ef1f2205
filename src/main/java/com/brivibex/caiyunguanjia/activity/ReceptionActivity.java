/*
 * Loads one reception record from the server and displays it, with its attachment images in a
 * grid. onCreate reads the record id from the HZID extra, and getReceptionInfo then posts a signed
 * form to Constant.getDetail. The OkHttp callback parses the reply into the string fields and
 * mFJUrlList and reports the outcome to mReceptionHandler as a Message code. The handler calls
 * closePro, the counterpart of the earlier showPro, and then fills the views through showData,
 * shows an error toast, or opens LoginActivity. The summary bean built in showData is what the
 * assign-task button hands to AddTaskActivity.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ReceptionFJAdapter;
import com.brivibex.caiyunguanjia.bean.ReceptionInfoBean;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReceptionActivity extends BaseActivity {
    /**
     * Message what codes: 0 means a failed load and 1 means success; the handler also uses 99 for
     * connection errors and 88 for the re-login path.
     */
    private static final int HANDLER_MASSAGE_GET_DETAILS_LOSE = 0; //网络接口返回失败
    private static final int HANDLER_MASSAGE_GET_DETAILS_SUCCESS = 1; //网络接口返回成功
    private RelativeLayout mrlback;
    private TextView mtvPhone;
    private RelativeLayout mrlCommit;
    private MarqueeTextView mtvCompanyName;
    private TextView mtvMessage;
    private TextView mtvFPRW; //分配任务
    private TextView mtvTime;
    private TextView mtvStatus;
    private MarqueeTextView mtvType;
    private TextView mtvUserName;

    private GridView mFJGrideView;
    private LinearLayout mllGridview;
    /**
     * Server error text kept for the handler, which shows it only when a failure message carries
     * arg1 2333.
     */
    private String mErrorMsg = "";
    private String mCompanyName="";
    private String mPhone="";
    private String mType="";
    private String mUserName="";
    private String mTime="";
    private String mStatus="";
    private String mMessage = "";
    private String mHZID = "";
    /**
     * Attachment URLs taken from the reply's tplj array; the list is null until the first
     * successful parse, and an empty list means there are no attachments.
     */
    private List<String> mFJUrlList = null;

    /**
     * Summary passed to AddTaskActivity; it stays null until showData runs after a successful
     * load.
     */
    private ReceptionInfoBean mCheckBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reception_item);
        initView();
        // The id is read after initView but before getReceptionInfo, which sends it as hzid; a
        // missing extra leaves it null.
        mHZID = getIntent().getStringExtra("HZID");
        onClick();
        getReceptionInfo(); // 调用接口
    }


    private void initView() {
        mllGridview = findViewById(R.id.reception_rl_gridview);
        mtvCompanyName = findViewById(R.id.reception_tv_companyName);
        mrlback = findViewById(R.id.back);//返回键
        mrlCommit = findViewById(R.id.reception_rl_commit);
        mtvPhone = findViewById(R.id.reception_tv_phone);
        mtvUserName = findViewById(R.id.reception_tv_username);
        mtvType = findViewById(R.id.reception_tv_type);
        mtvStatus = findViewById(R.id.reception_tv_status);
        mtvTime = findViewById(R.id.reception_tv_time);
        mtvMessage = findViewById(R.id.reception_tv_leaveamessage);
        mtvFPRW = findViewById(R.id.cm_details_tv_commit);
        mFJGrideView = findViewById(R.id.noScrollgridview);

    }

    private void onClick() {
        mrlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mtvFPRW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReceptionActivity.this, AddTaskActivity.class);
                // The bean is cast to Parcelable for the extra; if the button is tapped before a
                // load has succeeded, the extra is null.
                intent.putExtra("RPbean", (Parcelable) mCheckBean);
                intent.putExtra("from", "1");
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });

    }

    /**
     * 获取接待详情
     */
    private void getReceptionInfo() {
        showPro(this);
        // One timestamp string is used both in the signed map and in the posted form, so the two
        // values agree.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("hzid", mHZID);
        map.put("timestamp", timeStr);
        String md5Str = "";
        try {
            // The signature covers only hzid and timestamp, with the string token=<token>& given
            // as a third argument, and appkey is posted unsigned. If encoding fails, sign is sent
            // as an empty string.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody formBody = new FormBody.Builder()
                .add("hzid", mHZID)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        // The call is queued asynchronously and OkHttp runs the callbacks on a worker thread, so
        // they touch no views and only post Messages to mReceptionHandler.
        Request request = new Request.Builder().url(Constant.getDetail).post(formBody).build();// 创建一个请求对象
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // A transport failure such as no connection or a timeout maps to code 99, the same
            // code used for a non-200 HTTP status.
            public void onFailure(Call call, IOException e) {//请求失败执行的方法
                Message msg = mReceptionHandler.obtainMessage();
                msg.what = 99;
                mReceptionHandler.sendMessage(msg);
            }

            public void onResponse(Call call, Response response) throws IOException {
                //请求成功执行的方法
                try {
                    // Only HTTP 200 is parsed. string() reads the whole body and closes it, while
                    // the other branch closes the body explicitly.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // Server code 1 means success, 2 leads to the re-login path, and any
                            // other value is expected to carry a message field to show.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject jsonArray1 = json.getAsJsonObject("data");
                                // getAsJsonObject on a JsonObject returns the same object, so
                                // jsonData and jsonArray1 both refer to the data object.
                                JsonObject jsonData = jsonArray1.getAsJsonObject();
                                // Each field is read with get(...).getAsString(). A missing key
                                // yields null and a JSON null throws, so both cases end in the
                                // catch below and are reported as a plain failure without server
                                // text.
                                mCompanyName = jsonData.get("gsmc").getAsString();
                                mPhone = jsonData.get("LXFS").getAsString();
                                mUserName = jsonData.get("KHMC").getAsString();
                                mType = jsonData.get("ywlx_mc").getAsString();
                                mStatus = jsonData.get("BLZT").getAsString();
                                mTime = jsonData.get("lyrq").getAsString();
                                mMessage = jsonData.get("lyxx").getAsString();
                                JsonArray jsonArray = jsonData.get("tplj").getAsJsonArray();
                                mFJUrlList = new ArrayList<String>();
                                // Each tplj element must be an object; its TPLJ value is read
                                // through Util.getNullKeyString and appended in server order.
                                for (JsonElement ele : jsonArray) {
                                    String url = Util.getNullKeyString(ele.getAsJsonObject(), "TPLJ");
                                    mFJUrlList.add(url);
                                }
                                Message msg = mReceptionHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_SUCCESS;
                                mReceptionHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mReceptionHandler.obtainMessage();
                                msg.what = 88;
                                mReceptionHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mReceptionHandler.obtainMessage();
                                // arg1 2333 tells the handler that mErrorMsg holds the server's
                                // own text; without it, the handler shows the generic no-data
                                // toast.
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                                mReceptionHandler.sendMessage(msg);
                            }
                        } else {
                            // A body that Util.getGsonObject does not turn into an object is
                            // treated as a plain failure.
                            Message msg = mReceptionHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                            mReceptionHandler.sendMessage(msg);
                        }
                    } else {
                        //链接错误
                        response.body().close();
                        Message msg = mReceptionHandler.obtainMessage();
                        msg.what = 99;
                        mReceptionHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // Any read or parse error lands here, possibly after some string fields were
                    // already overwritten; showData is not called on this path, so the views keep
                    // their old text.
                    Message msg = mReceptionHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                    mReceptionHandler.sendMessage(msg);
                }
            }
        });
    }

    public void showData() {
        mtvCompanyName.setText(mCompanyName);
        mtvPhone.setText(mPhone);
        mtvUserName.setText(mUserName);
        mtvType.setText(mType);
        mtvTime.setText(mTime);
        mtvMessage.setText(mMessage);
        // 分配任务时带给 AddTaskActivity 的记录
        mCheckBean = new ReceptionInfoBean();
        mCheckBean.setId(mHZID);
        mCheckBean.setCompanyName(mCompanyName);
        mCheckBean.setReceptionType(mType);
        // Status codes 001 to 004 map to four labels; any other value leaves the status view
        // unchanged.
        switch (mStatus) {
            case "001":
                mtvStatus.setText("未受理");
                break;
            case "002":
                mtvStatus.setText("已受理");
                break;
            case "003":
                mtvStatus.setText("已完成");
                break;
            case "004":
                mtvStatus.setText("已流失");
                break;
        }
        // The commit panel is made visible only for status 001, and nothing in this class sets it
        // back.
        if (mStatus.equals("001")) {
            mrlCommit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The handler is created as a field while the activity is constructed on the main thread, so
     * the no-argument Handler is bound to the main looper and handleMessage may update views.
     */
    private Handler mReceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // closePro runs first for every code, so the progress started by showPro ends however
            // the request finished.
            closePro();
            switch (msg.what) {
                case 99:
                    MsgToast.toast(ReceptionActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_GET_DETAILS_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ReceptionActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ReceptionActivity.this, "暂无数据！", "s");
                    }
                    // Both failure variants hide the attachment area, while the text views keep
                    // whatever they held.
                    mllGridview.setVisibility(View.GONE);
                    break;
                case 88:
                    MsgToast.toast(ReceptionActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(ReceptionActivity.this, LoginActivity.class);
                    // LoginActivity receives mark 1, and this screen stays on the back stack
                    // because finish is not called.
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MASSAGE_GET_DETAILS_SUCCESS:
                    showData();
                    // The grid is built and sized only when at least one URL arrived;
                    // ViewUtil.setGridViewHeight runs after setAdapter, so it sees the new
                    // adapter.
                    if(mFJUrlList != null && mFJUrlList.size() > 0){
                        mllGridview.setVisibility(View.VISIBLE);
                        ReceptionFJAdapter adapter = new ReceptionFJAdapter(ReceptionActivity.this, mFJUrlList);
                        mFJGrideView.setAdapter(adapter);
                        ViewUtil.setGridViewHeight(mFJGrideView);
                    } else {
                        mllGridview.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
