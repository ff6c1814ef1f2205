/*
 * Screen that creates a new contract, edits an existing one or renews it, and posts the result to
 * the server as a signed form. onCreate reads intent extras to choose the mode. A
 * ContractListItemBean means edit (xyzt "0") or renewal (xyzt "1") and triggers a details fetch. A
 * "mark" extra means a new contract for a customer or a business opportunity, and the opportunity
 * marks also lock the product fields. Product module, category and name are picked in cascade from
 * server lists, and each pick clears everything below it. Changes to pay type, service period,
 * total price, gift months or the spread toggle recompute the unit price and month count that the
 * save request sends.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.AddSJ;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommercialDetailsN;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.ContractDetails;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.bean.FindProduct;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.MoneyTextWatcher;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.popwindow.PayTypePop;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddContractNActivity extends BaseActivity {

    /**
     * Message codes handled by mAddCDHandler. The same handler also handles 88, sent when the
     * server answers with code "2", and 99, sent on request failure or a non-200 response.
     */
    private static final int HANDLER_MASSAGE_EDIT_LOSE = 0;
    private static final int HANDLER_MASSAGE_EDIT_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_GET_SUBJECT_LOSE = 3;
    private static final int HANDLER_MASSAGE_GET_SUBJECT_SUCCESS = 2;
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 4;
    private static final int HANDLER_MASSAGE_ADD_LOSE = 5;
    private static final int HANDLER_MASSAGE_GET_DETAILS_LOSE = 6;
    private static final int HANDLER_MASSAGE_GET_DETAILS_SUCCESS =7 ;
    /**
     * ButterKnife-bound arrow icons beside the module, category and name rows. The two opportunity
     * modes hide them, together with making the rows unclickable, so those product choices cannot
     * be changed.
     */
    @BindView(R.id.add_cp_tv_cpdl_click_img)
    ImageView addCpTvCpdlClickImg;
    @BindView(R.id.add_cp_tv_cpmk_click_img)
    ImageView addCpTvCpmkClickImg;
    @BindView(R.id.add_cp_tv_cpmc_click_img)
    ImageView addCpTvCpmcClickImg;
    private TextView mtvTitle;//title
    private LinearLayout mllAll;//主布局
    private RelativeLayout mrlBack;//返回键

    private TextView metKHMC;//客户名称
    private TextView metQYR;//签约人
    private RelativeLayout mrlDown1;//下拉1
    private LinearLayout mllDownShow1;//下拉布局1
    private EditText metZZHTBH;//自增合同编号
    private TextView mtvQYRQ;//签约日期
    private EditText metTBSX;//特别事项
    private RelativeLayout mrlUp1;//上拉1
    private TextView mtvCPMK;//产品模块
    private TextView mtvCPDL;//产品大类
    private TextView mtvCPMC;//产品名称
    private EditText metAllMoney;//总金额
    private ImageView mimgLineAllMoney;
    private TextView mtvPayType;//支付方式
    private TextView mtvServeTime;//服务期限

    private RelativeLayout mrlDown2;//下拉2
    private LinearLayout mllDownShow2;//下拉布局2
    private TextView mtvSLY;//数量(月)
    private EditText metZSY;//赠送月
    private TextView mtvZSYjia;//赠送月加号
    private TextView mtvZSYjian;//赠送月减号
    private EditText metMoney;//单价
    private ImageView mimgLineMoney;
    private ImageView mimgJT;//均摊
    private EditText metZCYS;//支出预算

    private RelativeLayout mrlUp2;//上拉2
    private RelativeLayout mrlZDSH;//自动审核
    private ImageView mimgZDSH;
    private TextView mtvSave;//保存

    /**
     * Rebuilt each time the pay-type row is tapped while it is not already showing;
     * popItemsOnClick dismisses it once a choice is made.
     */
    private PayTypePop mPopupWindow;//付款方式pop
    /**
     * Month count sent as fwyf. It comes from monthCount for business type "001", is forced to "1"
     * for other types, is set to "12" by the yearly default period, and is copied from the details
     * response in edit and renew modes.
     */
    private String fwyf;//服务月份
    private String zsyf;//赠送月份
    private String zcys;//支出预算
    /**
     * Stays empty for a plain new contract. The opportunity modes and the details response fill
     * it, and it is sent as sjuuid.
     */
    private String sjuuid = "";//商机ID
    /**
     * Period bounds are built as yyyy-MM-dd by the date dialog and the defaults. The price code
     * treats a length of 7 or more as usable and parses with yyyy-MM-dd only when both bounds are
     * longer than 7.
     */
    private String mTimeStart = "";//服务期限起始时间
    private String mTimeEnd = "";//服务期限结束时间

    /**
     * Signer id and name. The add modes and renewal set them to the current user, edit mode takes
     * them from the details response, and the contacts picker result replaces them. Save refuses
     * to run while either one is empty.
     */
    private String qyruuid;
    private String qyrmc;
    private String htbh;
    private String khmc;
    /**
     * Codes and names of the chosen product module (bk) and category (dl). Validation only fails
     * when both the code and the name of a level are empty.
     */
    private String cpbkdm;
    private String cpbkmc;
    private String cpdldm;
    private String cpdlmc;

    private String mCPMC = "";//合同标的
    private String mCPUUID = "";//产品ID
    private String dlmc;

    /**
     * The icon tap can only flip this for business type "001". The details response can also set
     * it, which switches the divisor used for the unit price.
     */
    private String sfjt = "0";//是否均摊（1：均摊 0：不均摊）
    private String autoaudit = "1";//是否自动审核（1：自动审核 0：审核）

    private String mQYRQ = "";//签约日期

    private String mPayType = "";//支付方式码
    private String mPayTypeMC = "";//付款方式
    private String mPayNowMC = "";//付款类型
    private String mPayNow = "";//付款类型码
    /**
     * Only read while mContractBean is non-null, where it is overwritten by getXyzt. addContract
     * ignores it and always sends xqzt "0".
     */
    private String mIsEdit = "1";//是否是续约
    /**
     * Read from the local base_user table by getDBInformation before the views are set up; stays
     * empty if that table does not exist.
     */
    private String mBMDM = "";//部门代码


    private String mAllMoney = "";//总金额
    /**
     * Compared against "001" throughout. Only that value allows gift months and spreading and
     * gives a month-based unit price, and an empty value is treated as no product chosen yet.
     */
    private String mBusinessType = "";//产品类型（特征码）
    private String mMoney = "";//金额
    /**
     * A non-null value marks edit or renew mode. It decides whether save calls editContract or
     * addContract, and whether onCreate fetches the details.
     */
    private ContractListItemBean mContractBean;
    /**
     * In edit and renew modes it first holds the existing contract's code for getContractDetails.
     * On save it becomes a fresh getHTBM value for a renewal and an empty string for a plain edit.
     */
    private String mHTBM;
    /**
     * Written on the OkHttp worker thread just before a message with arg1 2333 is sent, and read
     * by the handler when that message arrives.
     */
    private String mErrorMsg = "";
    /**
     * A new dialog is created on every showDateDialog call. The field is set to null after OK or
     * Cancel closes it.
     */
    private NoChangeDateDialog mDateDlg;
    private String mMark = "";
    private NoChangeDateDialog mNoDayDlg;
    private FindProduct findProduct;
    private CommonPopwindow mSFLXPopwindow;//收费类型
    /**
     * Code of the contract being edited or renewed, taken from the details response and sent as
     * oldhtbm by editContract only.
     */
    private String oldhtbm;
    private String mKHBM = "";
    /**
     * Trimmed special-notes text captured when save is tapped.
     */
    private String mBZXX = "";

    /**
     * Created during construction on the main thread with the no-argument Handler constructor, so
     * handleMessage runs there. This lets the network callbacks change views safely. Every message
     * first closes the progress dialog that the request opened with showPro.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_EDIT_LOSE:
                    // arg1 2333 marks that mErrorMsg holds the server's own message. Without it,
                    // the generic failure text is shown.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddContractNActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "保存失败，请核实信息后重试!", "s");
                    }
                    break;
                case HANDLER_MASSAGE_EDIT_SUCCESS:
                    // A plain edit reports result code 3 to the caller. A renewal only shows a
                    // toast. Both clear Bimp.tempSelectBitmap and close the screen.
                    if (mIsEdit.equals("0")) {
                        MsgToast.toast(AddContractNActivity.this, "修改成功", "s");
                        setResult(3);
                    } else if (mIsEdit.equals("1")) {
                        MsgToast.toast(AddContractNActivity.this, "续约成功", "s");
                    }
                    Bimp.tempSelectBitmap.clear();
                    finish();
                    break;
                case HANDLER_MASSAGE_GET_SUBJECT_SUCCESS:
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    MsgToast.toast(AddContractNActivity.this, "创建成功", "s");
                    // A new contract reports result code 222 before closing.
                    setResult(222);
                    finish();
                    break;
                case HANDLER_MASSAGE_GET_SUBJECT_LOSE:
                    MsgToast.toast(AddContractNActivity.this, "获取收费项目列表失败", "s");
                    break;
                case HANDLER_MASSAGE_ADD_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddContractNActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "创建合同失败，请核实信息后重试!", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_DETAILS_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddContractNActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "获取详情失败", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_DETAILS_SUCCESS:
                    // mBZXX is only filled on save, so on first load this is normally skipped, and
                    // the TBSX value from the response is written into the same field a few lines
                    // below.
                    if(mBZXX!=null&&mBZXX.length()>0){
                        metTBSX.setText(mBZXX);
                    }
                    // Copies the stored product module, category, name and renewal fields into the
                    // screen's state, so a save without new picks resends the same values.
                    cpbkdm = contractDetails.getData().getCPBK_DM();
                    cpbkmc = contractDetails.getData().getCPBK_MC();
                    cpdldm = contractDetails.getData().getCPDL_DM();
                    cpdlmc = contractDetails.getData().getCPDL_MC();
                    mCPMC = contractDetails.getData().getSFXM_MC();
                    mCPUUID = contractDetails.getData().getSFXM_DM();
                    dlmc = Global.global_gsmc;
                    // A renewal is signed by the current user, while an edit keeps the original
                    // signer from the stored contract.
                    if(mIsEdit.equals("1")){
                        qyruuid = Global.global_zyuuid;
                        qyrmc = Global.global_yhmc;
                    }else{
                        qyruuid = contractDetails.getData().getQYRUUID();
                        qyrmc = contractDetails.getData().getQYRMC();
                    }
                    htbh = contractDetails.getData().getHTBH();
                    // Month and gift counts are turned into strings by concatenation and are later
                    // read back by the save request and by the gift-month watcher.
                    fwyf = contractDetails.getData().getFWYF()+"";
                    zsyf = contractDetails.getData().getZSYF()+"";
                    // The spread flag and its icon follow the stored contract, and later price
                    // recomputation divides according to this value.
                    if(!contractDetails.getData().isSFJT()){
                        sfjt = "0";
                        mimgJT.setImageResource(R.mipmap.charge_btn_off);
                    }else{
                        sfjt = "1";
                        mimgJT.setImageResource(R.mipmap.charge_btn_on);
                    }
                    zcys = contractDetails.getData().getZCYS()+"";
                    sjuuid = contractDetails.getData().getSJUUID();
                    oldhtbm = contractDetails.getData().getHTBM();

                    metKHMC.setText(contractDetails.getData().getYHMC());
                    metQYR.setText(qyrmc);
                    metZZHTBH.setText(htbh);
                    metTBSX.setText(contractDetails.getData().getTBSX());
                    mtvCPMK.setText(cpbkmc);
                    // Gray marks a chosen value; the cascade listeners switch rows back to
                    // text_gray_3 with a placeholder prompt when they clear them.
                    mtvCPMK.setTextColor(getResources().getColor(R.color.gray));
                    mtvCPDL.setText(cpdlmc);
                    mtvCPDL.setTextColor(getResources().getColor(R.color.gray));
                    mtvCPMC.setText(mCPMC);
                    mtvCPMC.setTextColor(getResources().getColor(R.color.gray));
                    mtvSLY.setText(fwyf);
                    metZSY.setText(zsyf);
                    metZCYS.setText(zcys);
                    break;
                // Sent when the server answers with code "2". Opens LoginActivity with mark 1, and
                // this screen stays on the back stack.
                case 88:
                    MsgToast.toast(AddContractNActivity.this, "登录超时，请重新登录", "s");
                    Intent loginIntent = new Intent(AddContractNActivity.this, LoginActivity.class);
                    loginIntent.putExtra("mark",1);
                    startActivity(loginIntent);
                    break;
                case 99:
                    // Sent on request failure, on a non-200 response and, for the details request,
                    // on any exception while reading the reply.
                    MsgToast.toast(AddContractNActivity.this, getString(R.string.http_connection_error), "s");
                    break;
            }
        }
    };
    /**
     * Parsed on the OkHttp worker thread and read only by the details-success case of the handler,
     * which runs after the message is sent.
     */
    private ContractDetails contractDetails;
    private List<FindProduct.DataBean> mCPMCList = null;
    private CommonPopwindow mCPMKPopwindow;
    private CommonPopwindow mCPDLPopwindow;

    /**
     * popWindow事件
     */
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_tv_h_year:
                    mPayType = "001";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_h_byear:
                    mPayType = "002";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_h_quarter:
                    mPayType = "003";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_h_month:
                    mPayType = "004";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_h_other:
                    mPayType = "005";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_x_year:
                    mPayType = "001";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_x_byear:
                    mPayType = "002";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_x_quarter:
                    mPayType = "003";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_x_month:
                    mPayType = "004";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                case R.id.pop_tv_x_other:
                    mPayType = "005";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                default:
                    break;
            }
            // Refreshes the label and the name fields sent as fkfsmc and fkxhmc. For yearly
            // payment it can also fill a default period and recompute the price.
            setPayTypeBg();
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    /**
     * Whole months from start to end, both ends inclusive, minus one if the end day is earlier
     * than the start day; a period stored as year-month only counts whole months. Start day 15,
     * end day 14, one year later: 12 + 0 - 1 + 1 = 12.
     */
    private int monthCount(String start, String end) {
        String[] startTime = start.split("-");
        String[] endTime = end.split("-");
        // A year-month-only example: start month 1 and end month 3 of the same year give 0*12 + 3
        // - 1 + 0 + 1 = 3. An empty or one-part string makes parsing throw; the watchers and
        // changeJT call this inside try blocks that swallow the exception.
        return (Integer.parseInt(endTime[0]) - Integer.parseInt(startTime[0])) * 12
                + Integer.parseInt(endTime[1]) - Integer.parseInt(startTime[1])
                + (endTime.length < 3 || startTime.length < 3 ? 0
                : Integer.parseInt(endTime[2]) - Integer.parseInt(startTime[2]) >= 0 ? 0 : -1) + 1;
    }

    /**
     * 合同编号
     */
    private String getHTBM() {
        // The code is "HT", then a 17-digit timestamp down to milliseconds, then a six-digit
        // random number. nextInt(900000) returns 0 to 899999, so the suffix lies between 100000
        // and 999999 and the whole code is 25 characters long.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String sNow = fmt.format(new Date());
        Random random = new Random();
        int RANDOM_100000 = 100000;
        int RANDOM_900000 = 900000;
        int rdm=RANDOM_100000 + random.nextInt(RANDOM_900000);
        String htbm = "HT" + sNow +rdm ;
        return htbm;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contract_new);
        ButterKnife.bind(this);

        // Runs before the views and intent extras are handled, so mBMDM is ready for any later
        // save.
        getDBInformation();
        // Views must be looked up before onClick attaches listeners and before the mode branches
        // below write text into them.
        initViews();
        // Adjusts the content view's bottom margin to the keyboard height on each layout pass;
        // onDestroy removes this listener.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        onClick();
        //获取传值
        mContractBean = (ContractListItemBean) getIntent().getSerializableExtra("contract");
        // Edit and renew modes: everything the list item carries is copied first, and the rest
        // arrives later through getContractDetails.
        if (mContractBean != null) {
            mCPMC = mContractBean.getContractSubject();//合同标的
            mMoney = mContractBean.getMoney();//金额
            mAllMoney = mContractBean.getAllMoney();//总金额
            mTimeStart = mContractBean.getServeTimeQ();//服务期限起始时间
            mTimeEnd = mContractBean.getServeTimeZ();//服务期限结束时间
            mQYRQ = mContractBean.getSignTime();//签约日期
            mPayType = mContractBean.getFKFS_DM();//支付方式
            mPayNow = mContractBean.getFKXH_DM();//付款类型
            mCPUUID = mContractBean.getSFXM_DM();//标的ID
            mIsEdit = mContractBean.getXyzt();//是否续约
            mKHBM = mContractBean.getKHBM();//客户编码
            mBusinessType = mContractBean.getBusinessType();//产品类型
            mHTBM = mContractBean.getHTBM();//合同编码
        }
        // The mark extra only matters when no contract bean was passed; its three values choose
        // how a new contract is prefilled.
        mMark = getIntent().getStringExtra("mark");
        if (mMark != null && mMark.equals("add_contract")) {
            ClientBean clientBean = (ClientBean) getIntent().getSerializableExtra("client_ben");
            if (clientBean != null) {
                mKHBM = clientBean.getKhbm();
                // The signing date defaults to today, and the current user becomes the signer.
                mQYRQ = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");//签约日期默认当前
                qyruuid = Global.global_zyuuid;
                qyrmc = Global.global_yhmc;
                dlmc = Global.global_gsmc;
                khmc = clientBean.getGsmc();
            }
        } else if (mMark != null && mMark.equals("add_contract_shangji")) {
            CommercialDetailsN mCandidate =
                    (CommercialDetailsN) getIntent().getSerializableExtra("client_shangji_ben");
            if (mCandidate != null) {
                mKHBM = mCandidate.getData().getSjjbxx().getKHBM();
                mQYRQ = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");//签约日期默认当前
                qyruuid = Global.global_zyuuid;
                qyrmc = Global.global_yhmc;
                dlmc = Global.global_gsmc;
                khmc = mCandidate.getData().getSjjbxx().getGSMC();

                // Opportunity mode: module and category come from the opportunity's basic info,
                // and the product comes from its first recommended item if the list is not empty.
                sjuuid = mCandidate.getData().getSjjbxx().getSJUUID();
                cpbkdm = mCandidate.getData().getSjjbxx().getCPFLBKDM();
                cpbkmc = mCandidate.getData().getSjjbxx().getCPFLBKMC();
                cpdldm = mCandidate.getData().getSjjbxx().getCPFLDM();
                cpdlmc = mCandidate.getData().getSjjbxx().getCPFLMC();
                if (mCandidate.getData().getSjtjcpxx().size() > 0) {
                    mBusinessType = mCandidate.getData().getSjtjcpxx().get(0).getYWLX();//业务类型
                    mCPMC = mCandidate.getData().getSjtjcpxx().get(0).getCPMC();//产品名称
                    mCPUUID = mCandidate.getData().getSjtjcpxx().get(0).getCPUUID();//CPUUID
                    mtvCPMC.setTextColor(getResources().getColor(R.color.gray));
                    mtvCPMC.setText(mCPMC);
                }
                mtvCPMK.setTextColor(getResources().getColor(R.color.gray));
                mtvCPDL.setTextColor(getResources().getColor(R.color.gray));
                mtvCPMK.setText(cpbkmc);
                mtvCPDL.setText(cpdlmc);
                // Making the three product rows unclickable and hiding their arrows locks the
                // cascade, so the listeners that would clear these values cannot run.
                mtvCPMK.setClickable(false);
                mtvCPDL.setClickable(false);
                mtvCPMC.setClickable(false);
                addCpTvCpmkClickImg.setVisibility(View.GONE);
                addCpTvCpdlClickImg.setVisibility(View.GONE);
                addCpTvCpmcClickImg.setVisibility(View.GONE);
            }
        }else if(mMark != null && mMark.equals("add_contract_shangji_addsj")){
            AddSJ mCandidate =
                    (AddSJ) getIntent().getSerializableExtra("client_shangji_ben_addsj");
            if (mCandidate != null) {
                mKHBM = mCandidate.getData().getSjjbxx().getKHBM();
                mQYRQ = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");//签约日期默认当前
                qyruuid = Global.global_zyuuid;
                qyrmc = Global.global_yhmc;
                dlmc = Global.global_gsmc;
                khmc = mCandidate.getData().getSjjbxx().getGSMC();

                sjuuid = mCandidate.getData().getSjjbxx().getSJUUID();
                cpbkdm = mCandidate.getData().getSjjbxx().getCPFLBKDM();
                cpbkmc = mCandidate.getData().getSjjbxx().getCPFLBKMC();
                cpdldm = mCandidate.getData().getSjjbxx().getCPFLDM();
                cpdlmc = mCandidate.getData().getSjjbxx().getCPFLMC();


                // In this mode the product name, id and business type come from separate string
                // extras rather than from the bean.
                mCPMC = getIntent().getStringExtra("cpmc");
                mCPUUID = getIntent().getStringExtra("cpuuid");
                mBusinessType = getIntent().getStringExtra("ywlx");//业务类型
                 if(!mCPMC.equals("")){
                    mtvCPMC.setTextColor(getResources().getColor(R.color.gray));
                    mtvCPMC.setText(mCPMC);
                }

                mtvCPMK.setText(cpbkmc);
                mtvCPDL.setText(cpdlmc);
                mtvCPMK.setTextColor(getResources().getColor(R.color.gray));
                mtvCPDL.setTextColor(getResources().getColor(R.color.gray));
                mtvCPMK.setClickable(false);
                mtvCPDL.setClickable(false);
                mtvCPMC.setClickable(false);
                addCpTvCpmkClickImg.setVisibility(View.GONE);
                addCpTvCpdlClickImg.setVisibility(View.GONE);
                addCpTvCpmcClickImg.setVisibility(View.GONE);
            }
        }

        //判断续约与修改
        if (mContractBean != null) {
            if (mIsEdit.equals("0")) {//修改合同
                mtvTitle.setText("编辑合同");
            } else if (mIsEdit.equals("1")) {//续约合同
                mtvTitle.setText("合同续约");
                // Renewal: the signing date becomes today, and the new period starts from the old
                // end with a final offset of 1. The new end is derived from that start with
                // offsets chosen by pay code. Codes 004, 005 and any other code share the monthly
                // offsets.
                mQYRQ = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");//签约日期
                mTimeStart = Util.getAssignTime(mTimeEnd, 0, 0, 1);//服务期限起始时间
                if (mPayType.equals("001")) {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 1, 0, -1);//服务期限结束时间
                } else if (mPayType.equals("002")) {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 0, 6, -1);//服务期限结束时间
                } else if (mPayType.equals("003")) {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 0, 3, -1);//服务期限结束时间
                } else {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 0, 1, -1);//默认按月
                }
            }
            mtvCPMC.setText(mCPMC);
            // Setting the total fires both total-price watchers registered in onClick, which
            // recompute metMoney. The next line then replaces that result with the stored unit
            // price.
            metAllMoney.setText(mAllMoney);
            metMoney.setText(mMoney);
            String time = mTimeStart + "至" + mTimeEnd;
            mtvServeTime.setTextColor(getResources().getColor(R.color.gray));
            mtvServeTime.setText(time);
            mtvQYRQ.setText(mQYRQ);
            // The list item carries only the pay codes, so this fills their display names. For
            // yearly payment it also reruns changeJT with the period set above.
            setPayTypeBg();
            // Fetches the stored contract by mHTBM; the handler fills in the product, signer,
            // counts, spread flag and notes.
            getContractDetails();
        } else {
            mtvQYRQ.setText(mQYRQ);
            metKHMC.setText(khmc);
            metQYR.setText(qyrmc);
        }
        // The unit-price field cannot be typed into and is only ever written by the price
        // calculations.
        metMoney.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Plain lookups of the screen's views. Every other method uses these fields without null
     * checks, so this must run first.
     */
    private void initViews() {
        mtvTitle = (TextView) findViewById(R.id.add_contract_tv_title);
        mllAll = (LinearLayout) findViewById(R.id.add_contract_ll_all_click);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        metKHMC = (TextView) findViewById(R.id.add_cp_tv_khmc);
        metQYR = (TextView) findViewById(R.id.add_cp_tv_qyr);
        mrlDown1 = (RelativeLayout) findViewById(R.id.add_contract_click_down1);
        mllDownShow1 = (LinearLayout) findViewById(R.id.add_contract_down_show1);
        metZZHTBH = (EditText) findViewById(R.id.add_contract_et_zzhtbh);
        mtvQYRQ = (TextView) findViewById(R.id.add_contract_tv_time);
        metTBSX = (EditText) findViewById(R.id.add_contract_et_tbsx);
        mrlUp1 = (RelativeLayout) findViewById(R.id.add_contract_up_click1);
        mtvCPMK = (TextView) findViewById(R.id.add_cp_tv_cpmk_click);
        mtvCPDL = (TextView) findViewById(R.id.add_cp_tv_cpdl_click);
        mtvCPMC = (TextView) findViewById(R.id.add_cp_tv_cpmc_click);
        metAllMoney = (EditText) findViewById(R.id.add_contract_et_all_money);
        mimgLineAllMoney = (ImageView) findViewById(R.id.add_contract_img_line_all_money);
        mtvPayType = (TextView) findViewById(R.id.add_contract_tv_pay_type);
        mtvServeTime = (TextView) findViewById(R.id.add_contract_tv_serve_time);
        mrlDown2 = (RelativeLayout) findViewById(R.id.add_contract_down_click2);
        mllDownShow2 = (LinearLayout) findViewById(R.id.add_contract_down_show2);
        mtvSLY = (TextView) findViewById(R.id.add_cp_tv_shuliang);
        metZSY = (EditText) findViewById(R.id.add_contract_et_all_zengsong);
        mtvZSYjia = (TextView) findViewById(R.id.zengsong_jia_click);
        mtvZSYjian = (TextView) findViewById(R.id.zengsong_jian_click);
        metMoney = (EditText) findViewById(R.id.add_contract_et_money);
        mimgLineMoney = (ImageView) findViewById(R.id.add_contract_img_line_money);
        mimgJT = (ImageView) findViewById(R.id.add_contract_tv_juntan_click);
        metZCYS = (EditText) findViewById(R.id.add_contract_et_all_zhichuyusuan);
        mrlUp2 = (RelativeLayout) findViewById(R.id.add_contract_up_click2);
        mrlZDSH = (RelativeLayout) findViewById(R.id.add_contract_tv_zdsh_check_click);
        mimgZDSH = (ImageView) findViewById(R.id.add_contract_tv_zdsh_check_img);
        mtvSave = (TextView) findViewById(R.id.add_contract_tv_save_click);
    }

    /**
     * Registers every listener. metAllMoney gets two TextWatchers, and each change runs the length
     * check first, then the formatting and price watcher.
     */
    private void onClick() {
        //赠送月监听
        metZSY.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gift months changed: recompute the unit price from the current total, period and
                // spread flag.
                String temp = metAllMoney.getText().toString().trim();
                if (temp.length() > 0) {
                    double allMoney = Double.parseDouble(temp);
                    // At least yyyy-MM is required on both bounds before any period arithmetic is
                    // tried; the full date pattern is used only when both are longer.
                    if (mTimeStart.length() >= 7 && mTimeEnd.length() >= 7) {
                        try {
                            SimpleDateFormat sdf;
                            if (mTimeStart.length() > 7 && mTimeEnd.length() > 7) {
                                sdf = new SimpleDateFormat("yyyy-MM-dd");
                            } else {
                                sdf = new SimpleDateFormat("yyyy-MM");
                            }
                            Calendar c = Calendar.getInstance();
                            // A malformed bound makes parse throw, and the empty catch below
                            // leaves the unit price as it was.
                            c.setTime(sdf.parse(mTimeStart));
                            c.get(Calendar.YEAR);
                            int startMonth = c.get(Calendar.MONTH) + 1;

                            c.setTime(sdf.parse(mTimeEnd));
                            int monthNum = monthCount(mTimeStart, mTimeEnd);

                            // Month-based type. With spreading, unit = total / (months + gift
                            // months); otherwise unit = total / months. Example: total 1200 over
                            // 12 months with 2 gift months gives 1200 / 14 ≈ 85.71 when spread,
                            // and 100 when not.
                            if (mBusinessType.equals("001")) {
                                int zsy = 0;
                                // This branch reads the new text from the Editable passed in,
                                // while the other branch reads the field itself.
                                String zsymc = s.toString();
                                if (zsymc != null && zsymc.length() > 0) {
                                    zsy = Integer.parseInt(zsymc);
                                }

                                double dj = 0;

                                //均摊
                                if (sfjt.equals("1")) {
                                    dj = allMoney / (monthNum + zsy);
                                } else {
                                    dj = allMoney / monthNum;
                                }
                                mtvSLY.setText(monthNum + "");//服务时长（月）
                                fwyf = monthNum + "";
                                metMoney.setText(Util.doubleToString(dj));

                            } else {
                                int zsy = 0;
                                String zsymc = metZSY.getText().toString().trim();
                                if (zsymc != null && zsymc.length() > 0) {
                                    zsy = Integer.parseInt(zsymc);
                                }

                                double dj = 0;

                                //均摊
                                if (sfjt.equals("1")) {
                                    dj = allMoney / (zsy + 1);
                                } else {
                                    dj = allMoney / 1.0;
                                }
                                mtvSLY.setText("1");//服务时长（月）
                                fwyf = "1";
                                metMoney.setText(Util.doubleToString(dj));
                            }
                        } catch (Exception e) {

                        }
                    } else if (mBusinessType.equals("001")) {
                        metMoney.setText(temp);
                    } else {
                        metMoney.setText("");
                    }
                } else {
                    metMoney.setText("");
                }
            }
        });
        metZCYS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A value containing a dot may be up to 10 characters and one without up to 7;
                // save applies the same limits and refuses longer values.
                String temp = s.toString();
                if (temp.contains(".")) {
                    if (temp.length() > 10) {
                        metZCYS.setError("支出预算超出限制长度");
                    }
                } else {
                    if (temp.length() > 7) {
                        metZCYS.setError("支出预算超出限制长度");
                    }
                }
            }
        });
        metAllMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same length limits as the expense budget: more than 10 characters with a dot, or
                // more than 7 without, sets an error on the field.
                String temp = s.toString();
                if (temp.contains(".")) {
                    if (temp.length() > 10) {
                        metAllMoney.setError("成交价格超出限制长度");
                    }
                } else {
                    if (temp.length() > 7) {
                        metAllMoney.setError("成交价格超出限制长度");
                    }
                }
            }
        });
        //选择签约人
        metQYR.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent1 = new Intent(AddContractNActivity.this, ContactsBookActivity.class);
                intent1.putExtra("can_check", false);
                intent1.putExtra("mark", "add");
                // Request code 0 is what onActivityResult checks before copying the picked signer.
                startActivityForResult(intent1, 0);
            }
        });
        //展开产品信息
        mrlDown1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Expand and collapse swap the detail block with its toggle row, so only one of
                // the two is visible at a time.
                mllDownShow1.setVisibility(View.VISIBLE);
                mrlDown1.setVisibility(View.GONE);
            }
        });
        //收起产品信息
        mrlUp1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllDownShow1.setVisibility(View.GONE);
                mrlDown1.setVisibility(View.VISIBLE);
            }
        });
        //获取产品模块
        mtvCPMK.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getCPMK();
            }
        });
        //获取产品大类
        mtvCPDL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A module must be chosen before the category list is requested.
                if(TextUtils.isEmpty(cpbkdm)&&TextUtils.isEmpty(cpbkmc)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品模块", "s");
                }else{
                    getCPDL();
                }

            }
        });
        //获取产品名称
        mtvCPMC.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if(TextUtils.isEmpty(cpbkdm)&&TextUtils.isEmpty(cpbkmc)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品模块", "s");
                }else if(TextUtils.isEmpty(cpdldm)&&TextUtils.isEmpty(cpdldm)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品大类", "s");
                }else{
                    getCPMC();
                }
            }
        });
        //展开数量
        mrlDown2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllDownShow2.setVisibility(View.VISIBLE);
                mrlDown2.setVisibility(View.GONE);
            }
        });
        //收起数量
        mrlUp2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mllDownShow2.setVisibility(View.GONE);
                mrlDown2.setVisibility(View.VISIBLE);
            }
        });
        //赠送月加
        mtvZSYjia.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only business type "001" can hold gift months. Empty text counts as 0, and each
                // change fires the gift-month watcher that reprices.
                if (mBusinessType.equals("001")) {
                    int zsy = 0;
                    String zsymc = metZSY.getText().toString().trim();
                    if (zsymc.length() > 0) {
                        zsy = Integer.parseInt(metZSY.getText().toString().trim());
                    }
                    metZSY.setText((zsy + 1) + "");
                } else {
                    if (mBusinessType.equals("")) {
                        MsgToast.toast(AddContractNActivity.this, "请先选择产品", "s");
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "当前产品类型无法赠送(月)", "s");
                    }
                }
            }
        });
        //赠送月减
        mtvZSYjian.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mBusinessType.equals("001")) {
                    String zsymc = metZSY.getText().toString().trim();
                    int zsy = 0;
                    if (zsymc.length() > 0) {
                        zsy = Integer.parseInt(metZSY.getText().toString().trim());
                    }
                    // Decrementing stops at 0, so gift months never go negative through these
                    // buttons.
                    if (zsy > 0) {
                        metZSY.setText((zsy - 1) + "");
                    } else {
                        metZSY.setText("0");
                    }
                } else {
                    if (mBusinessType.equals("")) {
                        MsgToast.toast(AddContractNActivity.this, "请先选择产品", "s");
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "当前产品类型无法赠送(月)", "s");
                    }
                }
            }
        });
        //是否均摊
        mimgJT.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Spreading only applies to business type "001". Flipping it swaps the icon and
                // reprices at once through changeJT.
                if (mBusinessType.equals("001")) {
                    if (sfjt.equals("0")) {
                        sfjt = "1";
                        mimgJT.setImageResource(R.mipmap.charge_btn_on);
                        changeJT();
                    } else {
                        sfjt = "0";
                        mimgJT.setImageResource(R.mipmap.charge_btn_off);
                        changeJT();
                    }
                } else {
                    if (mBusinessType.equals("")) {
                        MsgToast.toast(AddContractNActivity.this, "请先选择产品", "s");
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "当前产品类型无法均摊", "s");
                    }
                }
            }
        });
        //是否自动审核
        mrlZDSH.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Toggles the autoaudit flag sent on save between "1" and "0" and swaps its check
                // icon.
                if (autoaudit.equals("0")) {
                    autoaudit = "1";
                    mimgZDSH.setImageResource(R.mipmap.check_on);
                } else {
                    autoaudit = "0";
                    mimgZDSH.setImageResource(R.mipmap.check_off);
                }
            }
        });
        //返回
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        //收起软键盘
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // Tapping the background closes the soft keyboard using the tapped view's window
                // token.
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
            }
        });
        //各金额最多保留2位小数
        metMoney.addTextChangedListener(new MoneyTextWatcher(metMoney));
        // Second watcher on the total. It tidies the leading zero, recomputes the unit price and
        // trims extra decimals. Each setText or delete here runs both total watchers again before
        // this call continues.
        metAllMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // 如果第一个数字为0，第二个不为点，就不允许输入
                if (temp.equals(".") || temp.equals("00")) {
                    // Both "." and "00" become "0.", and the cursor moves to the end.
                    temp = "0.";
                    metAllMoney.setText(temp);
                    metAllMoney.setSelection(temp.length());

                }


                // A two-character value starting with "0" and not followed by a dot becomes a
                // decimal, so "05" turns into "0.5".
                if (temp.length() == 2) {
                    String one = temp.substring(0, 1);
                    if (one.equals("0")) {
                        String two = temp.substring(1, 2);
                        if (!two.equals(".")) {
                            temp = "0." + two;
                            metAllMoney.setText(temp);
                            metAllMoney.setSelection(temp.length());
                        }
                    }
                }

                //金额
                if (temp.length() > 0) {
                    double allMoney = Double.parseDouble(temp);
                    if (mTimeStart.length() >= 7 && mTimeEnd.length() >= 7) {
                        try {
                            SimpleDateFormat sdf;
                            if (mTimeStart.length() > 7 && mTimeEnd.length() > 7) {
                                sdf = new SimpleDateFormat("yyyy-MM-dd");
                            } else {
                                sdf = new SimpleDateFormat("yyyy-MM");
                            }
                            Calendar c = Calendar.getInstance();
                            c.setTime(sdf.parse(mTimeStart));
                            c.get(Calendar.YEAR);
                            int startMonth = c.get(Calendar.MONTH) + 1;

                            c.setTime(sdf.parse(mTimeEnd));
                            int monthNum = monthCount(mTimeStart, mTimeEnd);

                            if (mBusinessType.equals("001")) {
                                int zsy = 0;
                                String zsymc = metZSY.getText().toString().trim();
                                if (zsymc != null && zsymc.length() > 0) {
                                    zsy = Integer.parseInt(zsymc);
                                }

                                double dj = 0;

                                //均摊
                                if (sfjt.equals("1")) {
                                    dj = allMoney / (monthNum + zsy);
                                } else {
                                    dj = allMoney / monthNum;
                                }
                                mtvSLY.setText(monthNum + "");//服务时长（月）
                                fwyf = monthNum + "";
                                metMoney.setText(Util.doubleToString(dj));

                            } else {
                                int zsy = 0;
                                String zsymc = metZSY.getText().toString().trim();
                                if (zsymc != null && zsymc.length() > 0) {
                                    zsy = Integer.parseInt(zsymc);
                                }

                                double dj = 0;

                                //均摊
                                if (sfjt.equals("1")) {
                                    dj = allMoney / (zsy + 1);
                                } else {
                                    dj = allMoney / 1.0;
                                }
                                mtvSLY.setText("1");//服务时长（月）
                                fwyf = "1";
                                metMoney.setText(Util.doubleToString(dj));
                            }
                        } catch (Exception e) {

                        }

                    } else {
                        metMoney.setText(temp);
                    }
                } else {
                    metMoney.setText("");
                }

                // 如果小数点位数超过2位，则删除最后一位输入内容
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        //付款类型
        mtvPayType.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Pay type can only be chosen once module, category and product are all set.
                if(TextUtils.isEmpty(cpbkdm)&&TextUtils.isEmpty(cpbkmc)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品模块", "s");
                }else if(TextUtils.isEmpty(cpdldm)&&TextUtils.isEmpty(cpdldm)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品大类", "s");
                }else if(TextUtils.isEmpty(mCPUUID)&&TextUtils.isEmpty(mCPMC)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品名称", "s");
                }else{
                    // A new popup is built only when none is currently showing. hideOrShow
                    // receives true only for business type "001".
                    if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                        mPopupWindow = new PayTypePop(AddContractNActivity.this, mtvPayType, popItemsOnClick);
                        //是否是改销项付款方式
                        if (mBusinessType.equals("001")) {//销项
                            mPopupWindow.hideOrShow(true);
                        } else if (mBusinessType.equals("") || TextUtils.isEmpty(mBusinessType)) {//默认
                            mPopupWindow.hideOrShow(false);
                        } else {//非销项
                            mPopupWindow.hideOrShow(false);
                        }
                    }
                }
            }
        });
        //保存
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Current field values are captured first, and empty gift months and budget become
                // "0" so the request always carries a number.
                mAllMoney = metAllMoney.getText().toString().trim();//总金额
                mMoney = metMoney.getText().toString().trim();//单价
                mBZXX=metTBSX.getText().toString().trim();
                zsyf=metZSY.getText().toString().trim();
                if (zsyf.equals("")) {
                    zsyf = "0";
                }
                zcys=metZCYS.getText().toString().trim();
                if (zcys.equals("")) {
                    zcys = "0";
                }
                // Checks run in order and the first failure shows its toast and stops. The signer
                // needs both its name and its id.
                if(TextUtils.isEmpty(qyrmc)||TextUtils.isEmpty(qyruuid)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择签约人", "s");
                }else if(TextUtils.isEmpty(cpbkdm)&&TextUtils.isEmpty(cpbkmc)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品模块", "s");
                }else if(TextUtils.isEmpty(cpdldm)&&TextUtils.isEmpty(cpdlmc)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品大类", "s");
                }else if(TextUtils.isEmpty(mCPUUID)){
                    MsgToast.toast(AddContractNActivity.this, "请选择产品名称", "s");
                }else if(TextUtils.isEmpty(mAllMoney)){
                    MsgToast.toast(AddContractNActivity.this, "请输入成交价格", "s");
                }else if(mAllMoney.contains(".")&&mAllMoney.length()>10||!mAllMoney.contains(".")&&mAllMoney.length()>7){
                    MsgToast.toast(AddContractNActivity.this, "成交价格超出限制长度", "s");
                }else if(TextUtils.isEmpty(mPayType)&&TextUtils.isEmpty(mPayNow)){
                    MsgToast.toast(AddContractNActivity.this, "请选择付款方式", "s");
                }else if(TextUtils.isEmpty(mTimeStart)&&TextUtils.isEmpty(mTimeEnd)){
                    MsgToast.toast(AddContractNActivity.this, "请选择服务期限", "s");
                }else if(TextUtils.isEmpty(mQYRQ)){
                    MsgToast.toast(AddContractNActivity.this, "请选择签约时间", "s");
                }else if(metZCYS.getText().toString().trim().contains(".")&&metZCYS.getText().toString().trim().length()>10||!metZCYS.getText().toString().trim().contains(".")&&metZCYS.getText().toString().trim().length()>7){
                    MsgToast.toast(AddContractNActivity.this, "支出预算超出限制长度", "s");
                }else{
                    // A renewal gets a fresh contract code and keeps xqzt "1". A plain edit sends
                    // an empty code and relies on oldhtbm to name the contract being changed.
                    if (mContractBean != null) {//编辑合同
                        if (mIsEdit.equals("1")) {//续约
                            mHTBM = getHTBM();//合同编码
                        } else {
                            mHTBM = "";//合同编码
                        }
                        editContract();
                    } else {//新增合同
                        mHTBM = getHTBM();//合同编码
                        addContract();
                    }
                }

            }
        });
        //选择服务期限
        mtvServeTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The service period needs a product and a pay type. Every branch below opens the
                // dialog in period mode.
                if(TextUtils.isEmpty(mCPUUID)&&TextUtils.isEmpty(mCPMC)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择产品名称", "s");
                }else if(TextUtils.isEmpty(mPayType)&&TextUtils.isEmpty(mPayNow)&&TextUtils.isEmpty(mPayTypeMC)&&TextUtils.isEmpty(mPayNowMC)){
                    MsgToast.toast(AddContractNActivity.this, "请先选择付款方式", "s");
                }else{
                    //是否是改销项付款方式
                    if (mBusinessType.equals("001")) {//销项
                        if (mBusinessType.equals("001")) {
                            if (!mPayType.equals("001")) {
                                showDateDialog(true);
                            } else {
                                showDateDialog(true);
                            }
                        }
                    } else if (mBusinessType.equals("")) {//默认
                        showDateDialog(true);
                    } else {//非销项
                        showDateDialog(true);
                    }
                }

            }
        });
        //选择签约日期
        mtvQYRQ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // false opens the dialog in signing-date mode: the period title row is hidden and
                // only the start date is used.
                showDateDialog(false);
            }
        });
    }

    /**
     * 改变均摊状态，重新算价格
     */
    private void changeJT() {
        //金额
        String temp = metAllMoney.getText().toString().trim();
        // Same pricing as the total and gift-month watchers. The spread toggle calls it, and
        // setPayTypeBg calls it for yearly payment.
        if (temp.length() > 0) {
            double allMoney = Double.parseDouble(temp);
            if (mTimeStart.length() >= 7 && mTimeEnd.length() >= 7) {
                try {
                    SimpleDateFormat sdf;
                    if (mTimeStart.length() > 7 && mTimeEnd.length() > 7) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                    } else {
                        sdf = new SimpleDateFormat("yyyy-MM");
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(sdf.parse(mTimeStart));
                    c.get(Calendar.YEAR);
                    int startMonth = c.get(Calendar.MONTH) + 1;

                    c.setTime(sdf.parse(mTimeEnd));
                    int monthNum = monthCount(mTimeStart, mTimeEnd);

                    if (mBusinessType.equals("001")) {
                        int zsy = 0;
                        String zsymc = metZSY.getText().toString().trim();
                        if (zsymc != null && zsymc.length() > 0) {
                            zsy = Integer.parseInt(zsymc);
                        }

                        double dj = 0;

                        //均摊
                        if (sfjt.equals("1")) {
                            dj = allMoney / (monthNum + zsy);
                        } else {
                            dj = allMoney / monthNum;
                        }
                        mtvSLY.setText(monthNum + "");//服务时长（月）
                        fwyf = monthNum + "";
                        metMoney.setText(Util.doubleToString(dj));

                    } else {
                        int zsy = 0;
                        String zsymc = metZSY.getText().toString().trim();
                        if (zsymc != null && zsymc.length() > 0) {
                            zsy = Integer.parseInt(zsymc);
                        }

                        double dj = 0;

                        //均摊
                        if (sfjt.equals("1")) {
                            dj = allMoney / (zsy + 1);
                        } else {
                            dj = allMoney / 1.0;
                        }
                        mtvSLY.setText("1");//服务时长（月）
                        fwyf = "1";
                        metMoney.setText(Util.doubleToString(dj));
                    }
                } catch (Exception e) {

                }

            } else {
                metMoney.setText(temp);
            }
        } else {
            metMoney.setText("");
        }
    }

    /**
     * 编辑合同
     */
    private void editContract() {
        // The progress dialog opened here is closed by the handler when any result message
        // arrives.
        showPro(this);
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //签名参数
        Map<String, String> treeMap = new HashMap<String, String>();
        treeMap.put("zydm", Global.global_zydm);
        treeMap.put("zyuuid", Global.global_zyuuid);
        treeMap.put("dljgbm", Global.global_dljgbm);
        treeMap.put("dljguuid", Global.global_dljguuid);
        treeMap.put("cpbkdm", cpbkdm);
        treeMap.put("cpbkmc", cpbkmc);
        treeMap.put("cpdldm", cpdldm);
        treeMap.put("cpdlmc", cpdlmc);
        treeMap.put("cpmc", mCPMC);
        treeMap.put("cpuuid", mCPUUID);
        treeMap.put("khbm", mKHBM);
        treeMap.put("dlmc", dlmc);
        treeMap.put("qyruuid", qyruuid);
        treeMap.put("qyrmc", qyrmc);

        // Contract number, signing date and notes are read straight from the screen at send time;
        // the money values use what save captured.
        treeMap.put("htbh", metZZHTBH.getText().toString().trim());  //合同编号
        treeMap.put("qyrq", mQYRQ);   //签约日期
        treeMap.put("tbsx", metTBSX.getText().toString().trim());  //特别事项
        treeMap.put("hjje", mAllMoney);  //合计金额
        treeMap.put("fkfsdm", mPayType);  //付款方式码（001：年）（002：半年）（003：按季）（004：按月）（005：其他）
        treeMap.put("fkfsmc", mPayTypeMC);  //付款方式名
        treeMap.put("fkxhdm", mPayNow);  //付款时序码（001：后付）（002：先付）
        treeMap.put("fkxhmc", mPayNowMC);  //付款时序名
        treeMap.put("fwqxq", mTimeStart);   //服务期限起始时间
        treeMap.put("fwqxz", mTimeEnd);   //服务期限终止时间
        treeMap.put("fwyf", fwyf);  //服务月份
        treeMap.put("zsyf", zsyf);  //赠送月份
        // zje carries the derived unit price from metMoney, while hjje carries the entered total.
        treeMap.put("zje", metMoney.getText().toString().trim());  //总金额
        treeMap.put("sfjt", sfjt);  //是否均摊（1：均摊）（0：不均摊）
        treeMap.put("zcys", zcys);  //支出预算

        treeMap.put("autoaudit", autoaudit);  //是否自动审核（1：是(默认)）（0：否）
        treeMap.put("sjuuid", sjuuid);  //商机ID
        treeMap.put("ywlx", mBusinessType);  //业务类型

        // Edit mode sends its real renewal state and the stored contract's code; addContract sends
        // "0" and an empty code here instead.
        treeMap.put("xqzt", mIsEdit);//续签状态
        treeMap.put("oldhtbm", oldhtbm);//被续签合同编码
        treeMap.put("htbm", mHTBM);  //合同编码
        treeMap.put("zyid", Global.global_zyuuid);//执业ID
        treeMap.put("dljgid", Global.global_dljguuid);//代理机构ID
        treeMap.put("bmdm", mBMDM);//部门代码
        treeMap.put("zymc", Global.global_yhmc);//执业名称
        treeMap.put("timestamp", timestamp);
        Log.e("lala: ", treeMap.toString());
        try {
            // The token string is passed as an extra argument to createSign. If encoding fails,
            // sign stays empty and the request is still sent.
            String token = "token=" + Global.global_token + "&"; //令牌
            sign = SignToken.createSign(treeMap, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("cpbkdm", cpbkdm)
                .add("cpbkmc", cpbkmc)
                .add("cpdldm", cpdldm)
                .add("cpdlmc", cpdlmc)
                .add("cpmc", mCPMC)
                .add("khbm", mKHBM)
                .add("cpuuid", mCPUUID)
                .add("dlmc", dlmc)
                .add("qyruuid", qyruuid)
                .add("qyrmc", qyrmc)

                .add("htbh", metZZHTBH.getText().toString().trim())  //合同编号
                .add("qyrq", mQYRQ)   //签约日期
                .add("tbsx", metTBSX.getText().toString().trim())  //特别事项
                .add("hjje", mAllMoney)  //合计金额
                .add("fkfsdm", mPayType)  //付款方式码（001：年）（002：半年）（003：按季）（004：按月）（005：其他）
                .add("fkfsmc", mPayTypeMC)  //付款方式名
                .add("fkxhdm", mPayNow)  //付款时序码（001：后付）（002：先付）
                .add("fkxhmc", mPayNowMC)  //付款时序名
                .add("fwqxq", mTimeStart)   //服务期限起始时间
                .add("fwqxz", mTimeEnd)   //服务期限终止时间
                .add("fwyf", fwyf)  //服务月份
                .add("zsyf", zsyf)  //赠送月份
                .add("zje", metMoney.getText().toString().trim())  //总金额
                .add("sfjt", sfjt)  //是否均摊（1：均摊）（0：不均摊）
                .add("zcys", zcys)  //支出预算
                .add("autoaudit", autoaudit)  //是否自动审核（1：是(默认)）（0：否）
                .add("sjuuid", sjuuid)  //商机ID
                .add("ywlx", mBusinessType)  //业务类型

                .add("xqzt", mIsEdit)//续签状态
                .add("oldhtbm", oldhtbm)//被续签合同编码
                .add("htbm", mHTBM)  //合同编码
                .add("zyid", Global.global_zyuuid)//执业ID
                .add("dljgid", Global.global_dljguuid)//代理机构ID
                .add("bmdm", mBMDM)//部门代码
                .add("zymc", Global.global_yhmc)//执业名称
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder()
                .url(Constant.addContractUrl)
                .post(body)
                .build();
        // enqueue runs the callback on an OkHttp worker thread, so results only reach the views
        // through mAddCDHandler.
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
                    // Reply handling: HTTP 200 with code "1" succeeds, and "2" means the session
                    // expired. Any other code passes the server message on with arg1 2333. An
                    // unparseable body or an exception gives the generic failure, and a non-200
                    // status closes the body and reports a connection error.
                    if (response.code() == 200) {
                        JsonObject data = Util.getGsonObject(response.body().string());
                        if (data != null) {
                            String code = data.get("code").getAsString();
                            if ("1".equals(code)) {//数据获取成功
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_EDIT_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(code)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = data.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    } else {
                        response.body().close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 新增合同
     */
    private void addContract() {
        // Same request as editContract against the same URL; only the renewal fields and the
        // success message differ.
        showPro(this);
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //签名参数
        Map<String, String> treeMap = new HashMap<String, String>();
        treeMap.put("zydm", Global.global_zydm);
        treeMap.put("zyuuid", Global.global_zyuuid);
        treeMap.put("dljgbm", Global.global_dljgbm);
        treeMap.put("dljguuid", Global.global_dljguuid);
        treeMap.put("cpbkdm", cpbkdm);
        treeMap.put("cpbkmc", cpbkmc);
        treeMap.put("cpdldm", cpdldm);
        treeMap.put("cpdlmc", cpdlmc);
        treeMap.put("cpmc", mCPMC);
        treeMap.put("cpuuid", mCPUUID);
        treeMap.put("khbm", mKHBM);
        treeMap.put("dlmc", dlmc);
        treeMap.put("qyruuid", qyruuid);
        treeMap.put("qyrmc", qyrmc);

        treeMap.put("htbh", metZZHTBH.getText().toString().trim());  //合同编号
        treeMap.put("qyrq", mQYRQ);   //签约日期
        treeMap.put("tbsx", metTBSX.getText().toString().trim());  //特别事项
        treeMap.put("hjje", mAllMoney);  //合计金额
        treeMap.put("fkfsdm", mPayType);  //付款方式码（001：年）（002：半年）（003：按季）（004：按月）（005：其他）
        treeMap.put("fkfsmc", mPayTypeMC);  //付款方式名
        treeMap.put("fkxhdm", mPayNow);  //付款时序码（001：后付）（002：先付）
        treeMap.put("fkxhmc", mPayNowMC);  //付款时序名
        treeMap.put("fwqxq", mTimeStart);   //服务期限起始时间
        treeMap.put("fwqxz", mTimeEnd);   //服务期限终止时间
        treeMap.put("fwyf", fwyf);  //服务月份
        treeMap.put("zsyf", zsyf);  //赠送月份
        treeMap.put("zje", metMoney.getText().toString().trim());  //总金额
        treeMap.put("sfjt", sfjt);  //是否均摊（1：均摊）（0：不均摊）
        treeMap.put("zcys", zcys);  //支出预算
        treeMap.put("autoaudit", autoaudit);  //是否自动审核（1：是(默认)）（0：否）
        treeMap.put("sjuuid", sjuuid);  //商机ID
        treeMap.put("ywlx", mBusinessType);  //业务类型

        // A new contract is never a renewal, so xqzt is "0" and no previous contract code is sent.
        treeMap.put("xqzt", "0");//续签状态
        treeMap.put("oldhtbm", "");//被续签合同编码
        treeMap.put("htbm", mHTBM);  //合同编码
        treeMap.put("zyid", Global.global_zyuuid);//执业ID
        treeMap.put("dljgid", Global.global_dljguuid);//代理机构ID
        treeMap.put("bmdm", mBMDM);//部门代码
        treeMap.put("zymc", Global.global_yhmc);//执业名称
        treeMap.put("timestamp", timestamp);
        Log.e("lala: ", treeMap.toString());
        try {
            String token = "token=" + Global.global_token + "&"; //令牌
            sign = SignToken.createSign(treeMap, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("cpbkdm", cpbkdm)
                .add("cpbkmc", cpbkmc)
                .add("cpdldm", cpdldm)
                .add("cpdlmc", cpdlmc)
                .add("cpmc", mCPMC)
                .add("khbm", mKHBM)
                .add("cpuuid", mCPUUID)
                .add("dlmc", dlmc)
                .add("qyruuid", qyruuid)
                .add("qyrmc", qyrmc)

                .add("htbh", metZZHTBH.getText().toString().trim())  //合同编号
                .add("qyrq", mQYRQ)   //签约日期
                .add("tbsx", metTBSX.getText().toString().trim())  //特别事项
                .add("hjje", mAllMoney)  //合计金额
                .add("fkfsdm", mPayType)  //付款方式码（001：年）（002：半年）（003：按季）（004：按月）（005：其他）
                .add("fkfsmc", mPayTypeMC)  //付款方式名
                .add("fkxhdm", mPayNow)  //付款时序码（001：后付）（002：先付）
                .add("fkxhmc", mPayNowMC)  //付款时序名
                .add("fwqxq", mTimeStart)   //服务期限起始时间
                .add("fwqxz", mTimeEnd)   //服务期限终止时间
                .add("fwyf", fwyf)  //服务月份
                .add("zsyf", zsyf)  //赠送月份
                .add("zje", metMoney.getText().toString().trim())  //总金额
                .add("sfjt", sfjt)  //是否均摊（1：均摊）（0：不均摊）
                .add("zcys", zcys)  //支出预算
                .add("autoaudit", autoaudit)  //是否自动审核（1：是(默认)）（0：否）
                .add("sjuuid", sjuuid)  //商机ID

                .add("xqzt", "0")//续签状态
                .add("ywlx", mBusinessType)  //业务类型
                .add("zyid", Global.global_zyuuid)//执业ID
                .add("oldhtbm", "")//被续签合同编码
                .add("dljgid", Global.global_dljguuid)//代理机构ID
                .add("bmdm", mBMDM)//部门代码
                .add("zymc", Global.global_yhmc)//执业名称
                .add("htbm", mHTBM)  //合同编码
                .add("appkey", Global.global_appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder()
                .url(Constant.addContractUrl)
                .post(body)
                .build();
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
                    if (response.code() == 200) {
                        JsonObject data = Util.getGsonObject(response.body().string());
                        if (data != null) {
                            String code = data.get("code").getAsString();
                            if ("1".equals(code)) {//数据获取成功
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(code)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = data.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    } else {
                        response.body().close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_ADD_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Filled from getProductModular replies, one list per cascade level; the popups show these
     * beans.
     */
    private List<CommonBean> mCPMKList = null;//产品模块
    private List<CommonBean> mCPDLList = null;//产品大类

    /**
     * PopWindow ListView监听事件
     */
    private AdapterView.OnItemClickListener listItemOnclickCPMK = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The isShowing guard ignores clicks that arrive after the popup has been dismissed.
            if (mCPMKPopwindow != null && mCPMKPopwindow.isShowing()) {
                CommonBean mRCHYJ = (CommonBean) mCPMKPopwindow.getAdapter().getItem(position);
                cpbkdm = mRCHYJ.getDm();
                cpbkmc = mRCHYJ.getMc();
                mCPMKPopwindow.dismiss();
                mtvCPMK.setText(cpbkmc);
                mtvCPMK.setTextColor(getResources().getColor(R.color.gray));

                //点击产品模块清空
                cpdldm = "";
                cpdlmc = "";
                mtvCPDL.setText("请选择产品大类");
                mtvCPDL.setTextColor(getResources().getColor(R.color.text_gray_3));
                mCPMC = "";
                mCPUUID = "";
                mtvCPMC.setText("请选择产品名称");
                mtvCPMC.setTextColor(getResources().getColor(R.color.text_gray_3));
                mBusinessType="";

                mPayType = "";
                mPayTypeMC = "";
                mPayNow = "";
                mPayNowMC = "";
                mtvPayType.setText("请选择付款方式");
                mtvPayType.setTextColor(getResources().getColor(R.color.text_gray_3));

                //需要改变服务期限，服务月份，赠送月份
                mTimeStart="";
                mTimeEnd="";
                mtvServeTime.setTextColor(getResources().getColor(R.color.text_gray_3));
                mtvServeTime.setText("请选择服务期限");
                fwyf="";
                mtvSLY.setText("");
                metZSY.setText("0");

                metMoney.setText("");

            }
        }
    };

    /**
     * PopWindow ListView监听事件
     */
    private AdapterView.OnItemClickListener listItemOnclick2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mCPDLPopwindow != null && mCPDLPopwindow.isShowing()) {
                CommonBean mRCHYJ = (CommonBean) mCPDLPopwindow.getAdapter().getItem(position);
                cpdlmc = mRCHYJ.getMc();
                cpdldm = mRCHYJ.getDm();
                mCPDLPopwindow.dismiss();
                mtvCPDL.setText(cpdlmc);
                mtvCPDL.setTextColor(getResources().getColor(R.color.gray));

                //选择产品大类清空
                mCPMC = "";
                mCPUUID = "";
                mtvCPMC.setText("请选择产品名称");
                mtvCPMC.setTextColor(getResources().getColor(R.color.text_gray_3));
                mBusinessType="";

                mPayType = "";
                mPayTypeMC = "";
                mPayNow = "";
                mPayNowMC = "";
                mtvPayType.setText("请选择付款方式");
                mtvPayType.setTextColor(getResources().getColor(R.color.text_gray_3));

                //需要改变服务期限，服务月份，赠送月份
                mTimeStart="";
                mTimeEnd="";
                mtvServeTime.setTextColor(getResources().getColor(R.color.text_gray_3));
                mtvServeTime.setText("请选择服务期限");
                fwyf="";
                mtvSLY.setText("");
                metZSY.setText("0");

                metMoney.setText("");
            }
        }
    };
    /**
     * 监听软件盘
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if (rootView == null) rootView = findViewById(android.R.id.content);
            else {
                Rect rect = new Rect();

                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                int screenHeight = getScreenHeight();

                int keyboardHeight = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == keyboardHeight) {
                    return;
                }

                // Only RelativeLayout and LinearLayout parameters are changed; for any other type
                // the layout is still requested with the old margin.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    params.setMargins(0, 0, 0, keyboardHeight);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    params.setMargins(0, 0, 0, keyboardHeight);
                }

                rootView.requestLayout();
            }
        }

        // Height in pixels of the default display, used as the reference for the visible frame's
        // bottom.
        private int getScreenHeight() {
            WindowManager windowManager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            // Removes the listener registered in onCreate from the decor view's observer when the
            // screen is destroyed.
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and consumes the event; every other key goes to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected boolean enableSliding() {
        return true;
    }

    /**
     * 显示日期pop
     *
     * @param isClickType true为选择服务期限，false为选择签约日期
     */
    private void showDateDialog(final boolean isClickType) {
        // The dialog opens at today's date. The title row is shown only in period mode.
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay, true);
        mDateDlg.show();
        final RelativeLayout rlTitle = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        if (!isClickType) {
            rlTitle.setVisibility(View.GONE);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
        }

        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                // In period mode OK is refused until the dialog reports that an end date was
                // chosen.
                if (isClickType && !bean.isEndChose()) {
                    MsgToast.toast(AddContractNActivity.this, "请选择结束时间", "s");
                } else {
                    if (bean != null) {
                        int year = mDateDlg.getYear();
                        int month = mDateDlg.getMonth();
                        int date = mDateDlg.getDate();
                        //判断是否是平年闰年
                        if (month == 4 || month == 6 || month == 9 || month == 11) {
                            if (date > 30) {
                                date = 30;
                            }
                        } else if (month == 2) {
                            int ys = year % 4;
                            if (ys == 0) {
                                if (date > 29) {
                                    date = 29;
                                }
                            } else {
                                if (date > 28) {
                                    date = 28;
                                }
                            }
                        }

                        // Nothing is stored unless the dialog reports a chosen range; otherwise it
                        // just closes.
                        if (bean.isChoseType()) {
                            int endYear = mDateDlg.getEndYear();
                            int endMonth = mDateDlg.getEndMonth();
                            int endDate = mDateDlg.getEndDate();
                            if (endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
                                if (endDate > 30) {
                                    endDate = 30;
                                }
                            } else if (endMonth == 2) {
                                int ys = endYear % 4;
                                if (ys == 0) {
                                    if (endDate > 29) {
                                        endDate = 29;
                                    }
                                } else {
                                    if (endDate > 28) {
                                        endDate = 28;
                                    }
                                }
                            }
                            // An end before the start shows a toast and returns, so the dialog
                            // stays open for another try.
                            if ((isClickType && year > endYear) || (year == endYear && month > endMonth)
                                    || (year == endYear && month == endMonth && date > endDate)) {
                                MsgToast.toast(AddContractNActivity.this, "结束时间不能在开始时间之前！", "s");
                                return;
                            } else {
                                // Month 1 to 12 and day 1 to 31 index Constant.SJDY and
                                // Constant.SJDY_DAY from zero to build each part of the date text.
                                String timeStart = year+"-"+Constant.SJDY[month-1]+"-"+Constant.SJDY_DAY[date-1];
                                String timeEnd = endYear+"-"+Constant.SJDY[endMonth-1]+"-"+Constant.SJDY_DAY[endDate-1];

                                if (isClickType) {
                                    mTimeStart = timeStart;
                                    mTimeEnd = timeEnd;
                                }
                                if (isClickType) {
                                    // Uses "~" between the bounds, while onCreate's edit and renew
                                    // display uses "至".
                                    String showTime = timeStart + "~" + timeEnd;
                                    mtvServeTime.setTextColor(getResources().getColor(R.color.gray));
                                    mtvServeTime.setText(showTime);
                                    fwyf = monthCount(timeStart, timeEnd) + "";

                                    mtvSLY.setText(fwyf);

                                    //金额
                                    mAllMoney = metAllMoney.getText().toString().trim();
                                    if (mAllMoney.length() > 0) {
                                        double allMoney = Double.parseDouble(mAllMoney);

                                        // Pricing mirrors the watchers but uses the new bounds
                                        // directly. Example: a period from day 1 of month 1 to day
                                        // 31 of month 12 of the same year gives 0*12 + 11 + 0 + 1
                                        // = 12 months, so a total of 6000 without spreading gives
                                        // 500.
                                        int monthNum = monthCount(timeStart, timeEnd);

                                        if(mBusinessType.equals("001")) {
                                            int zsy=0;
                                            String zsymc=metZSY.getText().toString().trim();
                                            if(zsymc!=null&&zsymc.length()>0){
                                                zsy= Integer.parseInt(zsymc);
                                            }

                                            double dj=0;

                                            //均摊
                                            if(sfjt.equals("1")){
                                                dj=allMoney/(monthNum+zsy);
                                            }else{
                                                dj=allMoney/monthNum;
                                            }
                                            mtvSLY.setText(monthNum+"");//服务时长（月）
                                            fwyf=monthNum+"";
                                            metMoney.setText(Util.doubleToString(dj));

                                        }else{
                                            int zsy=0;
                                            String zsymc=metZSY.getText().toString().trim();
                                            if(zsymc!=null&&zsymc.length()>0){
                                                zsy= Integer.parseInt(zsymc);
                                            }

                                            double dj=0;

                                            //均摊
                                            if(sfjt.equals("1")){
                                                dj=allMoney/(zsy+1);
                                            }else{
                                                dj=allMoney/1.0;
                                            }
                                            mtvSLY.setText("1");//服务时长（月）
                                            fwyf="1";
                                            metMoney.setText(Util.doubleToString(dj));
                                        }
                                    } else {
                                        // No total yet: the unit price is cleared, and types other
                                        // than "001" display one month.
                                        metMoney.setText("");
                                        if(!mBusinessType.equals("001")) {
                                            mtvSLY.setText("1");
                                        }

                                    }
                                } else {
                                    // Signing-date mode keeps only the start date as the signing
                                    // date.
                                    mQYRQ = timeStart;
                                    mtvQYRQ.setText(mQYRQ);

                                }

                            }

                        }
                    }
                    // Every path that does not return closes the dialog and drops the reference;
                    // the next showDateDialog creates a new one.
                    if (mDateDlg != null && mDateDlg.isShowing()) {
                        mDateDlg.dismiss();
                    }
                    mDateDlg = null;
                }


            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mDateDlg != null && mDateDlg.isShowing()) {
                    mDateDlg.dismiss();
                }
                mDateDlg = null;
            }
        });
    }

    /**
     * 获取本地用户信息，部门代码
     */
    private void getDBInformation() {
        // Reads the department code for the logged-in account. If several rows match, the last one
        // wins, and if the table is missing mBMDM stays empty. The cursor and the helper are
        // closed either way.
        DBManager mDb = new DBManager(this);
        if (mDb.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            Cursor edit_data = mDb.find(findSql, new String[]{Global.global_user_account});
            if (edit_data.getCount() != 0) {
                while (edit_data.moveToNext()) {
                    mBMDM = edit_data.getString(edit_data.getColumnIndex("bmdm"));
                }
            }
            edit_data.close();
        }
        mDb.dbHelpClose();

    }

    /**
     * Turns the pay code and timing code into the label and into the names sent as fkfsmc and
     * fkxhmc. A timing code other than "001" or "002" leaves the label and names unchanged.
     */
    private void setPayTypeBg() {
        mtvPayType.setTextColor(getResources().getColor(R.color.gray));
        switch (mPayType) {
            case "001"://年
                if (mPayNow.equals("001")) {
                    mtvPayType.setText("按年后付");
                    mPayTypeMC = "按年";
                    mPayNowMC = "后付";
                } else if (mPayNow.equals("002")) {
                    mtvPayType.setText("按年先付");
                    mPayTypeMC = "按年";
                    mPayNowMC = "先付";
                }

                // Only while the period row still shows its placeholder: yearly payment defaults
                // the period to start today with an end derived from that start, and sets 12
                // months before repricing. Other pay types never fill a default period.
                if (mtvServeTime.getText().toString().trim().equals("请选择服务期限")) {
                    mTimeStart = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
                    mTimeEnd = Util.getAssignTime(mTimeStart, 1, 0, -1);
                    mtvServeTime.setTextColor(getResources().getColor(R.color.gray));
                    mtvServeTime.setText(mTimeStart + "~" + mTimeEnd);
                    mtvSLY.setText("12");//默认十二个月
                    fwyf = "12";
                }
                changeJT();
                break;
            case "002"://半年
                if (mPayNow.equals("001")) {
                    mtvPayType.setText("按半年后付");
                    mPayTypeMC = "按半年";
                    mPayNowMC = "后付";
                } else if (mPayNow.equals("002")) {
                    mtvPayType.setText("按半年先付");
                    mPayTypeMC = "按半年";
                    mPayNowMC = "先付";
                }
                break;
            case "003"://季度
                if (mPayNow.equals("001")) {
                    mtvPayType.setText("按季后付");
                    mPayTypeMC = "按季";
                    mPayNowMC = "后付";
                } else if (mPayNow.equals("002")) {
                    mtvPayType.setText("按季先付");
                    mPayTypeMC = "按季";
                    mPayNowMC = "先付";
                }
                break;
            case "004"://月
                if (mPayNow.equals("001")) {
                    mtvPayType.setText("按月后付");
                    mPayTypeMC = "按月";
                    mPayNowMC = "后付";
                } else if (mPayNow.equals("002")) {
                    mtvPayType.setText("按月先付");
                    mPayTypeMC = "按月";
                    mPayNowMC = "先付";
                }
                break;
            case "005"://其它
                if (mPayNow.equals("001")) {
                    mtvPayType.setText("按其他后付");
                    mPayTypeMC = "按其他";
                    mPayNowMC = "后付";
                } else if (mPayNow.equals("002")) {
                    mtvPayType.setText("按其他先付");
                    mPayTypeMC = "按其他";
                    mPayNowMC = "先付";
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取产品名称
     */
    private void getCPMC() {
        // Requests the products of category cpdldm. Each one becomes a CommonBean holding its
        // name, its id in BM and its business type, and the list is shown in a popup anchored on
        // the product row.
        showPro(this);
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //签名参数
        Map<String, String> treeMap = new HashMap<String, String>();
        treeMap.put("zydm", Global.global_zydm);
        treeMap.put("zyuuid", Global.global_zyuuid);
        treeMap.put("dljgbm", Global.global_dljgbm);
        treeMap.put("dljguuid", Global.global_dljguuid);

        treeMap.put("cpdl", cpdldm);
        treeMap.put("dljgid", Global.global_dljguuid);
        treeMap.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&"; //令牌
            sign = SignToken.createSign(treeMap, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("zydm", Global.global_zydm);
        dataMap.put("zyuuid", Global.global_zyuuid);
        dataMap.put("dljgbm", Global.global_dljgbm);
        dataMap.put("dljguuid", Global.global_dljguuid);
        dataMap.put("cpdl", cpdldm);
        dataMap.put("dljgid", Global.global_dljguuid);
        dataMap.put("appkey", Global.global_appkey);
        dataMap.put("timestamp", timestamp);
        dataMap.put("sign", sign);
        NetRequest.postFormRequest(Constant.findProduct, dataMap, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject data = Util.getGsonObject(result);
                if (data != null) {
                    String code = data.get("code").getAsString();
                    if ("1".equals(code)) {//数据获取成功
                        String dat = data.toString();
                        findProduct = (FindProduct) GsonUtil.GsonToBean(dat, FindProduct.class);
                        mCPMCList = findProduct.getData();
                        // An empty product list shows a toast, and no popup is built.
                        if (mCPMCList != null && mCPMCList.size() > 0) {
                            if ((mSFLXPopwindow == null) || (!mSFLXPopwindow.isShowing())) {
                                List<CommonBean> mCommonList = new ArrayList<CommonBean>();
                                for (FindProduct.DataBean mMCPMC : mCPMCList) {
                                    CommonBean mCommonBean = new CommonBean();
                                    mCommonBean.setName(mMCPMC.getCpmc());
                                    mCommonBean.setBM(mMCPMC.getCpuuid());
                                    mCommonBean.setBusinessType(mMCPMC.getYwlx());
                                    mCommonList.add(mCommonBean);
                                }
                                mSFLXPopwindow = new CommonPopwindow(AddContractNActivity.this, mtvCPMC, listItemOnclick, mCommonList);
                            }
                        } else {
                            MsgToast.toast(AddContractNActivity.this, "获取收费项目列表失败", "s");
                        }
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "获取产品模块列表失败", "s");
                    }
                }
                // Runs after any parsed reply, so the progress dialog closes whether the list
                // loaded or not.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddContractNActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * PopWindow ListView监听事件
     */
    private AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener() {
        // Picking a product sets its business type and clears pay type and period, so both must be
        // chosen again for the new product.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                CommonBean mRCHYJ = (CommonBean) mSFLXPopwindow.getAdapter().getItem(position);
                mCPMC = mRCHYJ.getName();
                mCPUUID = mRCHYJ.getBM();
                mBusinessType = mRCHYJ.getBusinessType();
                mSFLXPopwindow.dismiss();
                mtvCPMC.setTextColor(getResources().getColor(R.color.gray));
                mtvCPMC.setText(mCPMC);

                mPayType = "";
                mPayTypeMC = "";
                mPayNow = "";
                mPayNowMC = "";
                mtvPayType.setText("请选择付款方式");
                mtvPayType.setTextColor(getResources().getColor(R.color.text_gray_3));

                //需要改变服务期限，服务月份，赠送月份
                mTimeStart="";
                mTimeEnd="";
                mtvServeTime.setTextColor(getResources().getColor(R.color.text_gray_3));
                mtvServeTime.setText("请选择服务期限");
                fwyf="";
                mtvSLY.setText("");
                metZSY.setText("0");
                // Gift months can only be typed for business type "001"; for other types the field
                // cannot take focus.
                if(mBusinessType.equals("001")) {
                    metZSY.setFocusableInTouchMode(true);// 设置允许获取焦点
                    metZSY.setFocusable(true);// 设置允许获取焦点
                    metZSY.requestFocus();// 获取焦点
                }else{
                    metZSY.setFocusable(false);// 设置不允许获取焦点
                    metZSY.setFocusableInTouchMode(false);// 设置不允许获取焦点
                }
                metMoney.setText("");

            }
        }
    };
    /**
     * Fetches the stored contract by mHTBM. On success the reply is parsed on the worker thread,
     * and the handler copies it into the screen.
     */
    private void getContractDetails(){
        showPro(this);
        String sign="";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //签名参数
        Map<String, String> treeMap = new HashMap<String, String>();
        treeMap.put("zydm", Global.global_zydm);
        treeMap.put("zyuuid", Global.global_zyuuid);
        treeMap.put("dljgbm", Global.global_dljgbm);
        treeMap.put("dljguuid", Global.global_dljguuid);
        treeMap.put("htbm", mHTBM);
        treeMap.put("timestamp",timestamp);
        try {
            String token = "token=" + Global.global_token + "&"; //令牌
            sign = SignToken.createSign(treeMap, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm",Global.global_zydm)
                .add("zyuuid",Global.global_zyuuid)
                .add("dljgbm",Global.global_dljgbm)
                .add("dljguuid",Global.global_dljguuid)
                .add("htbm",mHTBM)
                .add("appkey", Global.global_appkey)
                .add("timestamp",timestamp)
                .add("sign",sign)
                .build();

        Request request = new Request.Builder()
                .url(Constant.contractDetailsUrl)
                .post(body)
                .build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg=mAddCDHandler.obtainMessage();
                msg.what=99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        JsonObject data = Util.getGsonObject(response.body().string());
                        if (data!=null){
                            String code = data.get("code").getAsString();
                            String dat = data.toString();
                            if ("1".equals(code)) {//数据获取成功
                                contractDetails = (ContractDetails) GsonUtil.GsonToBean(dat, ContractDetails.class);
                                Message msg=mAddCDHandler.obtainMessage();
                                msg.what=HANDLER_MASSAGE_GET_DETAILS_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            }else if("2".equals(code)){
                                Message msg=mAddCDHandler.obtainMessage();
                                msg.what=88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = data.get("message").getAsString();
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
                    }else{
                        response.body().close();
                        Message msg=mAddCDHandler.obtainMessage();
                        msg.what=99;
                        mAddCDHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // Here any exception while reading the reply is reported as a connection
                    // error, not as a details failure.
                    Message msg=mAddCDHandler.obtainMessage();
                    msg.what=99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 获取产品模块
     */
    private void getCPMK() {
        // Sends dm "0" to getProductModular for the top-level modules. getCPDL sends the chosen
        // module code to the same URL for that module's categories.
        showPro(this);
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //签名参数
        Map<String, String> treeMap = new HashMap<String, String>();
        treeMap.put("zydm", Global.global_zydm);
        treeMap.put("zyuuid", Global.global_zyuuid);
        treeMap.put("dljgbm", Global.global_dljgbm);
        treeMap.put("dljguuid", Global.global_dljguuid);
        treeMap.put("dm", "0");
        treeMap.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&"; //令牌
            sign = SignToken.createSign(treeMap, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("zydm", Global.global_zydm);
        dataMap.put("zyuuid", Global.global_zyuuid);
        dataMap.put("dljgbm", Global.global_dljgbm);
        dataMap.put("dljguuid", Global.global_dljguuid);
        dataMap.put("dm", "0");
        dataMap.put("appkey", Global.global_appkey);
        dataMap.put("timestamp", timestamp);
        dataMap.put("sign", sign);
        NetRequest.postFormRequest(Constant.getProductModular, dataMap, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject data = Util.getGsonObject(result);
                if (data != null) {
                    String code = data.get("code").getAsString();
                    if ("1".equals(code)) {//数据获取成功
                        mCPMKList = new ArrayList<CommonBean>();
                        JsonArray list = data.getAsJsonArray("data");
                        for (JsonElement item : list) {
                            JsonObject itemObj = item.getAsJsonObject();
                            CommonBean mBean = new CommonBean();
                            // Missing keys are read through Util.getNullKeyString, and mc fills
                            // both Mc and Name so the popup and the cascade code can each read
                            // their own getter.
                            mBean.setId(Util.getNullKeyString(itemObj, "id"));
                            mBean.setDm(Util.getNullKeyString(itemObj, "dm"));
                            mBean.setMc(Util.getNullKeyString(itemObj, "mc"));
                            mBean.setName(Util.getNullKeyString(itemObj, "mc"));
                            mBean.setSjdm(Util.getNullKeyString(itemObj, "sjdm"));
                            mBean.setType(Util.getNullKeyString(itemObj, "type"));
                            mCPMKList.add(mBean);
                        }

                        if (mCPMKList != null && mCPMKList.size() > 0) {
                            if ((mCPMKPopwindow == null) || (!mCPMKPopwindow.isShowing())) {
                                // The popup is anchored on the module row and reports picks to
                                // listItemOnclickCPMK.
                                mCPMKPopwindow = new CommonPopwindow(AddContractNActivity.this, mtvCPMK, listItemOnclickCPMK, mCPMKList);
                            }

                        } else {
                            MsgToast.toast(AddContractNActivity.this, "获取产品模块列表失败", "s");
                        }
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "获取产品模块列表失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddContractNActivity.this, "连接服务器失败", "s");
            }
        });

    }

    /**
     * 获取产品大类
     */
    private void getCPDL() {
        // Same request and parsing as getCPMK, with the chosen module code as dm; picks go to
        // listItemOnclick2.
        showPro(this);
        String sign = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //签名参数
        Map<String, String> treeMap = new HashMap<String, String>();
        treeMap.put("zydm", Global.global_zydm);
        treeMap.put("zyuuid", Global.global_zyuuid);
        treeMap.put("dljgbm", Global.global_dljgbm);
        treeMap.put("dljguuid", Global.global_dljguuid);
        treeMap.put("dm", cpbkdm);
        treeMap.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&"; //令牌
            sign = SignToken.createSign(treeMap, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("zydm", Global.global_zydm);
        dataMap.put("zyuuid", Global.global_zyuuid);
        dataMap.put("dljgbm", Global.global_dljgbm);
        dataMap.put("dljguuid", Global.global_dljguuid);
        dataMap.put("dm", cpbkdm);
        dataMap.put("appkey", Global.global_appkey);
        dataMap.put("timestamp", timestamp);
        dataMap.put("sign", sign);
        NetRequest.postFormRequest(Constant.getProductModular, dataMap, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject data = Util.getGsonObject(result);
                if (data != null) {
                    String code = data.get("code").getAsString();
                    if ("1".equals(code)) {//数据获取成功
                        mCPDLList = new ArrayList<CommonBean>();
                        JsonArray list = data.getAsJsonArray("data");
                        for (JsonElement item : list) {
                            JsonObject itemObj = item.getAsJsonObject();
                            CommonBean mBean = new CommonBean();
                            mBean.setId(Util.getNullKeyString(itemObj, "id"));
                            mBean.setDm(Util.getNullKeyString(itemObj, "dm"));
                            mBean.setMc(Util.getNullKeyString(itemObj, "mc"));
                            mBean.setName(Util.getNullKeyString(itemObj, "mc"));
                            mBean.setSjdm(Util.getNullKeyString(itemObj, "sjdm"));
                            mBean.setType(Util.getNullKeyString(itemObj, "type"));
                            mCPDLList.add(mBean);
                        }

                        if (mCPDLList != null && mCPDLList.size() > 0) {
                            if ((mCPDLPopwindow == null) || (!mCPDLPopwindow.isShowing())) {
                                mCPDLPopwindow = new CommonPopwindow(AddContractNActivity.this, mtvCPDL, listItemOnclick2, mCPDLList);
                            }

                        } else {
                            MsgToast.toast(AddContractNActivity.this, "获取产品模块列表失败", "s");
                        }
                    } else {
                        MsgToast.toast(AddContractNActivity.this, "获取产品模块列表失败", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddContractNActivity.this, "连接服务器失败", "s");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data for request 0 replaces the signer with the picked zyid and zymc. The
        // result code is not checked.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    qyruuid = data.getStringExtra("zyid");
                    qyrmc = data.getStringExtra("zymc");
                    metQYR.setText(qyrmc);
                    break;
            }
        }
    }
}
