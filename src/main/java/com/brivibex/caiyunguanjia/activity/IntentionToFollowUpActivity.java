/*
 * Shows the follow-up history of one prospective customer, passed in as the serialized "bean"
 * extra, as a five-stage progress strip above a list. onCreate binds views, wires the two buttons,
 * then calls getFlowList, which posts a signed form request through the shared OkHttp client. Its
 * callback runs off the main thread and reports back only by posting message codes to
 * mFlowHandler, which closes the progress dialog and updates views on the main thread. A
 * successful load is stored in mintentionToFollowUp, which both upDateUI and the follow-up button
 * read. deleteFlow and editFlow act on single rows, and a delete success or any dialog result
 * carrying an Intent reloads the list.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.IntentionToFollowUpListAdapter;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.IntentionToFollowUp;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IntentionToFollowUpActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    private TextView mrlGenjin;
    private ListView mLv;
    private ImageView mivQY, mivArrowheadXSJ, mivLineXSJ, mivXSJ, mivArrowheadCBGT, mivLineCBGT, mivCBGT,
            mivArrowheadCXGJ, mivLineCXGJ, mivCXGJ, mivArrowheadYXQR, mivLineYXQR, mivYXQR;
    private TextView tvQY, tvXSJ, tvCBGT, tvCXGJ, tvYXQR;
    /**
     * These four what codes, together with 99 and 88 used directly in the callbacks, are the only
     * messages mFlowHandler acts on; any other what only closes the progress dialog.
     */
    private final static int HANDLER_MASSAGE_GET_LOSE = 0;
    private final static int HANDLER_MASSAGE_GET_SUCCESS = 1;
    private final static int HANDLER_MASSAGE_DELETE_LOSE = 2;
    private final static int HANDLER_MASSAGE_DELETE_SUCCESS = 3;
    /**
     * Last successful load result; null until the first load succeeds, then replaced but never
     * cleared by later successful loads, so a failed reload leaves the previous data on screen.
     */
    private IntentionToFollowUp mintentionToFollowUp;
    private IntentionToFollowUpListAdapter mAdapter;
    /**
     * Server error text, written on the network callback thread just before a message with arg1
     * 2333 is posted, and read by the handler to show that text instead of a fixed one.
     */
    private String mErrorMsg = "";
    /**
     * Customer record from the launching Intent; its getYxkhid() value keys both the load and the
     * delete requests, and the bean is forwarded unchanged to the dialog activity.
     */
    private CommercialManagerBean mCheckBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intention_to_follow_up);
        // Read before getFlowList runs because the first request needs getYxkhid() from this bean.
        mCheckBean = (CommercialManagerBean) getIntent().getSerializableExtra("bean");
        initViews();
        onClick();
        // The load starts at once; until it succeeds mintentionToFollowUp is null, which the
        // follow-up button checks before doing anything.
        getFlowList();
    }

    /**
     * Only looks up views, with no listeners or data, so onClick and upDateUI must run after it to
     * find non-null targets.
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back_follow);
        mrlGenjin = (TextView) findViewById(R.id.cm_tv_genjin);

        tvQY = (TextView) findViewById(R.id.intention_to_follow_up_qy_tv);
        tvXSJ = (TextView) findViewById(R.id.intention_to_follow_up_xsj_tv);
        tvCBGT = (TextView) findViewById(R.id.intention_to_follow_up_cbgt_tv);
        tvCXGJ = (TextView) findViewById(R.id.intention_to_follow_up_cxgj_tv);
        tvYXQR = (TextView) findViewById(R.id.intention_to_follow_up_yxqr_tv);

        // Each stage after QY has three images, arrowhead, line and node, that upDateUI switches
        // between the no, ing and ok mipmaps; the QY stage has only a node image.
        mivQY = (ImageView) findViewById(R.id.intention_to_follow_up_qy);
        mivArrowheadXSJ = (ImageView) findViewById(R.id.intention_to_follow_up_xsj_arrowhead);
        mivLineXSJ = (ImageView) findViewById(R.id.intention_to_follow_up_xsj_line);
        mivXSJ = (ImageView) findViewById(R.id.intention_to_follow_up_xsj);
        mivArrowheadCBGT = (ImageView) findViewById(R.id.intention_to_follow_up_cbgt_arrowhead);
        mivLineCBGT = (ImageView) findViewById(R.id.intention_to_follow_up_cbgt_line);
        mivCBGT = (ImageView) findViewById(R.id.intention_to_follow_up_cbgt);
        mivArrowheadCXGJ = (ImageView) findViewById(R.id.intention_to_follow_up_cxgj_arrowhead);
        mivLineCXGJ = (ImageView) findViewById(R.id.intention_to_follow_up_cxgj_line);
        mivCXGJ = (ImageView) findViewById(R.id.intention_to_follow_up_cxgj);
        mivArrowheadYXQR = (ImageView) findViewById(R.id.intention_to_follow_up_yxqr_arrowhead);
        mivLineYXQR = (ImageView) findViewById(R.id.intention_to_follow_up_yxqr_line);
        mivYXQR = (ImageView) findViewById(R.id.intention_to_follow_up_yxqr);

        mLv = (ListView) findViewById(R.id.follow_up_lv);


    }


    /**
     * Wires the back and follow-up buttons; the back button goes through NoDoubleClickListener
     * while the follow-up button uses a plain listener.
     */
    private void onClick() {

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mrlGenjin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跟进列表尚未加载成功时不处理
                if (mintentionToFollowUp == null) {
                    return;
                }
                // Stage "004" is the one upDateUI shows with the replaced YXQR label; such a
                // customer is refused with a toast. Any other stage opens the dialog activity with
                // the customer bean and the current stage, under request code 0, so
                // onActivityResult reloads the list when the dialog returns an Intent.
                if (mintentionToFollowUp.getFollowType().equals("004")) {
                    MsgToast.toast(IntentionToFollowUpActivity.this, "已流失客户无法跟进", "s");
                } else {
                    Intent intent = new Intent(IntentionToFollowUpActivity.this, IntentionToFollowUpDialogActivity.class);
                    intent.putExtra("bean", mCheckBean);
                    intent.putExtra("followType", mintentionToFollowUp.getFollowType());
                    startActivityForResult(intent, 0);
                }

            }
        });
    }


    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the main looper; the OkHttp callbacks use it to get back to the UI thread.
     */
    private Handler mFlowHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message before the switch, so the progress dialog opened by showPro
            // is dismissed whatever the outcome.
            closePro();
            switch (msg.what) {

                // Posted by both requests from onFailure or when the HTTP status is not 200.
                case 99:
                    MsgToast.toast(IntentionToFollowUpActivity.this, getString(R.string.http_connection_error), "s");
                    break;

                case HANDLER_MASSAGE_GET_LOSE:
                    // arg1 2333 marks a failure where the server answered with a code other than 1
                    // or 2, and mErrorMsg then holds its message. Without that mark, for a null
                    // parse result or an exception, arg1 stays 0 and a fixed text is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(IntentionToFollowUpActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(IntentionToFollowUpActivity.this, "获取跟进详情失败，请重试", "s");
                    }

                    break;
                case HANDLER_MASSAGE_GET_SUCCESS:
                    upDateUI();
                    break;

                case HANDLER_MASSAGE_DELETE_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(IntentionToFollowUpActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(IntentionToFollowUpActivity.this, "删除失败，请稍后重试", "s");
                    }

                    break;
                // A delete is shown by reloading the whole list; getFlowList opens a new progress
                // dialog right after the one closed above.
                case HANDLER_MASSAGE_DELETE_SUCCESS:
                    getFlowList();
                    break;
                // Posted when either request gets server code 2; opens the login screen with mark
                // 1 on top of this activity without finishing it.
                case 88:
                    MsgToast.toast(IntentionToFollowUpActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(IntentionToFollowUpActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    //获取跟进列表
    private void getFlowList() {
        // Paired with closePro at the start of every handler message, so every path in the
        // callback below posts one message; a path that posted none would leave the dialog open.
        showPro(this);
        String md5Str = "";
        // One timestamp string goes into both the signed map and the body, so the sign covers the
        // exact value sent.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The signed map holds every body field except appkey and sign; the token is handed to
        // SignToken as a separate prefix string and is not put in the body.
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("yxkhid", mCheckBean.getYxkhid());
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("yxkhid", mCheckBean.getYxkhid())
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        // The load posts to Constant.getAllFollowInfoUrl; the delete below uses the same client
        // with Constant.deleteFollowInfoUrl.
        Request request = new Request.Builder()
                .url(Constant.getAllFollowInfoUrl)
                .post(body)
                .build();

        // enqueue returns at once; the callbacks run on an OkHttp worker thread, so they touch no
        // views and only post to mFlowHandler.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络连接错误
                Message msg = mFlowHandler.obtainMessage();
                msg.what = 99;
                mFlowHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        // The body is closed on this path because it is never read here.
                        response.body().close();
                        //网络连接错误
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = 99;
                        mFlowHandler.sendMessage(msg);
                    } else {
                        String s = response.body().string();
                        // Gson returns null for an empty body, which falls to the plain GET_LOSE
                        // branch below.
                        IntentionToFollowUp intentionToFollowUp = new Gson().fromJson(s, IntentionToFollowUp.class);
                        if (intentionToFollowUp != null) {
                            if ("1".equals(intentionToFollowUp.getCode())) {
                                // Stored before the message is sent, so upDateUI on the main
                                // thread reads the new value.
                                mintentionToFollowUp = intentionToFollowUp;
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mFlowHandler.sendMessage(msg);
                            } else if ("2".equals(intentionToFollowUp.getCode())) {
                                Message msg = mFlowHandler.obtainMessage();
                                msg.what = 88;
                                mFlowHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = intentionToFollowUp.getMessage();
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
                    }
                } catch (Exception e) {
                    // Reached on parse errors or any exception while reading the body; arg1 is
                    // left at 0, so the fixed failure text is shown.
                    Message msg = mFlowHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mFlowHandler.sendMessage(msg);
                }

            }
        });

    }


    /**
     * Called only from the GET_SUCCESS message, so mintentionToFollowUp is non-null here. Each
     * case sets all five label colors and all thirteen stage images: stages before the current one
     * get the ok images, the current one the ing images, later ones the no images, with reached
     * labels black and the rest gray.
     */
    private void upDateUI() {
        //根据跟进阶段设置各节点的文字颜色和图标
        switch (mintentionToFollowUp.getFollowType()) {
            // "000" is the first stage: only XSJ is in progress and only its label is black.
            case "000":
                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvCXGJ.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvYXQR.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ing);
                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_no);
                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no);
                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_no);
                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);
                break;
            // Example: "001" draws XSJ as ok, CBGT as ing, and CXGJ, YXQR and QY as no, with the
            // XSJ and CBGT labels black and the other three gray.
            case "001":
                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvYXQR.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ing);
                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no);
                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_no);
                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                break;
            case "002":
                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ing);
                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_no);
                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                break;
            case "003":
                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.black));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing);
                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                break;
            // Draws the same images and colors as "003" but also replaces the YXQR label text;
            // this is the stage the follow-up button refuses.
            case "004":
                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setText("意向流失");
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing);
                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                break;
            // "005" is the last stage: all four earlier stages are ok, QY is in progress and every
            // label is black.
            case "005":
                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.black));
                tvQY.setTextColor(getResources().getColor(R.color.black));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_ok);
                mivQY.setImageResource(R.mipmap.intention_to_follow_up_ing);

                break;
        }

        // A new adapter is built on each successful load instead of updating the old one, so the
        // list shows the latest getFollowUpInfo(). A stage code matching no case skips the switch
        // but still reaches here.
        mAdapter = new IntentionToFollowUpListAdapter(IntentionToFollowUpActivity.this, mintentionToFollowUp.getFollowUpInfo());
        mLv.setAdapter(mAdapter);

    }

    /**
     * Sends a signed delete for one row, identified by the customer id plus the row's id and
     * followType from getFollowUpContentInfo(); it sends zydm and zyuuid where the load sends
     * dljgbm and dljguuid. Results come back through the same mFlowHandler, and a success reloads
     * the whole list.
     */
    public void deleteFlow(IntentionToFollowUp.FollowUpInfoBean bean) {
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("yxid", mCheckBean.getYxkhid());
        // The id is turned into a string by concatenation to fit the String map and form body; the
        // same expression feeds both, so sign and body match.
        map.put("id", bean.getFollowUpContentInfo().getId() + "");
        map.put("followType", bean.getFollowUpContentInfo().getFollowType());
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Fields and order mirror the signed map, plus appkey and the computed sign.
        RequestBody body = new FormBody.Builder()
                .add("yxid", mCheckBean.getYxkhid())
                .add("id", bean.getFollowUpContentInfo().getId() + "")
                .add("followType", bean.getFollowUpContentInfo().getFollowType())
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.deleteFollowInfoUrl)
                .post(body)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络连接错误
                Message msg = mFlowHandler.obtainMessage();
                msg.what = 99;
                mFlowHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.body().close();
                        //网络连接错误
                        Message msg = mFlowHandler.obtainMessage();
                        msg.what = 99;
                        mFlowHandler.sendMessage(msg);
                    } else {
                        // Parsed as a generic JsonObject instead of a bean; a null result goes to
                        // DELETE_LOSE without arg1.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A missing code or message field throws inside this try and ends in
                            // the catch, giving the fixed delete failure text.
                            String result = json.get("code").getAsString();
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
     * Opens the same dialog activity as the follow-up button, but with the row as "bean_follow"
     * and no followType extra; request code 0 makes a returned Intent reload the list.
     */
    public void editFlow(IntentionToFollowUp.FollowUpInfoBean bean) {
        Intent intent = new Intent(this, IntentionToFollowUpDialogActivity.class);
        intent.putExtra("bean", mCheckBean);
        intent.putExtra("bean_follow", bean);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent are ignored, so the list reloads only when the dialog activity
        // sets result data.
        if (data == null) return;
        switch (requestCode) {
            // Request code 0 is the one both the follow-up button and editFlow use.
            case 0:
                getFlowList();
                break;
            default:
                break;
        }

    }


    /**
     * Sleeps two seconds off the main thread, ignoring interruption, and always hands null to
     * onPostExecute, which only calls the superclass.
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
        protected void onPostExecute(LinearLayout regDetail) {
            super.onPostExecute(regDetail);
        }
    }
}
