/*
 * Loads and shows the details of the flow item passed in the intent under "bean". onCreate binds
 * the views and listeners, then, only if a bean was given, posts a signed form request. The OkHttp
 * callback does not touch views: it stores the parsed result in mFlowDetailsBean or the server
 * text in mErrorMsg before it sends a message code to mAddCDHandler. The handler closes the
 * progress dialog, then fills the header, attachment list and step list, shows a toast, or opens
 * the login screen. The expandable step list keeps at most one group open.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.FlowDetailsExpandableAdapter;
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemFJAdapter;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.FlowDetailsBean;
import com.brivibex.caiyunguanjia.bean.FlowManagerBean;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.Gson;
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

/**
 * 流程详情
 */

public class FlowDetailsActivity extends BaseActivity {
    /**
     * Result codes for mAddCDHandler; the literals 88 (login timeout) and 99 (connection or
     * parsing failure) are also used as codes.
     */
    private static final int HANDLER_MASSAGE_GET_DETAILS_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_DETAILS_SUCCESS = 1;
    /**
     * Written by the network callback before it sends the failure message; the handler shows it
     * only when arg1 is 2333.
     */
    private String mErrorMsg = "";
    private RelativeLayout mrlBack;
    private List<FJBean> mFJList = null;
    private ListView mlvFJ;
    private FlowManagerBean mCheckBean = null;
    private FlowDetailsBean mFlowDetailsBean = null;
    private TaskFollowItemFJAdapter mAdapter = null;
    private ExpandableListView mExpandableListView;
    private FlowDetailsExpandableAdapter mExpandAdapter;
    private TextView mtvLcmc, mtvLcbz, mtvLcms, mtvCJR, mtvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_details);
        // May be null; then no request is made and no progress dialog is shown.
        mCheckBean = (FlowManagerBean) getIntent().getSerializableExtra("bean");
        initView();
        onClick();
        if (mCheckBean != null)
            getFlowDetails();
    }

    private void initView() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvLcmc = (TextView) findViewById(R.id.flow_details_tv_lcmc);
        mtvLcbz = (TextView) findViewById(R.id.flow_details_tv_lcbz);
        mtvLcms = (TextView) findViewById(R.id.flow_details_tv_lcms);
        mtvCJR = (TextView) findViewById(R.id.flow_details_tv_cjr);
        mtvTime = (TextView) findViewById(R.id.flow_details_tv_time);
        mlvFJ = (ListView) findViewById(R.id.flow_details_listview);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // Removes the default expand arrow from each group row.
        mExpandableListView.setGroupIndicator(null);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group when one expands, e.g. with 3 groups, expanding
                // group 1 collapses groups 0 and 2.
                int count = mExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        mExpandableListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * 获取流程详情
     */
    private void getFlowDetails() {
        // The progress dialog is dismissed only in mAddCDHandler, and each path in the callback
        // below sends it exactly one message.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        //计算签名值
        Map<String, String> map = new HashMap();
        map.put("id", "" + mCheckBean.getId());
        map.put("lcid", mCheckBean.getLcid());
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder().add("id", "" + mCheckBean.getId())
                .add("lcid", mCheckBean.getLcid())
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.flowDetailsUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so results are handed to
        // mAddCDHandler instead of updating views here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only HTTP 200 bodies are parsed; any other status closes the response and
                    // reports code 99.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // Server code "1" means success, "2" means login timeout (88), and any
                            // other value sends the server message with arg1 2333. A body that
                            // does not parse to an object gives a failure without arg1, so the
                            // generic toast is shown.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject data = json.getAsJsonObject("data");
                                mFlowDetailsBean = new Gson().fromJson(data, FlowDetailsBean.class);
                                //请求数据成功
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                //登录超时
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                //请求数据失败
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }

                    } else {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may update views.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the dialog closes for every code, including ones that
            // just show a toast.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_DETAILS_LOSE:
                    //获取详情失败
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(FlowDetailsActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(FlowDetailsActivity.this, "获取详情失败，请重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_DETAILS_SUCCESS:
                    //获取详情成功
                    try {
                        mFJList = new ArrayList<>();
                        for (int j = 0; j < mFlowDetailsBean.getListLcgljbxxfj().size(); j++) {
                            FlowDetailsBean.ListLcgljbxxfjBean fjBean = mFlowDetailsBean.getListLcgljbxxfj().get(j);
                            FJBean fj = new FJBean();
                            fj.setFileName(fjBean.getFjmc());
                            fj.setFileUrl(fjBean.getFjcclj());
                            String url = fj.getFileUrl();
                            // Takes the text after the last dot, e.g. "files/photo.jpg" gives
                            // "jpg" and the image type. With no dot, lastIndexOf is -1, so the
                            // whole URL is compared. The match is case-sensitive, so "PNG" becomes
                            // file/type.
                            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
                            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                                fj.setFileType("image/type");
                            } else {
                                fj.setFileType("file/type");
                            }
                            mFJList.add(fj);
                        }
                        // The attachment list is hidden when the flow has no attachments.
                        if (mFJList.size() > 0) {
                            mlvFJ.setVisibility(View.VISIBLE);
                            mAdapter = new TaskFollowItemFJAdapter(FlowDetailsActivity.this, mFJList, false);
                            mlvFJ.setAdapter(mAdapter);
                            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
                        } else {
                            mlvFJ.setVisibility(View.GONE);
                        }
                        mtvLcmc.setText(mFlowDetailsBean.getLcmc());
                        mtvLcbz.setText(mFlowDetailsBean.getLcbz() + "步骤");
                        mtvLcms.setText(mFlowDetailsBean.getLcms());
                        mtvCJR.setText(mFlowDetailsBean.getLrryMc());
                        // The date is formatted only for a positive time; otherwise the time view
                        // keeps its layout text.
                        if (mFlowDetailsBean.getLrrq() > 0) {
                            mtvTime.setText(Util.getDateTime(mFlowDetailsBean.getLrrq(), "yyyy-MM-dd"));
                        }
                        List<FlowDetailsBean.ListLcglbzxxBean> group = mFlowDetailsBean.getListLcglbzxx();
                        // The step adapter is set only for a non-empty list, so an empty or
                        // missing list leaves the expandable view with no adapter.
                        if (group != null && group.size() > 0) {
                            mExpandAdapter = new FlowDetailsExpandableAdapter(FlowDetailsActivity.this, group);
                            mExpandableListView.setAdapter(mExpandAdapter);
                        }
                    } catch (Exception e) {
                        MsgToast.toast(FlowDetailsActivity.this, "获取详情失败，请重试", "s");
                    }
                    break;
                case 88:
                    //登录超时，重新登录
                    MsgToast.toast(FlowDetailsActivity.this, "登录超时，请重新登录", "s");
                    // Opens the login screen with mark 1; this activity is not finished and stays
                    // on the back stack.
                    Intent intent = new Intent(FlowDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    //请求失败
                    MsgToast.toast(FlowDetailsActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
}
