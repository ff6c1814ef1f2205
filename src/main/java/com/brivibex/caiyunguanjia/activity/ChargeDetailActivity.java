/*
 * Shows one charge record passed in by the caller and lets the user change its actual received
 * amount. onCreate reads the record, initViews fills the text views and maps status codes to
 * labels, and onClick wires the back button and the edit icon. The edit icon opens a dialog whose
 * OK button works out a discount from the old and new amounts and calls editMoney, which posts a
 * signed form request. The OkHttp callback runs off the main thread, so every outcome is handed to
 * mPMSBHandler as a Message. The handler closes the progress indicator and, on success, makes the
 * new amount the baseline for the next edit.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.MoneyTextWatcher;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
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

/**
 * 收费单详情界面
 */
public class ChargeDetailActivity extends BaseActivity {
    /**
     * Record read from the intent extra "bean". When it is null, the detail views keep their
     * layout text and tapping the edit icon only shows a toast.
     */
    private ChargeBean mChargeBean = null;
    /**
     * Server message set in the network callback and read by the handler when a failure message
     * carries arg1 2333.
     */
    private String mErrorMsg = "";

    /**
     * Handler message codes. The handler also uses 99 for connection errors and 88 for an expired
     * login.
     */
    private static final int HANDLER_MASSAGE_EDIT_LOSE = 0;
    private static final int HANDLER_MASSAGE_EDIT_SUCCESS = 1;

    private RelativeLayout mrlBack;
    private TextView mtvOrderName;
    private TextView mtvCompanyName;
    private TextView mtvSFSD;
    private TextView mtvYSSJ;
    private TextView mtvSFSJ;
    private TextView mtvYSK;
    private TextView mtvDZZT;
    private TextView mtvSHZT;
    private TextView mtvSFZT;
    private TextView mtvSHRQ;
    private TextView mtvLRRQ;
    private TextView mtvTJR;
    private TextView mtvSHR;
    private TextView mtvSHYJ;
    private TextView mtvBZXX;
    private TextView mtvSJSK;
    private ImageView mimgEdit;
    private LinearLayout mllSFSM;
    private LinearLayout mllSHYJ;

    private CommonDialog mCommonDlg;
    /**
     * mOldSJSK is the last confirmed received amount, used to prefill the dialog and to compute
     * the discount. mSJSK is the amount just submitted, which the handler adopts only after the
     * server reports success.
     */
    private String mOldSJSK = "";
    private String mSJSK = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_detail);
        // The extra must be read before initViews, which fills every text view from it. onClick
        // runs after initViews because it attaches listeners to the views found there.
        mChargeBean = (ChargeBean) getIntent().getSerializableExtra("bean");
        initViews();
        onClick();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllSFSM = (LinearLayout) findViewById(R.id.cd_ll_sfsm);
        mllSHYJ = (LinearLayout) findViewById(R.id.cd_ll_shyj);
        mtvOrderName = (TextView) findViewById(R.id.charge_details_tv_order_number);
        mtvCompanyName = (TextView) findViewById(R.id.charge_details_tv_company_name);
        mtvSFSD = (TextView) findViewById(R.id.charge_details_tv_sfsd);
        mtvYSSJ = (TextView) findViewById(R.id.charge_details_tv_yssj);
        mtvSFSJ = (TextView) findViewById(R.id.charge_details_tv_sfsj);
        mtvSFSJ = (TextView) findViewById(R.id.charge_details_tv_sfsj);
        mtvYSK = (TextView) findViewById(R.id.charge_details_tv_ysk);
        mtvDZZT = (TextView) findViewById(R.id.charge_details_tv_dzzt);
        mtvSHZT = (TextView) findViewById(R.id.charge_details_tv_shzt);
        mtvSFZT = (TextView) findViewById(R.id.charge_details_tv_sfzt);
        mtvSHRQ = (TextView) findViewById(R.id.charge_details_tv_shrq);
        mtvLRRQ = (TextView) findViewById(R.id.charge_details_tv_lrrq);
        mtvTJR = (TextView) findViewById(R.id.charge_details_tv_tjr);
        mtvSHR = (TextView) findViewById(R.id.charge_details_tv_shr);
        mtvSHYJ = (TextView) findViewById(R.id.charge_details_tv_shyj);
        mtvBZXX = (TextView) findViewById(R.id.charge_details_tv_sfsm);
        mtvSJSK = (TextView) findViewById(R.id.charge_details_tv_sjsk);
        mimgEdit = (ImageView) findViewById(R.id.cd_img_edit_sjsk);

        if (mChargeBean != null) {
            mtvOrderName.setText(mChargeBean.getDdbh());
            mtvCompanyName.setText(mChargeBean.getCompanyName());
            // The service period label joins the year, 年, the month and 月份.
            String sfsd = mChargeBean.getSfnf() + "年" + mChargeBean.getSfyf() + "月份";
            mtvSFSD.setText(sfsd);
            mtvYSSJ.setText(mChargeBean.getYssj());
            mtvSFSJ.setText(mChargeBean.getSfsj());
            mtvYSK.setText(mChargeBean.getYSK());
            mtvSJSK.setText(mChargeBean.getSJSK());
            // The edit icon shows only when a received amount exists, since the OK handler parses
            // this value to compute the discount.
            mOldSJSK = mChargeBean.getSJSK();
            if (mOldSJSK.length() > 0)
                mimgEdit.setVisibility(View.VISIBLE);
            else
                mimgEdit.setVisibility(View.GONE);
            String sfzt = "";
            String dzzt = "";
            // Codes outside 000 to 005 match no case and leave the label empty.
            switch (mChargeBean.getSfzt()) {
                case "000":
                    sfzt = "未收费";
                    break;
                case "001":
                    sfzt = "已收费";
                    break;
                case "002":
                    sfzt = "欠费中";
                    break;
                case "003":
                    sfzt = "催费中";
                    break;
                case "004":
                    sfzt = "已到账";
                    break;
                case "005":
                    sfzt = "已坏账";
                    break;
            }
            String shzt = "";
            // The arrival label comes from the review status alone. Only 001 (passed) yields 已到账,
            // the listed codes 000, 002 and 003 yield 未到账, and an unlisted code leaves it empty.
            switch (mChargeBean.getShzt()) {
                case "000":
                    shzt = "未审核";
                    dzzt = "未到账";
                    break;
                case "001":
                    shzt = "已通过";
                    dzzt = "已到账";
                    break;
                case "002":
                    shzt = "未通过";
                    dzzt = "未到账";
                    break;
                case "003":
                    shzt = "待审核";
                    dzzt = "未到账";
                    break;
            }
            mtvSFZT.setText(sfzt);
            mtvSHZT.setText(shzt);
            mtvDZZT.setText(dzzt);

            mtvTJR.setText(mChargeBean.getLrrmc());
            mtvSHR.setText(mChargeBean.getShrmc());
            mtvSHRQ.setText(mChargeBean.getShrq());

            mtvLRRQ.setText(mChargeBean.getTime());
            // An empty review opinion or remark hides its whole row instead of showing a blank
            // value.
            if (mChargeBean.getShyj().length() == 0)
                mllSHYJ.setVisibility(View.GONE);
            else
                mtvSHYJ.setText(mChargeBean.getShyj());
            if (mChargeBean.getBzxx().length() == 0)
                mllSFSM.setVisibility(View.GONE);
            else
                mtvBZXX.setText(mChargeBean.getBzxx());
        }
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Returns result code 1 to the caller, matching the back key handling.
                setResult(1);
                finish();
            }
        });

        mimgEdit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mChargeBean != null) {
                    // A new dialog opens only when none is showing, so quick repeated taps cannot
                    // stack two edit dialogs.
                    if (mCommonDlg == null || !mCommonDlg.isShowing()) {
                        editPwdDlg();
                    }
                } else {
                    MsgToast.toast(ChargeDetailActivity.this, "请校验数据是否正确", "s");
                }
            }
        });

    }

    private void editPwdDlg() {
        mCommonDlg = new CommonDialog(this, R.style.CustomDialog, R.layout.dialog_charge_details_edit_money);
        mCommonDlg.show();

        final EditText etMoney = (EditText) mCommonDlg.findViewById(R.id.dialog_et_money);
        // The field is prefilled with the current amount, and the cursor is placed at its end.
        etMoney.setText(mOldSJSK);
        etMoney.setSelection(mOldSJSK.length());
        etMoney.setFocusable(true);
        etMoney.setFocusableInTouchMode(true);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.dialog_tv_cancel);
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.dialog_tv_ok);

        // The money watcher is attached after the prefill, so the initial text is not passed
        // through it.
        etMoney.addTextChangedListener(new MoneyTextWatcher(etMoney));

        //取消
        tvCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
        //确定
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mSJSK = etMoney.getText().toString().trim();
                // An empty input sends nothing and only shows a toast.
                if (mSJSK.length() > 0) {
                    double sjsk = Double.parseDouble(mSJSK);
                    double oldSjsk = Double.parseDouble(mOldSJSK);
                    // Example: an old amount of 100 and an input of 80 give a discount of 20, sent
                    // as yhmoney with ysmoney 100. An input of 120 gives -20, which is clamped to
                    // 0.
                    double yhMoney = oldSjsk - sjsk;
                    if (yhMoney < 0)
                        yhMoney = 0;
                    editMoney(Util.doubleToString(yhMoney), Util.doubleToString(oldSjsk));
                    // The dialog closes as soon as the request is queued, and the handler reports
                    // the outcome later.
                    mCommonDlg.dismiss();
                } else
                    MsgToast.toast(ChargeDetailActivity.this, "请输入正确格式实收金额", "s");
            }
        });
    }

    private void editMoney(String yhMoney, String ysMoney) {
        // The progress indicator shown here is closed by the handler, which every response path
        // below reaches exactly once.
        showPro(this);

        long time;
        String md5Str = "";
        String tokenStr;
        String timeStr;
        time = System.currentTimeMillis();
        timeStr = String.valueOf(time);

        // The signature covers these five parameters plus the token prefix. appkey and sign travel
        // in the form but are not signed. The map and the form body must carry identical values,
        // or the sign is computed over different values than those sent.
        Map<String, String> map = new HashMap<>();
        map.put("id", mChargeBean.getId());
        map.put("money", mSJSK);
        map.put("yhmoney", yhMoney);
        map.put("ysmoney", ysMoney);
        map.put("timestamp", timeStr);
        try {
            tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("id", mChargeBean.getId())
                .add("money", mSJSK)
                .add("yhmoney", yhMoney)
                .add("ysmoney", ysMoney)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.editChargeMoneyUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so no view is touched here. Each branch only
        // posts a Message to the handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mPMSBHandler.obtainMessage();
                msg.what = 99;
                mPMSBHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // HTTP 200 with code "1" means success, "2" means an expired login (88), and
                    // any other code shows the server message. An unparsable body gives a generic
                    // failure. A non-200 status, an I/O failure or any exception gives a
                    // connection error (99).
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_EDIT_SUCCESS;
                                mPMSBHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.what = 88;
                                mPMSBHandler.sendMessage(msg);
                            } else {
                                // If message is missing, the exception lands in the catch below
                                // and a connection error is reported instead.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mPMSBHandler.obtainMessage();
                                msg.arg1 = 2333; // 特定标识，表示显示服务器返回的错误信息
                                msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                                mPMSBHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mPMSBHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                            mPMSBHandler.sendMessage(msg);
                        }
                    } else {
                        response.close();
                        Message msg = mPMSBHandler.obtainMessage();
                        msg.what = 99;
                        mPMSBHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mPMSBHandler.obtainMessage();
                    msg.what = 99;
                    mPMSBHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created on the main thread, so handleMessage runs there and may update views and show
     * toasts.
     */
    private Handler mPMSBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the wait started in editMoney, whatever its outcome.
            closePro();
            switch (msg.what) {
                case 99:
                    MsgToast.toast(ChargeDetailActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_EDIT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(ChargeDetailActivity.this, mErrorMsg, "s");
                    } else
                        MsgToast.toast(ChargeDetailActivity.this, "修改失败", "s");
                    break;
                case HANDLER_MASSAGE_EDIT_SUCCESS:
                    // Reformatting the submitted text makes it the new baseline. For example,
                    // after a change to 80, the next edit's discount is computed against 80 rather
                    // than 100.
                    mOldSJSK = Util.doubleToString(Double.parseDouble(mSJSK));
                    mtvSJSK.setText(mOldSJSK);
                    MsgToast.toast(ChargeDetailActivity.this, "修改成功", "s");
                    break;
                case 88:
                    MsgToast.toast(ChargeDetailActivity.this, "登录超时，请重新登录", "s");
                    // Opens the login screen with mark 1 while this screen stays in the back
                    // stack.
                    Intent intent = new Intent(ChargeDetailActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets the same result code 1 as the title-bar back button. Other keys get the
            // default handling.
            setResult(1);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
