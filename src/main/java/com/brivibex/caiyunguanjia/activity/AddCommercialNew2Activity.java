/*
 * Lets the user choose a contact-method type and enter a contact value, then looks up matching
 * customers on the server and lists them so one can be picked or a new one created. The lookup
 * runs on an OkHttp worker thread. That thread stores the parsed result in khxx, or a server
 * message in mErrorMsg, and then posts a code to mAddCDHandler. The handler runs on the main
 * thread, closes the progress indicator and fills the list or shows a toast. The product fields
 * read from the intent in onCreate go unchanged to AddCommercialNew3Activity, and a result of 1
 * from that screen is passed back up before this one finishes.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.AddCommercialNew2KhAdapter;
import com.brivibex.caiyunguanjia.bean.Khxx;
import com.brivibex.caiyunguanjia.popwindow.AddBusinessQdlxPop;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddCommercialNew2Activity extends BaseActivity {
    @BindView(R.id.add_commercial_new_2_choosetype)
    TextView addCommercialNew2Choosetype;
    @BindView(R.id.add_commercial_new_2_num)
    EditText addCommercialNew2Num;
    @BindView(R.id.add_commercial_new_2_kh_lv)
    ListView addCommercialNew2KhLv;
    @BindView(R.id.click_add_commercial_new_2_exitshow)
    LinearLayout clickAddCommercialNew2Exitshow;
    /**
     * Parsed lookup response, written on the network thread before the success message is sent.
     * The handler and the list click listener read it, and list positions index into its data
     * list.
     */
    private Khxx khxx;
    /**
     * These product fields are copied from the launching intent in onCreate and are only forwarded
     * to the next screen.
     */
    private String CPFLBKDM;
    private String CPFLBKMC;
    private String CPDM="";
    private String CPMC;
    private AddBusinessQdlxPop mPopupWindow;
    private AddCommercialNew2KhAdapter mAdapter;
    /**
     * Server-supplied error text, set just before a failure message carrying arg1 2333 so the
     * handler can show it.
     */
    private String mErrorMsg;
    private static final int HANDLER_MASSAGE_GET_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_SUCCESS = 1;
    /**
     * Receives codes from the lookup callback: 1 success, 0 failure, 88 when the server answers
     * code "2", and 99 for a non-200 HTTP status. It is built with the no-argument constructor
     * while the activity is created, so it handles messages on the main thread.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome ends the wait started in getkhxx, so the progress indicator is closed
            // before branching.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_GET_SUCCESS: {
                    // An empty data list is a valid answer meaning no customer has this contact;
                    // the list area is hidden and the user is told to create a new customer
                    // instead.
                    if (khxx.getData().size() > 0) {
                        clickAddCommercialNew2Exitshow.setVisibility(View.VISIBLE);
                        mAdapter = new AddCommercialNew2KhAdapter(AddCommercialNew2Activity.this, khxx.getData());
                        addCommercialNew2KhLv.setAdapter(mAdapter);
                        // Resizes the list from its children, so the adapter must be attached
                        // first.
                        ViewUtil.setListViewHeightBasedOnChildren(addCommercialNew2KhLv);
                    } else {
                        MsgToast.toast(AddCommercialNew2Activity.this, "该联系方式无关联用户,请以新用户身份创建", "s");
                        clickAddCommercialNew2Exitshow.setVisibility(View.GONE);
                    }
                    break;
                }
                case HANDLER_MASSAGE_GET_LOSE: {
                    // arg1 2333 marks a server-reported failure whose text is in mErrorMsg.
                    // Transport failures, parse errors and a null JSON object leave arg1 at 0 and
                    // show the generic message.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddCommercialNew2Activity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddCommercialNew2Activity.this, "暂无数据", "s");
                    }
                    break;
                }
                case 88: {
                    MsgToast.toast(AddCommercialNew2Activity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(AddCommercialNew2Activity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                }
                case 99: {
                    MsgToast.toast(AddCommercialNew2Activity.this, getString(R.string.http_connection_error), "s");
                    break;
                }
            }
        }
    };
    /**
     * 当键盘弹出隐藏的时候会 调用此方法。
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Cached on the first layout pass; that first call does no resizing.
        private View rootView = null;

        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getScreenHeight();
                // Height hidden below the visible frame. For example, a 1920 px screen whose
                // visible frame ends at 1200 gives 720, which becomes the content view's bottom
                // margin; when the keyboard closes, the difference shrinks and the margin follows.
                int heightDifference = screenHeight - r.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params get the new margin; for any other
                // margin params the check above still passes, no margin is set, and layout is
                // still requested.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }
        }

        private int getScreenHeight() {
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            // Full display height in pixels, the reference the visible frame's bottom is measured
            // against.
            return outMetrics.heightPixels;
        }
    };
    /**
     * Contact-type code set by the popup, 001 to 005, matching its five labels. It is empty until
     * chosen, which blocks the lookup.
     */
    private String lxfslx = "";
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The label is recolored on any popup click, including ids not handled below; those
            // leave the popup open and the code unchanged.
            addCommercialNew2Choosetype.setTextColor(getResources().getColor(R.color.gray));
            switch (v.getId()) {
                case R.id.pop_tv_x_mp: {
                    lxfslx = "001";
                    mPopupWindow.dismiss();
                    addCommercialNew2Choosetype.setText("手机号");
                    break;
                }
                case R.id.pop_tv_x_tel: {
                    lxfslx = "002";
                    mPopupWindow.dismiss();
                    addCommercialNew2Choosetype.setText("固定电话");
                    break;
                }
                case R.id.pop_tv_x_email: {
                    lxfslx = "003";
                    mPopupWindow.dismiss();
                    addCommercialNew2Choosetype.setText("电子邮箱");
                    break;
                }
                case R.id.pop_tv_x_wx: {
                    lxfslx = "004";
                    mPopupWindow.dismiss();
                    addCommercialNew2Choosetype.setText("微信号");
                    break;
                }
                case R.id.pop_tv_x_qq: {
                    lxfslx = "005";
                    mPopupWindow.dismiss();
                    addCommercialNew2Choosetype.setText("QQ号");
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_commercial_new_2);
        // Binding must come before initViews and onClick, which use the annotated views.
        ButterKnife.bind(this);
        initViews();
        // Missing extras leave these fields null; they are only passed on.
        CPFLBKDM=getIntent().getStringExtra("CPFLBKDM");
        CPFLBKMC=getIntent().getStringExtra("CPFLBKMC");
        CPDM=getIntent().getStringExtra("CPDM");
        CPMC=getIntent().getStringExtra("CPMC");
        // Attaches the list item and text listeners; this is a setup step, not a click handler.
        onClick();
    }

    /**
     * Posts a signed customer lookup for a contact value of the currently selected type; the
     * result arrives later through mAddCDHandler.
     */
    private void getkhxx(String num) {
        showPro(AddCommercialNew2Activity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        // The signature covers every posted field except appkey and sign. The form below must send
        // the same values, so a changed field has to change in both places.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("lxfsdm", num);
        map.put("lxfslx", lxfslx);
        map.put("timestamp", timeStr);
        try {
            // The token goes to the signing routine only as a prefix and is never sent as a form
            // field.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("lxfsdm", num)
                .add("lxfslx", lxfslx)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.getkhxx)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so they only set fields and post messages;
        // views are touched only in the handler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_GET_LOSE;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any non-200 status is reported as a connection error, code 99, without
                    // reading the body.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A response without "code" throws here and falls into the catch,
                            // which reports a generic failure.
                            String result = json.get("code").getAsString();
                            String s=json.toString();
                            if ("1".equals(result)) {
                                // The whole JSON object is parsed into Khxx. khxx is assigned
                                // before the message is sent so the handler sees it.
                                khxx=GsonUtil.GsonToBean(s,Khxx.class);
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    private void initViews() {
    }

    private void onClick() {
        addCommercialNew2KhLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent2 = new Intent(AddCommercialNew2Activity.this, AddCommercialNew3Activity.class);
                // Passes the chosen customer record, cast to Serializable, with the product
                // fields; type "0" is sent both here and on the create-new path.
                intent2.putExtra("khxx", (Serializable)khxx.getData().get(position));
                intent2.putExtra("CPFLBKDM",CPFLBKDM);
                intent2.putExtra("CPFLBKMC",CPFLBKMC);
                intent2.putExtra("CPDM",CPDM);
                intent2.putExtra("CPMC",CPMC);
                intent2.putExtra("type","0");
                // Request code 0 ties the returned result to onActivityResult.
                startActivityForResult(intent2,0);
            }
        });
        addCommercialNew2Num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the keyboard layout listener from the decor view's observer so it no longer
        // runs after destruction.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @OnClick({R.id.back, R.id.click_add_commercial_new_2_cj, R.id.click_add_commercial_new_2_qd, R.id.add_commercial_new_2_choosetype})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_commercial_new_2_choosetype:
                // Avoids stacking a second popup while one is visible; otherwise a new one
                // replaces the old reference.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    mPopupWindow = new AddBusinessQdlxPop(AddCommercialNew2Activity.this, addCommercialNew2Choosetype, popItemsOnClick);
                }
                break;
            case R.id.click_add_commercial_new_2_qd:
                // A lookup needs a selected type and a non-blank number. For example, "  " trims
                // to empty and only shows a prompt.
                if (lxfslx.length()>0) {
                    String trim=addCommercialNew2Num.getText().toString().trim();
                    if(trim.length()>0){
                        getkhxx(trim);
                    }else {
                        MsgToast.toast(this,"请输入联系号码","s");
                    }
                }else {
                    MsgToast.toast(this,"请选择联系方式","s");
                }
                break;
            case R.id.click_add_commercial_new_2_cj:
                // The create-new path opens the next screen without a khxx extra.
                Intent intent = new Intent(this, AddCommercialNew3Activity.class);
                intent.putExtra("CPFLBKDM",CPFLBKDM);
                intent.putExtra("CPFLBKMC",CPFLBKMC);
                intent.putExtra("CPDM",CPDM);
                intent.putExtra("CPMC",CPMC);
                intent.putExtra("type","0");
                startActivityForResult(intent,0);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Result 1 from the next screen is passed to this screen's caller, which closes
                // it, so a completed flow unwinds the whole chain. Other results leave this screen
                // open.
                if(resultCode==1){
                    setResult(1);
                    finish();
                }
                break;
        }
    }
}
