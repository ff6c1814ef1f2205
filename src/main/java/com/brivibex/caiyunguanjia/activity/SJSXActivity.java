/*
 * Lets the user pick a reason from a fixed list of five and type a note, then sends either the
 * request posted to Constant.sjsx or a contract deletion posted to Constant.invalid. Which one is
 * sent depends on whether the intent's "htbm" extra is empty. onCreate reads the ids from the
 * intent and chooses the mode. Picking a popup item stores its code in SXYY, and the submit click
 * copies the note into SXSM before calling sjsx or deleteContract. Both methods sign the same
 * fields with SignToken, and on a "1" reply they set result 1 and finish. A global-layout listener
 * keeps the content view's bottom margin equal to the soft keyboard's height.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class SJSXActivity extends BaseActivity {

    @BindView(R.id.sjsx_yysm)
    EditText sjsxYysm;
    @BindView(R.id.sjsx_choosetype)
    TextView sjsxChoosetype;
    @BindView(R.id.add_step_tv_title)
    TextView addStepTvTitle;
    @BindView(R.id.shixiaoyuanyin)
    TextView shixiaoyuanyin;
    @BindView(R.id.shixiaoshuoming)
    TextView shixiaoshuoming;
    /**
     * Holds the code of the chosen reason, such as "003". It stays empty until an item is picked,
     * and submit refuses to send while it is empty. SXSM is filled from the edit text only at
     * submit time.
     */
    private String SXYY = "";
    private String SXSM = "";
    /**
     * mTypeArgs and mTypeDMArgs are parallel arrays: index i gives the label shown and the code
     * sent. onCreate reads mTypeDMArgs[i] for every index of mTypeArgs, so the second array must
     * be at least as long as the first.
     */
    private String[] mTypeArgs = new String[]{"客户原因", "产品原因", "价格原因", "时间原因", "其它原因"};
    private String[] mTypeDMArgs = new String[]{"001", "002", "003", "004", "005"};
    private CommonPopwindow mCommonPopwindow;
    /**
     * Built once in onCreate and handed to every popup that is created.
     */
    private List<CommonBean> mCommonList = null;
    //商机失效相关id
    private String SJBH = "";
    /**
     * SJBH, SJUUID and htbm are replaced by intent extras in onCreate.
     */
    private String SJUUID = "";
    private String htbm = "";//合同编号，若不为空则删除合同
    /**
     * Set once in onCreate; it picks the labels, the request sent and the prompt shown when no
     * reason is chosen.
     */
    private boolean isDeleteHT = false;//是否删除合同

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjsx);
        ButterKnife.bind(this);

        // Registered on the decor view's tree observer; onDestroy removes it again so it stops
        // firing after the activity ends.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        SJBH = getIntent().getStringExtra("SJBH");
        SJUUID = getIntent().getStringExtra("SJUUID");
        htbm = getIntent().getStringExtra("htbm");

        // An empty htbm keeps the layout's own labels and selects the Constant.sjsx request. Any
        // other value relabels the title, reason, note hint and picker for contract deletion.
        if (htbm.equals("")) {
            isDeleteHT = false;
            addStepTvTitle.setText("商机失效");
        } else {
            isDeleteHT = true;
            addStepTvTitle.setText("合同删除");
            shixiaoyuanyin.setText("删除原因");
            shixiaoshuoming.setText("删除说明");
            sjsxYysm.setHint("请输入删除说明");
            sjsxChoosetype.setText("请选择删除原因");
        }

        // Each CommonBean pairs a label with its code; for example, index 2 gives name "价格原因" with
        // BM "003".
        mCommonList = new ArrayList<CommonBean>();
        for (int i = 0; i < mTypeArgs.length; i++) {
            CommonBean mCommonBean = new CommonBean();
            mCommonBean.setName(mTypeArgs[i]);
            mCommonBean.setBM(mTypeDMArgs[i]);
            mCommonList.add(mCommonBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is assigned at construction, before onCreate, so the removal here matches the
        // add made in onCreate.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly and returns true, so the default key handling is not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();// back按钮
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSliding() {
        return true;
    }

    /**
     * Pads the content view's bottom by the keyboard height, computed as screen height minus the
     * bottom of the visible frame. With a 1920-pixel screen and a visible bottom of 1200, the
     * margin becomes 720. Once the keyboard hides and the bottom is back at 1920, the margin
     * becomes 0.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first layout pass only caches the content view, so no margin is applied until
            // the next pass.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                //获取窗口的可见区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                //获取手机屏幕的高度
                int screenHeight = getScreenHeight();
                //计算出键盘的高度
                int keyboardHeight = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == keyboardHeight) {
                    return;
                }
                // Only RelativeLayout or LinearLayout params get the new margin; params of any
                // other type are left unchanged.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, keyboardHeight);//设置距离底部的距离（键盘的高度）
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, keyboardHeight);//设置距离底部的距离（键盘的高度）
                }
                //重新请求布局
                rootView.requestLayout();
            }
        }

        //计算手机屏幕的高度
        private int getScreenHeight() {
            // heightPixels of the default display is the figure the visible frame's bottom is
            // subtracted from.
            WindowManager windowManager = getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
    };

    /**
     * Builds two maps: one signed with SignToken using the token prefix, and the posted form,
     * which holds the same fields plus appkey and sign. A field added to one map must be added to
     * the other for the sign to cover it.
     */
    private void sjsx() {
        showPro(this);
        String timestamp = "";//时间戳
        String md5String = "";//token使用MD5签名后的信息
        // One timestamp string goes into both maps, so the signed value and the posted value
        // match.
        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);
        //生成签名
        Map<String, String> paramsSign = new HashMap<>();
        paramsSign.put("zydm", Global.global_zydm);
        paramsSign.put("zyuuid", Global.global_zyuuid);
        paramsSign.put("dljgbm", Global.global_dljgbm);
        paramsSign.put("dljguuid", Global.global_dljguuid);
        paramsSign.put("SJBH", SJBH);
        paramsSign.put("SJUUID", SJUUID);
        paramsSign.put("SXYY", SXYY);
        paramsSign.put("SXSM", SXSM);
        paramsSign.put("timestamp", timestamp);
        // If createSign throws UnsupportedEncodingException, the trace is printed and md5String
        // stays "" when the form is built.
        try {
            String replacement = "token=" + Global.global_token + "&";
            md5String = SignToken.createSign(paramsSign, true, replacement);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("SJBH", SJBH);
        params.put("SJUUID", SJUUID);
        params.put("SXYY", SXYY);
        params.put("SXSM", SXSM);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timestamp);
        params.put("sign", md5String);
        NetRequest.postFormRequest(Constant.sjsx, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                // A reply that does not parse to a JsonObject shows no toast and only closes the
                // progress dialog. Code "1" reports result 1 to the launching activity and
                // finishes; any other code keeps the screen open so the user can submit again.
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(SJSXActivity.this, "商机已失效", "s");
                        //关闭原页面
                        setResult(1);
                        finish();
                    } else {
                        MsgToast.toast(SJSXActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                // Runs on every success path, including after finish and when json is null.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // On a connection failure the progress dialog closes, and the chosen reason and
                // note stay in place for another try.
                closePro();
                MsgToast.toast(SJSXActivity.this, "连接服务器失败", "s");
            }
        });
    }

    //删除合同
    private void deleteContract() {
        // Follows the same steps as sjsx, but uses lowercase sxyy/sxsm keys, htbm in place of
        // SJBH/SJUUID, and an extra zyid. The result is posted to Constant.invalid.
        showPro(this);
        //参数封装
        String timestamp = "";//时间戳
        String md5String = "";//token使用MD5签名后的信息
        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);
        //生成签名
        Map<String, String> paramsSign = new HashMap<>();
        paramsSign.put("zydm", Global.global_zydm);
        paramsSign.put("zyuuid", Global.global_zyuuid);
        paramsSign.put("dljgbm", Global.global_dljgbm);
        paramsSign.put("dljguuid", Global.global_dljguuid);
        paramsSign.put("htbm", htbm);
        paramsSign.put("sxyy", SXYY);
        paramsSign.put("sxsm", SXSM);
        // zyid carries the same global_zyuuid value as zyuuid.
        paramsSign.put("zyid", Global.global_zyuuid);
        paramsSign.put("timestamp", timestamp);
        try {
            String replacement = "token=" + Global.global_token + "&";
            md5String = SignToken.createSign(paramsSign, true, replacement);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("htbm", htbm);
        params.put("sxyy", SXYY);
        params.put("sxsm", SXSM);
        params.put("zyid", Global.global_zyuuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timestamp);
        params.put("sign", md5String);
        NetRequest.postFormRequest(Constant.invalid, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        MsgToast.toast(SJSXActivity.this, "删除成功", "s");
                        //关闭原页面
                        setResult(1);
                        finish();
                    } else {
                        MsgToast.toast(SJSXActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                // Unlike sjsx, a connection failure here shows the same message as a server
                // rejection.
                MsgToast.toast(SJSXActivity.this, "操作失败,请稍后重试", "s");
            }
        });
    }

    @OnClick({R.id.back, R.id.sjsx_choosetype, R.id.sjsx_qd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sjsx_choosetype:
                // A new CommonPopwindow anchored to the picker text is built only when none exists
                // or the last one is no longer showing. A tap while one is showing builds nothing.
                if (null == mCommonPopwindow || !mCommonPopwindow.isShowing()) {
                    mCommonPopwindow = new CommonPopwindow(
                            this, sjsxChoosetype, contractListItemOnclick,
                            mCommonList);
                }
                break;
            case R.id.sjsx_qd:
                //提交：商机失效或删除合同
                if (SXYY.length() > 0) {
                    SXSM = sjsxYysm.getText().toString().trim();
                    if (!isDeleteHT) {
                        sjsx();
                    } else {
                        deleteContract();
                    }
                } else {
                    if (!isDeleteHT) {
                        MsgToast.toast(SJSXActivity.this, "请选择失效原因", "s");
                    } else {
                        MsgToast.toast(SJSXActivity.this, "请选择删除原因", "s");
                    }
                }
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener contractListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The guard ignores clicks unless the popup is showing. The bean comes from the
            // popup's adapter at the clicked position; for example, picking the bean with BM "003"
            // sets SXYY to "003", shows "价格原因" and switches the picker text to the gray text
            // colour.
            if (mCommonPopwindow != null && mCommonPopwindow.isShowing()) {
                CommonBean mCommonBean = (CommonBean) mCommonPopwindow.getAdapter().getItem(position);
                SXYY = mCommonBean.getBM();
                mCommonPopwindow.dismiss();
                sjsxChoosetype.setTextColor(getResources().getColor(R.color.text_gray_1));
                sjsxChoosetype.setText(mCommonBean.getName());
            }
        }
    };
}
