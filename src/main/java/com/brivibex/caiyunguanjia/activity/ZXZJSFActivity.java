/*
 * Records a fee collection for one item, named by the intent extras "id" and "type", as either
 * cash ("1") or online ("0") payment. On creation it reads the user's department code from the
 * local base_user table and fetches the item's charges into the grid. The user then picks a
 * payment channel from a server list, and may pick a charge date. Cash submits through editcharge;
 * online submits through saveSfdd and opens the returned payment page in WebViewActivity. Every
 * request is a form POST whose sign covers its fields, a timestamp and the global token, and a
 * layout listener pads the content view by the soft keyboard height.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.SendtoauditGVAdapter;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.bean.Sendtoaudit;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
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

import okhttp3.Request;

public class ZXZJSFActivity extends BaseActivity {
    private String SM = "";

    /**
     * Views bound by ButterKnife.bind in onCreate; they are null until that call has run.
     */
    @BindView(R.id.zxsf_title)
    TextView zxsfTitle;
    @BindView(R.id.zxxj_sm)
    EditText zxxjSm;
    @BindView(R.id.zxxj_qd_choosetype)
    TextView zxxjQdChoosetype;
    @BindView(R.id.zxxj_time_choose)
    TextView zxxjTimeChoose;
    @BindView(R.id.zxxj_tjsh)
    TextView zxxjTjsh;
    @BindView(R.id.noScrollgridview)
    GridView noScrollgridview;
    @BindView(R.id.zxxj_qrewm)
    TextView zxxjQrewm;
    private String[] mTypeArgs = new String[]{"客户原因", "地址原因", "时间太长", "问题客户", "其它原因"};
    private String[] mTypeDMArgs = new String[]{"001", "002", "003", "004", "099"};
    /**
     * Charge date sent as sfsj in both submissions, in yyyy-MM-dd form; it starts as today and is
     * replaced only by the start date confirmed in the date dialog.
     */
    private String mSF;
    /**
     * Date dialog now open; it is set to null after OK or cancel, so each click on the date field
     * builds a fresh one.
     */
    private NoChangeDateDialog mDateDlg;
    private List<CommonBean> mCommonList = null;
    private CommonPopwindow mCommonPopwindow;
    /**
     * Supplies the order number (ddbh), the ispay flag and the money total that the online button
     * checks before submitting.
     */
    private Sendtoaudit sendtoaudit;
    /**
     * Item id from the intent, sent as "id" in the audit query and in both submissions.
     */
    private String id = "";
    private String type;
    private boolean iszx = false;
    /**
     * Channel category sent as "type" to the channel list request: "001" for cash, "002" for
     * online; it stays empty if the intent type is neither "1" nor "0".
     */
    private String paytype = "";
    /**
     * Department code of the current user, sent as bmbm; empty when base_user is missing or has no
     * row for the account.
     */
    private String mBMDM = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxsf);
        ButterKnife.bind(this);
        // Registered before the rest of setup so keyboard padding applies from the first layouts;
        // onDestroy removes it again.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // A synchronous local read, so mBMDM is filled before the user can press either submit
        // button.
        getDBCompanyInformation();
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        mSF = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        zxxjTimeChoose.setText(mSF);
        //1 现金收款 0 在线收款
        if (type.equals("1")) {
            iszx = false;
            paytype = "001";
            zxsfTitle.setText("现金收款");
            // Cash mode shows only the submit-for-approval button and online mode only the payment
            // button, so each mode reaches one submit path.
            zxxjTjsh.setVisibility(View.VISIBLE);
            zxxjQrewm.setVisibility(View.GONE);
        } else if (type.equals("0")) {
            iszx = true;
            paytype = "002";
            zxsfTitle.setText("在线收款");
            zxxjTjsh.setVisibility(View.GONE);
            zxxjQrewm.setVisibility(View.VISIBLE);
        }

        // The sendtoaudit field is set only when this request returns code "1". Both submit paths
        // read it (order number, ispay, money), so they refuse to go on until this call has succeeded.
        sendtoaudit();
    }

    @Override
    protected void onDestroy() {//销毁
        super.onDestroy();
        // Unregisters the listener added in onCreate so the tree observer stops calling into this
        // activity once it is destroyed.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller gets result code 1 only after a
        // successful submission.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键关闭页面
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 是否启用右滑返回
     */
    @Override
    protected boolean enableSliding() {
        return true;
    }


    /**
     * 获取需要审核的费用
     */
    private void sendtoaudit() {
        // Shows the progress indicator; both the success and failure callbacks close it again.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        // The same timestamp string goes into the signed map and the posted params, so the sign
        // covers the value actually sent.
        String timeStr = String.valueOf(time);
        //签名参数集合
        Map<String, String> map = new HashMap<>();
        // The signing map holds every posted field except appkey and sign; appkey is added only to
        // the posted params.
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id", id);
        map.put("timestamp", timeStr);
        //生成签名
        String tokenStr = "";
        // The token enters the sign only as the prefix "token=...&" and is never posted; if
        // encoding fails, md5Str stays empty and the request is still sent.
        try {
            tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("id", id);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        // The reply arrives later; until then sendtoaudit is still null, so submit clicks in the
        // meantime get the failure toast.
        NetRequest.postFormRequest(Constant.sendtoaudit, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (null != json) {
                    // The code is read with getAsString, so a numeric 1 in the JSON also matches
                    // "1".
                    String code = json.get("code").getAsString();
                    String s = json.toString();
                    // Only code "1" stores the parsed result; any other code leaves sendtoaudit
                    // null and both submit paths stay blocked.
                    if ("1".equals(code)) {
                        sendtoaudit = GsonUtil.GsonToBean(s, Sendtoaudit.class);
                        // The grid lists the entries returned by getMessage of the parsed
                        // response.
                        SendtoauditGVAdapter mAdapter = new SendtoauditGVAdapter(ZXZJSFActivity.this, sendtoaudit.getMessage());
                        noScrollgridview.setAdapter(mAdapter);
                        ViewUtil.setGridViewHeight(noScrollgridview);
                    } else {
                        MsgToast.toast(ZXZJSFActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ZXZJSFActivity.this, "连接服务器失败", "s");
            }
        });
    }


    /**
     * 获取当前用户的部门代码
     */
    private void getDBCompanyInformation() {
        // Opens the local database for one lookup and closes it at the end whether or not the
        // table exists.
        DBManager db = new DBManager(ZXZJSFActivity.this);
        String findSql;
        // If base_user does not exist, mBMDM keeps its empty default.
        if (db.tableIsExist("base_user")) {
            findSql = "select * from " + "base_user"
                    + " where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                // With several rows for the same account, the loop leaves the bmdm of the last row
                // read.
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        db.dbHelpClose();
    }

    /**
     * Both submit buttons first require a chosen channel, tested through a non-empty fwtzyymc.
     */
    @OnClick({R.id.back, R.id.zxxj_qd_choosetype, R.id.zxxj_time_choose, R.id.zxxj_tjsh, R.id.zxxj_qrewm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zxxj_qd_choosetype://选择收费渠道
                getZffs();
                break;
            case R.id.zxxj_time_choose://选择收费时间
                // false hides the dialog's title row and drops the end-date requirement inside
                // showDateDialog.
                showDateDialog(false);
                break;
            case R.id.zxxj_tjsh://现金收款，修改支付方式
                if (!fwtzyymc.equals("")) {
                    editcharge();
                } else {
                    MsgToast.toast(this, "请选择收费渠道", "s");
                }
                break;
            case R.id.zxxj_qrewm://在线收款，生成二维码
                if (!fwtzyymc.equals("")) {
                    if (sendtoaudit == null) {
                        MsgToast.toast(this, "操作失败,请稍后重试", "s");
                    } else if (sendtoaudit.getMoney() > 0) {
                        saveSfdd();
                    } else {
                        MsgToast.toast(this, "在线收费,金额不能为0", "s");
                    }
                } else {
                    MsgToast.toast(this, "请选择收费渠道", "s");
                }
                break;
        }
    }

    /**
     * 现金收款,修改支付渠道
     */
    private void editcharge() {
        // Refuses to submit before the audit query has succeeded, because the order number and
        // ispay come from its result.
        if (sendtoaudit == null) {
            MsgToast.toast(this, "操作失败,请稍后重试", "s");
            return;
        }
        // The boolean ispay is sent as the string "1" when true and "0" when false.
        boolean ispay = sendtoaudit.isIspay();
        String ispaynum;
        if (ispay) {
            ispaynum = "1";
        } else {
            ispaynum = "0";
        }
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        //签名参数集合
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id", id);
        // Channel name and code come from the item picked in the pop-up, stored by
        // contractListItemOnclick.
        map.put("paymc", fwtzyymc);
        map.put("paydm", fwtzyydm);
        map.put("ispay", ispaynum);
        map.put("ddbh", sendtoaudit.getOrderNumber());
        // The remark typed by the user, trimmed; it may be empty and is still sent and signed.
        map.put("shyj", zxxjSm.getText().toString().trim());
        map.put("zymc", Global.global_yhmc);
        map.put("bmbm", mBMDM);
        // fjdz is sent empty and is signed like every other field.
        map.put("fjdz", "");
        map.put("zyid", Global.global_zyuuid);
        map.put("sfsj", mSF);
        map.put("dljgid", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        //生成签名
        String tokenStr = "";
        try {
            tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The posted params repeat each signed field and add appkey and sign; a field changed in
        // one list but not the other leaves the sign computed over different values than those
        // posted.
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("id", id);
        params.put("paymc", fwtzyymc);
        params.put("paydm", fwtzyydm);
        params.put("ispay", ispaynum);
        params.put("ddbh", sendtoaudit.getOrderNumber());
        params.put("shyj", zxxjSm.getText().toString().trim());
        params.put("zymc", Global.global_yhmc);
        params.put("bmbm", mBMDM);
        params.put("fjdz", "");
        params.put("zyid", Global.global_zyuuid);
        params.put("sfsj", mSF);
        params.put("dljgid", Global.global_dljguuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.editcharge, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (null != json) {
                    String code = json.get("code").getAsString();
                    // Result code 1 is set before finishing so the calling screen can tell that
                    // the charge was submitted.
                    if ("1".equals(code)) {
                        MsgToast.toast(ZXZJSFActivity.this, "提交审核成功", "s");
                        setResult(1);
                        finish();
                    } else {
                        MsgToast.toast(ZXZJSFActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ZXZJSFActivity.this, "连接服务器失败", "s");
            }
        });
    }


    /**
     * 在线支付,保存收费订单
     */
    private void saveSfdd() {
        // Reached only from the online button after sendtoaudit was checked as non-null with a
        // positive amount, so no null check is needed here.
        boolean ispay = sendtoaudit.isIspay();
        String ispaynum;
        if (ispay) {
            ispaynum = "1";
        } else {
            ispaynum = "0";
        }
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        //签名参数集合
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("id", id);
        // Carries the same fields as editcharge except ddbh, which this request does not send.
        map.put("paydm", fwtzyydm);
        map.put("paymc", fwtzyymc);
        map.put("shyj", zxxjSm.getText().toString().trim());
        map.put("ispay", ispaynum);
        map.put("sfsj", mSF);
        map.put("zymc", Global.global_yhmc);
        map.put("bmbm", mBMDM);
        map.put("zyid", Global.global_zyuuid);
        map.put("dljgid", Global.global_dljguuid);
        map.put("fjdz", "");
        map.put("timestamp", timeStr);
        //生成签名
        String tokenStr = "";
        try {
            tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("id", id);
        params.put("paydm", fwtzyydm);
        params.put("paymc", fwtzyymc);
        params.put("shyj", zxxjSm.getText().toString().trim());
        params.put("ispay", ispaynum);
        params.put("sfsj", mSF);
        params.put("zymc", Global.global_yhmc);
        params.put("bmbm", mBMDM);
        params.put("zyid", Global.global_zyuuid);
        params.put("dljgid", Global.global_dljguuid);
        params.put("fjdz", "");
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.saveSfdd, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (null != json) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        // setResult comes before the web view starts and this activity finishes,
                        // so the caller receives code 1 when this screen closes.
                        setResult(1);
                        String path = json.get("data").getAsString();
                        Intent intent = new Intent(ZXZJSFActivity.this, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", "http://" + path);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        MsgToast.toast(ZXZJSFActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ZXZJSFActivity.this, "连接服务器失败", "s");
            }
        });
    }


    /**
     * 声明时间控件
     */
    private void showDateDialog(final boolean isClickType) {
        // The dialog opens on today's year, month and day as given by Util.
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();

        mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear,
                setMonth, setDay, true);

        mDateDlg.show();
        RelativeLayout rl_title = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        // isClickType true shows the title row and requires an end date before OK is accepted;
        // this screen passes false.
        if (!isClickType) {
            rl_title.setVisibility(View.GONE);
        } else {
            rl_title.setVisibility(View.VISIBLE);
        }
        Button btn_ok = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btn_cancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

        // 点击确认选择时间获取数据
        btn_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                // With isClickType false the first test alone lets the block run; the toast in the
                // else branch appears only when an end date is required but not chosen.
                if (!isClickType || bean.isEndChose()) {
                    if (bean != null) {
                        String startTime;
                        String endTime = null;
                        // The pickers can hold a day the month lacks, so the clamp below caps
                        // April, June, September and November at 30 and February at 29 when the
                        // year divides by 4, else at 28; month 2 with day 31 in a year not
                        // divisible by 4 becomes 28.
                        int year = mDateDlg.getYear();
                        int month = mDateDlg.getMonth();
                        int date = mDateDlg.getDate();
                        // 比较开始时间的天数，避免2月份29 30 31天出现异常，默认的天数为2月，如果输入月份不同，天数跟着变化
                        if (month == 4 || month == 6
                                || month == 9 || month == 11) {
                            if (date > 30) {
                                date = 30;
                            }
                        } else if (month == 2) {
                            if (year % 4 == 0) {
                                if (date > 29) {
                                    date = 29;
                                }
                            } else {
                                if (date > 28) {
                                    date = 28;
                                }
                            }
                        }

                        // mSF changes only when the dialog reports a range choice; otherwise the
                        // confirmed dates are dropped and the earlier charge date stays.
                        if (bean.isChoseType()) {
                            int endYear = mDateDlg.getEndYear();
                            int endMonth = mDateDlg.getEndMonth();
                            int endDate = mDateDlg.getEndDate();
                            // 比较结束时间的天数，避免2月份29 30 31天出现异常，默认的天数为2月，如果输入月份不同，天数跟着变化
                            if (endMonth == 4 || endMonth == 6
                                    || endMonth == 9 || endMonth == 11) {
                                if (endDate > 30) {
                                    endDate = 30;
                                }
                            } else if (endMonth == 2) {
                                if (endYear % 4 == 0) {
                                    if (endDate > 29) {
                                        endDate = 29;
                                    }
                                } else {
                                    if (endDate > 28) {
                                        endDate = 28;
                                    }
                                }
                            }
                            // Month and day index Constant.SJDY and Constant.SJDY_DAY at the value
                            // minus one, so month 1 reads index 0 and day 31 reads index 30.
                            startTime = year
                                    + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[date - 1];
                            endTime = endYear + "-"
                                    + Constant.SJDY[endMonth - 1] + "-"
                                    + Constant.SJDY_DAY[endDate - 1];
                            // Only the start date becomes the charge date that later goes out as
                            // sfsj.
                            mSF = startTime;
                            zxxjTimeChoose.setText(mSF);
                        }

                    }

                    // After OK the dialog is dismissed and released whichever branch ran above.
                    if (mDateDlg != null && mDateDlg.isShowing()) {
                        mDateDlg.dismiss();
                    }
                    mDateDlg = null;
                } else {
                    MsgToast.toast(ZXZJSFActivity.this, "请选择结束时间", "s");
                }
            }
        });

        // 点击取消隐藏对话框
        btn_cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mDateDlg != null && mDateDlg.isShowing()) {
                    mDateDlg.dismiss();
                }
                mDateDlg = null;
            }
        });

    }

    /*****************************************
     * 获取收款渠道
     **************************************************/
    private List<CommonBean> mFlowList = null;
    /**
     * Kept so the item click listener can read the pop-up's adapter and dismiss it.
     */
    private CommonPopwindow mSFLXPopwindow;
    /**
     * Name of the chosen payment channel, sent as paymc; empty until a pop-up item is picked,
     * which both submit buttons test.
     */
    private String fwtzyymc = "";
    /**
     * Code of the chosen channel, sent as paydm next to the name.
     */
    private String fwtzyydm = "";
    private String dqhjmc;

    /**
     * Fetches the channels for the current mode and shows them in a pop-up anchored to the channel
     * field; the list is built anew on each call, so repeated clicks don't pile up duplicate
     * entries.
     */
    private void getZffs() {
        // 在动态数据需要，新建对象
        mFlowList = new ArrayList<>();

        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        //签名参数集合
        Map<String, String> map = new HashMap<>();
        map.put("type", paytype);//001 现金收款 002 在线收款
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        //生成签名
        String tokenStr = "";
        try {
            tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", paytype);
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.getZffs, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (null != json) {
                    String code = json.get("code").getAsString();
                    if ("1".equals(code)) {
                        // Each data element is read as an object; its zfmc becomes the bean name
                        // and its zfdm the bean code, both through Util.getNullKeyString.
                        JsonArray jsonArray = json.getAsJsonArray("data");
                        for (JsonElement jsmessage : jsonArray) {
                            JsonObject jsonData = jsmessage.getAsJsonObject();
                            CommonBean bean = new CommonBean();
                            bean.setName(Util.getNullKeyString(jsonData, "zfmc"));
                            bean.setBM(Util.getNullKeyString(jsonData, "zfdm"));
                            mFlowList.add(bean);
                        }
                        //有收款渠道时弹出选择列表
                        if (mFlowList != null && mFlowList.size() > 0) {
                            // A new CommonPopwindow is made only when none exists or the last one
                            // isn't showing, so a reply that arrives while one is open adds none.
                            if (mSFLXPopwindow == null || !mSFLXPopwindow.isShowing()) {
                                mSFLXPopwindow = new CommonPopwindow(ZXZJSFActivity.this, zxxjQdChoosetype, contractListItemOnclick, mFlowList);
                            }
                        } else {
                            MsgToast.toast(ZXZJSFActivity.this, "未获取到符合条件的支付渠道", "s");
                            // An empty list clears the field text, but fwtzyymc and fwtzyydm keep
                            // any earlier choice.
                            zxxjQdChoosetype.setText("");
                        }
                    } else {
                        MsgToast.toast(ZXZJSFActivity.this, "获取支付渠道失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(ZXZJSFActivity.this, "连接服务器失败", "s");
            }
        });
    }

    // 收款渠道下拉列表
    private AdapterView.OnItemClickListener contractListItemOnclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks count only while the channel pop-up is showing; the bean is read from that
            // pop-up's adapter by position, and its name and code are stored for the submit
            // requests.
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(position);
                fwtzyymc = bean.getName();
                fwtzyydm = bean.getBM();
                mSFLXPopwindow.dismiss();
                // Sets the field's text color to text_gray_1 once a channel is shown in it.
                zxxjQdChoosetype.setTextColor(getResources().getColor(R.color.text_gray_1));
                zxxjQdChoosetype.setText(fwtzyymc);//展示选中的文字
            }
        }
    };


    /**
     * 监听虚拟键盘是否收缩事件
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Cached content view; the first layout callback only stores it, so padding starts on the
        // second callback.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                // r receives the visible part of the window; with the keyboard open its bottom
                // edge sits above the bottom of the screen.
                Rect r = new Rect();
                //获取窗口可见区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取当前屏幕的尺寸，减去底部键盘的高度，等于r.bottom的值
                int screenHeight = getScreenHeight();
                //计算键盘高度
                int keyboardHeight = screenHeight - r.bottom;
                // 边距已等于键盘高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((android.view.ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == keyboardHeight) {
                    return;
                }
                //设置根布局的底部边距
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    // Example: a 1920 px screen with the visible bottom at 1200 gives a 720 px
                    // bottom margin; once the keyboard closes r.bottom returns to 1920 and the
                    // margin goes back to 0.
                    params.setMargins(0, 0, 0, keyboardHeight);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    params.setMargins(0, 0, 0, keyboardHeight);
                }
                //请求重新对View进行布局
                rootView.requestLayout();
            }
        }

        /**
         * 获取当前屏幕的尺寸
         */
        private int getScreenHeight() {
            // Read anew on every layout callback rather than cached, so a change in display size
            // shows up in the next keyboard height.
            WindowManager wm = ZXZJSFActivity.this.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int screenHeightNoNavigationBar = outMetrics.heightPixels;
            return screenHeightNoNavigationBar;
        }
    };
}
