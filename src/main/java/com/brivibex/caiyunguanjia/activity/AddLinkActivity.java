/*
 * Adds, edits or deletes one link of a product, using signed form posts to the server. onCreate
 * picks the mode from the intent: a linkbean extra fills the fields and shows the delete action,
 * and without it the screen asks the server for a new hjuuid. saveLink, getHjuuid and
 * deleteProductLink each build their parameters twice, once for SignToken and once for the post.
 * These three requests share the hjuuid field, and saving needs it to be non-empty. A global
 * layout listener sets the content's bottom margin so the keyboard does not cover the fields.
 */
package com.brivibex.caiyunguanjia.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.brivibex.caiyunguanjia.bean.Viewinfomation;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class AddLinkActivity extends BaseActivity {
    @BindView(R.id.add_step_fj_listview)
    ListView addStepFjListview;
    @BindView(R.id.add_step_ll_all)
    LinearLayout addStepLlAll;
    @BindView(R.id.add_link_et_name)
    EditText addLinkEtName;
    @BindView(R.id.add_link_tv_title_shanchu)
    TextView addLinkTvTitleShanchu;
    @BindView(R.id.add_link_tv_title)
    TextView addLinkTvTitle;
    @BindView(R.id.add_link_hjms)
    EditText addLinkHjms;

    /**
     * Created lazily by deleteCommitDlg and reused only while it is still showing.
     */
    private CommonDialog mCommonDlg;

    private String cpuuid = "";//产品uuid
    private String hjuuid = "";//环节uuid
    private String hjxh;//环节序号
    /**
     * Non-null only when the screen was opened to edit an existing link; its hjuuid then takes the
     * place of one fetched from the server.
     */
    private Viewinfomation.ProductLinkInfoBean productLinkInfoBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_link);
        ButterKnife.bind(this);
        // Registered on the decor view's tree here and removed in onDestroy; it is called after
        // every global layout pass.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // cpuuid and hjxh are taken straight from the intent and sent unchanged by saveLink, so a
        // missing extra leaves them null in the request.
        cpuuid = getIntent().getStringExtra("cpuuid");
        hjxh = getIntent().getStringExtra("hjxh");
        productLinkInfoBean = (Viewinfomation.ProductLinkInfoBean) getIntent().getSerializableExtra("linkbean");
        // Edit mode: hjuuid comes from the bean, so no getHjuuid request is made, and the delete
        // action becomes visible.
        if (productLinkInfoBean != null) {
            addLinkTvTitle.setText("修改环节");
            hjuuid = productLinkInfoBean.getHjuuid();
            addLinkEtName.setText(productLinkInfoBean.getHjmc());
            addLinkHjms.setText(productLinkInfoBean.getHjms());
            addLinkTvTitleShanchu.setVisibility(View.VISIBLE);
        } else {
            addLinkTvTitle.setText("添加环节");
            addLinkTvTitleShanchu.setVisibility(View.GONE);
            // This call is asynchronous. hjuuid stays empty until the reply arrives, and saving
            // is refused while it is empty.
            getHjuuid();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops layout callbacks from reaching this destroyed activity
        // through the decor view.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: finish() closes the screen and returning true stops the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns true to BaseActivity's enableSliding hook; its effect is decided in BaseActivity.
     */
    @Override
    protected boolean enableSliding() {
        return true;
    }


    /**
     * 添加流程节点
     */
    private void saveLink() {
        // showPro is paired with closePro in both callbacks below.
        showPro(this);
        String sign = "";
        // One timestamp goes into both maps, so the signed value matches the one that is posted.
        Long tsLong = System.currentTimeMillis();
        String timestamp = String.valueOf(tsLong);
        // map holds the values that are signed; params repeats the same keys and adds appkey and
        // sign, so a key added to one must be added to the other with the same value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // dljgId repeats global_dljguuid and zydm carries global_zyuuid, the same as in
        // deleteProductLink.
        map.put("dljgId", Global.global_dljguuid);
        map.put("zydm", Global.global_zyuuid);
        map.put("cpuuid", cpuuid);
        map.put("hjmc", addLinkEtName.getText().toString().trim());
        map.put("hjms", addLinkHjms.getText().toString().trim());
        map.put("hjxh", hjxh);
        map.put("hjuuid", hjuuid);
        map.put("fjxx", "");
        map.put("timestamp", timestamp);

        try {
            // The token enters only the signature, as a prefix string passed to createSign, and is
            // not posted itself; if encoding fails, sign stays empty and the post still goes out.
            String tk = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tk);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("dljgId", Global.global_dljguuid);
        params.put("zydm", Global.global_zyuuid);
        params.put("cpuuid", cpuuid);
        params.put("hjmc", addLinkEtName.getText().toString().trim());
        params.put("hjms", addLinkHjms.getText().toString().trim());
        params.put("hjxh", hjxh);
        params.put("hjuuid", hjuuid);
        params.put("fjxx", "");
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        // Both callbacks call closePro. On reply code "1" the activity reports result code 2 and
        // finishes, any other code only shows a toast, and a null JsonObject shows nothing.
        NetRequest.postFormRequest(Constant.insertProductLink, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject jsonObject = Util.getGsonObject(result);
                if (jsonObject != null) {
                    String code = jsonObject.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(AddLinkActivity.this, "新增环节成功", "s");
                        setResult(2);
                        finish();
                    } else {
                        MsgToast.toast(AddLinkActivity.this, "新增环节失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddLinkActivity.this, "连接服务器失败", "s");
            }
        });
    }


    /**
     * 获取环节uuid
     */
    private void getHjuuid() {
        showPro(this);
        String sign = "";
        Long tsLong = System.currentTimeMillis();
        String timestamp = String.valueOf(tsLong);
        Map<String, String> map = new HashMap<String, String>();

        // zydm here comes from global_zydm, while saveLink and deleteProductLink send
        // global_zyuuid under that key.
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timestamp);

        try {
            String tk = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tk);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        NetRequest.postFormRequest(Constant.getUUID, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject jsonObject = Util.getGsonObject(result);
                if (jsonObject != null) {
                    String code = jsonObject.get("code").getAsString();
                    if ("1".equals(code)) {
                        // On code "1" the reply's uuid becomes hjuuid, which lets saving proceed;
                        // otherwise hjuuid keeps its value and pressing save requests it again.
                        hjuuid = jsonObject.get("uuid").getAsString();
                    } else {
                        MsgToast.toast(AddLinkActivity.this, "获得环节uuid失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddLinkActivity.this, "获得环节uuid失败", "s");
            }
        });
    }


    /**
     * 删除环节确认对话框
     */
    private void deleteCommitDlg() {
        // A new dialog is built unless the current one is still showing; its text and listeners
        // are set again on every call.
        if (mCommonDlg == null || !mCommonDlg.isShowing()) {
            mCommonDlg = new CommonDialog(this, R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();
        TextView tvContent = (TextView) mCommonDlg.findViewById(R.id.common_dialog_content);
        tvContent.setText("确认删除此环节？");
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.common_dialog_ok);
        TextView tvCancle = (TextView) mCommonDlg.findViewById(R.id.common_dialog_cancel);

        // Confirming starts the delete request and closes the dialog at once, without waiting for
        // the reply.
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                deleteProductLink();
                mCommonDlg.dismiss();
            }
        });

        tvCancle.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
    }


    /**
     * 删除环节信息
     */
    private void deleteProductLink() {
        showPro(this);
        String sign = "";
        Long tsLong = System.currentTimeMillis();
        String timestamp = String.valueOf(tsLong);
        Map<String, String> map = new HashMap<String, String>();
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("dljgId", Global.global_dljguuid);
        map.put("zydm", Global.global_zyuuid);
        // hjuuid is the only key that names the link to delete; in edit mode it comes from the
        // passed bean.
        map.put("hjuuid", hjuuid);
        map.put("timestamp", timestamp);

        try {
            String tk = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tk);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("dljgId", Global.global_dljguuid);
        params.put("zydm", Global.global_zyuuid);

        params.put("hjuuid", hjuuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        // The reply is handled as in saveLink: code "1" sets result 2 and finishes, and any other
        // outcome shows a toast.
        NetRequest.postFormRequest(Constant.deleteProductLink, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject jsonObject = Util.getGsonObject(result);
                if (jsonObject != null) {
                    String code = jsonObject.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(AddLinkActivity.this, "环节已删除", "s");
                        setResult(2);
                        finish();
                    } else {
                        MsgToast.toast(AddLinkActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddLinkActivity.this, "操作失败,请稍后重试", "s");
            }
        });
    }


    /**
     * One handler serves the three bound ids; any other id falls to default and does nothing.
     */
    @OnClick({R.id.back, R.id.add_link_tv_title_shanchu, R.id.add_link_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_link_tv_title_shanchu: //删除
                deleteCommitDlg();
                break;
            case R.id.add_link_save:
                // A missing hjuuid is reported first and triggers a new getHjuuid, then an empty
                // trimmed name blocks saving; saveLink runs only when both checks pass. For
                // example, with hjuuid set, a name of "  " trims to "" and only shows the toast.
                if (hjuuid == null || hjuuid.isEmpty()) {
                    MsgToast.toast(AddLinkActivity.this, "获得环节uuid失败", "s");
                    getHjuuid();
                } else if (!(addLinkEtName.getText().toString().trim().equals(""))) {
                    saveLink();
                } else {
                    MsgToast.toast(AddLinkActivity.this, "请选择产品模块", "s");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 监听键盘回弹，调整布局避免键盘弹出后遮挡
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Stays null until the first callback, which only captures android.R.id.content and
        // changes nothing.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                // offset is the screen height minus the bottom of the visible frame, which is the
                // covered strip below it. With heightPixels 1920 and rect.bottom 1180, offset is
                // 740 and becomes the content's bottom margin; when the frame bottom is back at
                // 1920, offset is 0 and the margin is cleared.
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                int offset = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == offset) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params get the new margin; requestLayout
                // then starts a layout pass that calls back here, where the equal-margin check
                // ends the cycle.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relat = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    relat.setMargins(0, 0, 0, offset);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams relat = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    relat.setMargins(0, 0, 0, offset);
                }
                rootView.requestLayout();
            }
        }

        // Reads the default display's metrics; heightPixels is the height that the offset is
        // measured from.
        private int getScreenHeight() {
            WindowManager wm = AddLinkActivity.this.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

}
