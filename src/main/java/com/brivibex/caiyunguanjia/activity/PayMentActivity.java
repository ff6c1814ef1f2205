/*
 * Shows an online payment form. Each of five input fields has an underline image that turns blue
 * while the field has focus and gray when it loses focus, and tapping the background hides the
 * keyboard. A global layout listener on the decor view sets the content view's bottom margin to
 * the gap between the screen height and the bottom of the visible window frame, which keeps the
 * content above the soft keyboard. The listener is registered in onCreate and removed in
 * onDestroy. Back finishes the screen.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

/**
 * 在线支付
 * <p/>
 *
 */
public class PayMentActivity extends BaseActivity {

    private LinearLayout mllAll;
    private RelativeLayout mrlBack;//返回按钮
    private TextView mtvTime;//时间显示
    private TextView mtvAdd;//添加备注
    private TextView mtvSave;//保存按钮
    private EditText metPayMoney;//交易金额
    private EditText metCompanyName;//公司名称
    private EditText metNSRSBH;//纳税人识别号
    private EditText metTel;//电话
    private EditText metName;//收款人姓名
    private EditText metBZ;//备注
    private ImageView mimgLineMoney;
    private ImageView mimgLineCompanyName;
    private ImageView mimgLineNSRSBH;
    private ImageView mimgLineTel;
    private ImageView mimgLineName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);
        //界面变化监听
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        initViews();
        onClick();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvAdd = (TextView) findViewById(R.id.payment_tv_add);
        mtvTime = (TextView) findViewById(R.id.payment_tv_time);
        mtvSave = (TextView) findViewById(R.id.payment_tv_save);
        metPayMoney = (EditText) findViewById(R.id.payment_et_pay_money);
        metCompanyName = (EditText) findViewById(R.id.payment_et_company_name);
        metNSRSBH = (EditText) findViewById(R.id.payment_et_nsrsbh);
        metTel = (EditText) findViewById(R.id.payment_et_tel);
        metName = (EditText) findViewById(R.id.payment_et_name);
        metBZ = (EditText) findViewById(R.id.payment_et_bz);
        mimgLineMoney = (ImageView) findViewById(R.id.payment_img_line_money);
        mimgLineCompanyName = (ImageView) findViewById(R.id.payment_img_line_company_name);
        mimgLineNSRSBH = (ImageView) findViewById(R.id.payment_img_line_nsrsbh);
        mimgLineTel = (ImageView) findViewById(R.id.payment_img_line_tel);
        mimgLineName = (ImageView) findViewById(R.id.payment_img_line_name);

        // Each field is paired with its own underline; the remark field has none, so it gets no
        // focus listener.
        setEditListener(metPayMoney, mimgLineMoney);
        setEditListener(metCompanyName, mimgLineCompanyName);
        setEditListener(metNSRSBH, mimgLineNSRSBH);
        setEditListener(metTel, mimgLineTel);
        setEditListener(metName, mimgLineName);
    }


    private void onClick() {
        /**
         * 全屏编辑
         */
        mllAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

    }

    /**
     * The underline view is captured by the focus listener, and only its background color changes
     * with focus.
     */
    private void setEditListener(EditText et, final ImageView img) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    img.setBackgroundResource(R.color.blue);
                } else {
                    img.setBackgroundResource(R.color.text_gray_3);
                }
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first callback only finds and caches the content view; margins start to change
            // from the second layout pass on.
            if (rootView == null) {
                rootView = (PayMentActivity.this)
                        .findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                PayMentActivity.this.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                // Example: on a 1920-pixel screen with the keyboard open and the visible frame
                // ending at 1100, the margin becomes 820; with the keyboard closed the frame ends
                // at 1920, giving 0.
                int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout parameters get the new margin; any other
                // type is left unchanged before requestLayout.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView
                            .getLayoutParams();
                    params.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView
                            .getLayoutParams();
                    params.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }
        }


        // The screen height comes from the default display's metrics; the annotation silences the
        // deprecation warning for getDefaultDisplay.
        @SuppressWarnings("deprecation")
        private int getScreenHeight() {
            WindowManager windowManager = PayMentActivity.this.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            return dm.heightPixels;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            // This removes the same listener instance added in onCreate, so callbacks stop once
            // the activity is destroyed.
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
}
