/*
 * Shows one product's details and lets the user switch its listed status (sjzt) between "1" and
 * "0". onCreate reads the product bean from the intent and calls getviewinfomation, which posts a
 * signed form request and fills the text views, the switch icon, the attachment list and the link
 * list from the reply. Tapping the switch opens a confirm dialog whose OK calls shangxiajiaFlow
 * with the opposite status. That call posts through the shared OkHttpClient and hands every
 * outcome to mAddCDHandler, which updates the icon on the UI thread. The field shangxiajia_sjzt is
 * the shared state: the detail reply and a confirmed toggle write it, and the dialog reads it.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.ProductDetailsLinkAdapter;
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemFJAdapter;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.ProductManagerBean;
import com.brivibex.caiyunguanjia.bean.Viewinfomation;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.brivibex.caiyunguanjia.view.SuperListView;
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

/**
 * Screen for one product: the intent's "bean" extra supplies the product uuid, and the server
 * supplies every value shown.
 */
public class ProductDetailsActivity extends BaseActivity {
    @BindView(R.id.product_detail_tv_cpbk)
    TextView productDetailTvCpbk;
    @BindView(R.id.product_detail_tv_cpdl)
    TextView productDetailTvCpdl;
    @BindView(R.id.product_detail_tv_cpmc)
    TextView productDetailTvCpmc;
    @BindView(R.id.product_detail_tv_cpjg)
    TextView productDetailTvCpjg;
    @BindView(R.id.product_detail_tv_ywlx)
    TextView productDetailTvYwlx;
    /**
     * Shows the on or off icon for the current status and is also the click target that opens the
     * confirm dialog.
     */
    @BindView(R.id.product_detail_iv_switch)
    ImageView productDetailIvSwitch;
    @BindView(R.id.product_detail_tv_cpms)
    TextView productDetailTvCpms;
    /**
     * Gets an adapter only when the detail reply has a non-empty ProductLinkInfo list.
     */
    @BindView(R.id.product_detail_link_lv)
    SuperListView productDetailLinkLv;
    /**
     * Wraps the attachment list; shown when the reply has attachments and hidden otherwise.
     */
    @BindView(R.id.product_detail_fj_show)
    LinearLayout productDetailFjShow;
    @BindView(R.id.product_detail_fj)
    SuperListView productDetailFj;

    private static final int HANDLER_MASSAGE_GET_DETAILS_LOSE = 0;//获取产品详情失败
    private static final int HANDLER_MASSAGE_GET_DETAILS_SUCCESS = 1;//获取产品详情成功
    /**
     * Handler codes for the toggle request; 88 and 99 are used as literal codes beside these two.
     */
    private static final int HANDLER_MASSAGE_changeShowStatic_LOSE = 4;//更改上下架状态失败
    private static final int HANDLER_MASSAGE_changeShowStatic_SUCCESS = 5;//更改上下架状态成功
    /**
     * Written on the OkHttp thread just before a failure message with arg1 2333 is sent, and read
     * in the handler only for that message.
     */
    private String mErrorMsg = "";
    /**
     * Kept between taps so a dialog that is already showing is reused instead of stacked.
     */
    private CommonDialog mCommonDlg1;
    /**
     * Starts as "", which the dialog treats like any value other than "1", so before details load
     * it offers to list the product (target "1").
     */
    String shangxiajia_sjzt = "";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views while the OkHttp callbacks may not.
     */
    private Handler mAddCDHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the progress shown by shangxiajiaFlow closes for every
            // message, including codes no case matches.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_changeShowStatic_LOSE:
                    // 2333 marks the reply-with-message path; other failure messages come from
                    // obtainMessage with arg1 0 and get the generic text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ProductDetailsActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(ProductDetailsActivity.this, "上下架失败,请稍后重试", "s");
                    }
                    break;
                case HANDLER_MASSAGE_changeShowStatic_SUCCESS:
                    // msg.obj is the status that was sent, so the field changes only after the
                    // server answers code "1"; e.g. sending "0" stores "0" and shows the off icon.
                    shangxiajia_sjzt = (String) msg.obj;
                    if (shangxiajia_sjzt.equals("1")) {
                        productDetailIvSwitch.setImageResource(R.mipmap.charge_btn_on);
                    } else {
                        productDetailIvSwitch.setImageResource(R.mipmap.charge_btn_off);
                    }
                    break;
                // Sent when the toggle reply has code "2"; opens LoginActivity with extra mark 1
                // and leaves this activity on the stack.
                case 88:
                    MsgToast.toast(ProductDetailsActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                // Sent on network failure or on any HTTP status other than 200.
                case 99:
                    MsgToast.toast(ProductDetailsActivity.this,
                            getString(R.string.http_connection_error), "s");
                    break;
            }
        }

    };
    /**
     * Null when the intent has no "bean" extra; the details are then never requested.
     */
    private ProductManagerBean productManagerBean;
    private ProductDetailsLinkAdapter productDetailsLinkAdapter;
    private TaskFollowItemFJAdapter mInfoFJAdapter;
    /**
     * Replaced by a new list on each successful detail load, even when the reply has no
     * attachments.
     */
    private List<FJBean> mFJList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        ButterKnife.bind(this);
        // The extra key "bean" must match what the starting screen puts, and the object must be a
        // ProductManagerBean.
        productManagerBean = (ProductManagerBean) getIntent().getSerializableExtra("bean");
        if (productManagerBean != null) {
            getviewinfomation();
        }
    }

    /**
     * Builds two maps from the same values: map, which is signed with a "token=...&" prefix, and
     * params, which is sent and adds appkey and the sign. Both share one timestamp, so the signed
     * and sent values agree. If encoding fails the sign stays "" and the request is still sent.
     */
    private void getviewinfomation() {
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("cpuuid", productManagerBean.getCpuuid());
        // dljgId carries the same value as dljguuid.
        map.put("dljgId", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("cpuuid", productManagerBean.getCpuuid());
        params.put("dljgId", Global.global_dljguuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.viewinfomation, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    // Only code "1" fills the screen; any other code shows a generic toast, with
                    // no login redirect as in the toggle flow.
                    String code = json.get("code").getAsString();
                    String s = json.toString();
                    if ("1".equals(code)) {
                        Viewinfomation viewinfomation = GsonUtil.GsonToBean(s, Viewinfomation.class);
                        productDetailTvCpbk.setText(viewinfomation.getProductInfo().getCpbkMc());
                        productDetailTvCpdl.setText(viewinfomation.getProductInfo().getCpdlMc());
                        productDetailTvCpmc.setText(viewinfomation.getProductInfo().getCpmc());
                        // Shows the low and high price joined by a tilde, e.g. zdj 54 and zgj 656
                        // read as "54" + "~" + "656", subject to how the getters format numbers.
                        productDetailTvCpjg.setText(viewinfomation.getProductInfo().getZdj() + "~" + viewinfomation.getProductInfo().getZgj());
                        // Only "002" is read as one-time business; every other value, such as
                        // "001", is shown as agency business.
                        if (viewinfomation.getProductInfo().getYwlx().equals("002")) {
                            productDetailTvYwlx.setText("一次性业务");
                        } else {
                            productDetailTvYwlx.setText("代理业务");
                        }
                        // Appending "" turns sjzt into text whatever its type, e.g. 1 becomes "1"
                        // and selects the on icon; the switch dialog later reads this value.
                        shangxiajia_sjzt = viewinfomation.getProductInfo().getSjzt() + "";//上下架
                        if (shangxiajia_sjzt.equals("1")) {
                            productDetailIvSwitch.setImageResource(R.mipmap.charge_btn_on);
                        } else {
                            productDetailIvSwitch.setImageResource(R.mipmap.charge_btn_off);
                        }
                        // An empty description shows placeholder text in a different gray, so an
                        // empty field looks different from real text.
                        if (viewinfomation.getProductInfo().getCpms().length() > 0) {
                            productDetailTvCpms.setText(viewinfomation.getProductInfo().getCpms());
                            productDetailTvCpms.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            productDetailTvCpms.setText("暂无描述");
                            productDetailTvCpms.setTextColor(getResources().getColor(R.color.text_gray_3));
                        }
                        mFJList = new ArrayList<>();
                        List<Viewinfomation.ProductFileBean> productFile = viewinfomation.getProductFile();
                        // A null or empty file list hides the container and sets no new adapter.
                        if (productFile != null && productFile.size() > 0) {
                            productDetailFjShow.setVisibility(View.VISIBLE);
                            // Maps each file's fjmc to the name, wjlx to the type and fjcclj to
                            // the URL, keeping the reply's order.
                            for (int i = 0; i < productFile.size(); i++) {
                                FJBean fj = new FJBean();
                                Viewinfomation.ProductFileBean productFileBean = productFile.get(i);
                                fj.setFileName(productFileBean.getFjmc());
                                fj.setFileType(productFileBean.getWjlx());
                                fj.setFileUrl(productFileBean.getFjcclj());
                                mFJList.add(fj);
                            }
                            mInfoFJAdapter = new TaskFollowItemFJAdapter(ProductDetailsActivity.this, mFJList);
                            productDetailFj.setAdapter(mInfoFJAdapter);
                        } else {
                            productDetailFjShow.setVisibility(View.GONE);
                        }
                        // The adapter gets the link list and the link file list together; when the
                        // link list is null or empty the list view keeps whatever adapter it had.
                        if (viewinfomation.getProductLinkInfo() != null && viewinfomation.getProductLinkInfo().size() > 0) {
                            productDetailsLinkAdapter = new ProductDetailsLinkAdapter(ProductDetailsActivity.this,
                                    viewinfomation.getProductLinkInfo(), viewinfomation.getProductLinkFile());
                            productDetailLinkLv.setAdapter(productDetailsLinkAdapter);
                        }
                    } else {
                        MsgToast.toast(ProductDetailsActivity.this, "获得产品详情失败", "s");
                    }
                }
                // Also reached when the reply does not parse to a JSON object, so the progress
                // closes in that case too, though no toast is shown.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ProductDetailsActivity.this, "获得产品详情失败", "s");
            }
        });
    }

    /**
     * ButterKnife routes clicks on the back button and the status switch here after bind in
     * onCreate.
     */
    @OnClick({R.id.back, R.id.product_detail_iv_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.product_detail_iv_switch:
                // A new dialog is built unless the old one is still showing; the text and
                // listeners below are set again on every tap either way.
                if (mCommonDlg1 == null || !mCommonDlg1.isShowing()) {
                    mCommonDlg1 = new CommonDialog(this, R.style.CustomDialog, R.layout.dialog_down_finish);
                }
                mCommonDlg1.setCanceledOnTouchOutside(true);
                mCommonDlg1.show();
                TextView tvContent = (TextView) mCommonDlg1.findViewById(R.id.common_dialog_content);
                // The field keeps the current state. The prompt asks about the opposite of it,
                // and OK sends that opposite value.
                final String target;
                if (shangxiajia_sjzt.equals("1")) {
                    target = "0";
                    tvContent.setText("确认下架此产品？");
                } else {
                    target = "1";
                    tvContent.setText("确认上架此产品？");
                }
                TextView tvOk = (TextView) mCommonDlg1.findViewById(R.id.common_dialog_ok);
                TextView tvCancel = (TextView) mCommonDlg1.findViewById(R.id.common_dialog_cancel);
                tvOk.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Sends the request and closes the dialog at once; the icon changes only
                        // later, when the handler gets a success message.
                        shangxiajiaFlow(target, productManagerBean.getCpuuid());
                        mCommonDlg1.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Cancel only closes the dialog; no state changes.
                        mCommonDlg1.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * The parameter hides the field of the same name, so only the passed value is sent from here.
     * On success the handler stores this value in the field and picks the icon from it.
     */
    public void shangxiajiaFlow(final String shangxiajia_sjzt, String cpuuid) {
        showPro(ProductDetailsActivity.this);
        // Keeps "" if signing throws, and the request is then sent with an empty sign.
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("cpuuid", cpuuid);
        map.put("sjzt", shangxiajia_sjzt);
        map.put("dljgId", Global.global_dljguuid);
        // Here zydm is filled with global_zyuuid, in both the signed map and the body below, so
        // the sign covers the same value that is sent.
        map.put("zydm", Global.global_zyuuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Mirrors the signed map field for field and adds appkey and sign; a field added to one
        // and not the other makes the sign cover different data than the body.
        RequestBody body = new FormBody.Builder()
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("cpuuid", cpuuid)
                .add("sjzt", shangxiajia_sjzt)
                .add("dljgId", Global.global_dljguuid)
                .add("zydm", Global.global_zyuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        final Request request = new Request.Builder()
                .url(Constant.getChangeShowStatic)
                .post(body)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, so every result is passed to
        // mAddCDHandler as a message rather than applied to views here.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status is treated like a network failure (code 99), and the
                    // response is closed because its body is never read.
                    if (response.code() != 200) {
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    // string() reads the whole body and closes it, so no explicit close is needed
                    // on this path.
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if (json != null) {
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_changeShowStatic_SUCCESS;
                            // Carries the parameter, the requested status, not the field, so the
                            // handler stores what the server accepted.
                            msg.obj = shangxiajia_sjzt;
                            mAddCDHandler.sendMessage(msg);
                        } else if ("2".equals(result)) {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = 88;
                            mAddCDHandler.sendMessage(msg);
                        } else {
                            // Set before the message is sent, so the handler reads the server's
                            // text for this reply.
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_changeShowStatic_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    } else {
                        // A body that does not parse to a JSON object gives a failure with arg1 0,
                        // which shows the generic text.
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_changeShowStatic_LOSE;
                        mAddCDHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_changeShowStatic_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * A JSON text with the same top-level keys that requestSuccess reads: ProductInfo,
     * ProductFile, code, ProductLinkInfo, message and ProductLinkFile.
     */
    String ss = "{\"ProductInfo\":{\"id\":0,\"cpbkDm\":\"004\",\"cpbkMc\":\"\u00e4\u00ba\u00ba\u00e4\u00ba\u008b\u00e6\u009c\u008d\u00e5\u008a\u00a1\",\"cpdlDm\":\"004002\",\"cpdlMc\":\"\u00e5\u00b1\u0085\u00e4\u00bd\u008f\u00e8\u00af\u0081\u00e6\u0088\u00b7\u00e5\u008f\u00a3\",\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"cpmc\":\"\u00e5\u008f\u00a4\u00e4\u00ba\u00ba\",\"ywlx\":\"001\",\"dljgId\":\"\",\"zdj\":54.00,\"zgj\":656.00,\"sjzt\":1,\"sjsj\":1544599660000,\"xjsj\":1544599046000,\"cpdw\":\"次\",\"cpms\":\"\u00e5\u0093\u00a6\u00e9\u0093\u00ba\",\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrmc\":\"张三\",\"lrrq\":1544580356000,\"gxry\":\"\",\"gxrmc\":\"张三\",\"gxrq\":1544604226000,\"scry\":\"\",\"blcs\":0,\"scrq\":\"\"},\"ProductFile\":[{\"fjcclj\":\"http://files.example/archives/DL0000000344/product/process/20181212190635950113.jpg\",\"wjdx\":\"1296383\",\"fjmc\":\"6f2f218a0c96fb03483a4ff7d71ab075_r.jpg\",\"wjlx\":\"image/jpeg\",\"id\":62,\"uuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\"}],\"code\":\"1\",\"ProductLinkInfo\":[{\"id\":0,\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"hjuuid\":\"96c328bf-0449-4093-bfdd-90374a4395c2\",\"hjmc\":\"办理完成\",\"hjms\":\"\",\"dljgId\":\"\",\"clrlxdm\":\"\",\"clruuid\":\"\",\"clrmc\":\"\",\"clsx\":0,\"pcdm\":\"\",\"pcmc\":\"\",\"hjxh\":1,\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrq\":\"\",\"gxry\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"scrq\":\"\"},{\"id\":0,\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"hjuuid\":\"21eefdec-0817-48a6-93e5-27f735149fa0\",\"hjmc\":\"\u00e8\u00be\u009b\u00e9\u0085\u00b8\",\"hjms\":\"\u00e8\u00bf\u0098\u00e8\u00a6\u0081\u00e5\u008a\u00a0\u00e7\u008f\u00ad\",\"dljgId\":\"\",\"clrlxdm\":\"\",\"clruuid\":\"\",\"clrmc\":\"\",\"clsx\":0,\"pcdm\":\"\",\"pcmc\":\"\",\"hjxh\":1,\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrq\":\"\",\"gxry\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"scrq\":\"\"},{\"id\":0,\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"hjuuid\":\"21eefdec-0817-48a6-93e5-27f735149fa0\",\"hjmc\":\"\u00e8\u00be\u009b\u00e9\u0085\u00b8\",\"hjms\":\"\u00e8\u00bf\u0098\u00e8\u00a6\u0081\u00e5\u008a\u00a0\u00e7\u008f\u00ad\",\"dljgId\":\"\",\"clrlxdm\":\"\",\"clruuid\":\"\",\"clrmc\":\"\",\"clsx\":0,\"pcdm\":\"\",\"pcmc\":\"\",\"hjxh\":1,\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrq\":\"\",\"gxry\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"scrq\":\"\"},{\"id\":0,\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"hjuuid\":\"21eefdec-0817-48a6-93e5-27f735149fa0\",\"hjmc\":\"\u00e8\u00be\u009b\u00e9\u0085\u00b8\",\"hjms\":\"\u00e8\u00bf\u0098\u00e8\u00a6\u0081\u00e5\u008a\u00a0\u00e7\u008f\u00ad\",\"dljgId\":\"\",\"clrlxdm\":\"\",\"clruuid\":\"\",\"clrmc\":\"\",\"clsx\":0,\"pcdm\":\"\",\"pcmc\":\"\",\"hjxh\":1,\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrq\":\"\",\"gxry\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"scrq\":\"\"},{\"id\":0,\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"hjuuid\":\"21eefdec-0817-48a6-93e5-27f735149fa0\",\"hjmc\":\"\u00e8\u00be\u009b\u00e9\u0085\u00b8\",\"hjms\":\"\u00e8\u00bf\u0098\u00e8\u00a6\u0081\u00e5\u008a\u00a0\u00e7\u008f\u00ad\",\"dljgId\":\"\",\"clrlxdm\":\"\",\"clruuid\":\"\",\"clrmc\":\"\",\"clsx\":0,\"pcdm\":\"\",\"pcmc\":\"\",\"hjxh\":1,\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrq\":\"\",\"gxry\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"scrq\":\"\"},{\"id\":0,\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"hjuuid\":\"21eefdec-0817-48a6-93e5-27f735149fa0\",\"hjmc\":\"\u00e8\u00be\u009b\u00e9\u0085\u00b8\",\"hjms\":\"\u00e8\u00bf\u0098\u00e8\u00a6\u0081\u00e5\u008a\u00a0\u00e7\u008f\u00ad\",\"dljgId\":\"\",\"clrlxdm\":\"\",\"clruuid\":\"\",\"clrmc\":\"\",\"clsx\":0,\"pcdm\":\"\",\"pcmc\":\"\",\"hjxh\":1,\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrq\":\"\",\"gxry\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"scrq\":\"\"},{\"id\":0,\"cpuuid\":\"d37d9f93-26a8-4a5c-91fa-b758d8d77b55\",\"hjuuid\":\"21eefdec-0817-48a6-93e5-27f735149fa0\",\"hjmc\":\"\u00e8\u00be\u009b\u00e9\u0085\u00b8\",\"hjms\":\"\u00e8\u00bf\u0098\u00e8\u00a6\u0081\u00e5\u008a\u00a0\u00e7\u008f\u00ad\",\"dljgId\":\"\",\"clrlxdm\":\"\",\"clruuid\":\"\",\"clrmc\":\"\",\"clsx\":0,\"pcdm\":\"\",\"pcmc\":\"\",\"hjxh\":1,\"scbz\":0,\"xtmr\":0,\"lrry\":\"\",\"lrrq\":\"\",\"gxry\":\"\",\"gxrq\":\"\",\"scry\":\"\",\"scrq\":\"\"}],\"message\":\"成功！\",\"ProductLinkFile\":[{\"fjcclj\":\"http://files.example/archives/DL0000000344/product/step/20181212190706608899.png\",\"wjdx\":\"14934\",\"fjmc\":\"QQ图片20180905091929.png\",\"wjlx\":\"image/png\",\"id\":64,\"uuid\":\"21eefdec-0817-48a6-93e5-27f735149fa0\"},{\"fjcclj\":\"http://files.example/archives/DL0000000344/product/step/20181212190657386362.png\",\"wjdx\":\"17888\",\"fjmc\":\"QQ图片20180824114728.png\",\"wjlx\":\"image/png\",\"id\":63,\"uuid\":\"96c328bf-0449-4093-bfdd-90374a4395c2\"}]}";
}
