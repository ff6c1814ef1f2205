/*
 * Lets the user create, edit or renew a contract for a client: it collects the charge item,
 * payment type, service period, signing date, total amount, special notes and up to five
 * attachments, then posts a signed form to the server. onCreate reads the contract or client
 * passed in the Intent and the department code from the local database, fills the views and wires
 * the listeners. An incoming contract switches the screen to edit mode (xyzt "0") or renewal mode,
 * and its notes and attachments are fetched. Network calls run on OkHttp background threads, store
 * their results in fields, and report through mAddCDHandler, which updates the UI on the main
 * thread. Local images live in the static Bimp.tempSelectBitmap list and are merged into mFJList
 * by showFJ; when any exist, saving goes through an OSS upload and updateSuccess before
 * editContract or addContract.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemFJAdapter;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.MoneyTextWatcher;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.popwindow.PayTypePop;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.CheckPhoto.UpdateOss;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * 添加合同
 */
public class AddContractActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private TextView mtvSubject;
    /**
     * Holds the per-month amount. It is disabled in initViews and is only ever filled in code,
     * from the total amount divided by the number of months in the service period.
     */
    private EditText metMoney;
    /**
     * The total amount the user types. Its TextWatcher normalises the text and recomputes metMoney
     * on every change.
     */
    private EditText metAllMoney;
    /**
     * Special-matters text. It is read into mBZXX on save and prefilled from the contract details
     * response.
     */
    private EditText metTBSX;
    /**
     * Underline images paired with the two amount fields through ViewUtil.setEditListener in
     * initViews.
     */
    private ImageView mimgLineMoney;
    private ImageView mimgLineAllMoney;
    private TextView mtvTitle;
    private TextView mtvPayType;
    private TextView mtvServeTime;
    private TextView mtvQYRQ;
    private TextView mtvSave;
    private TextView mtvSFJE;
    private TextView mtvAddFJ;
    /**
     * Attachment list. It is shown only while mFJList has entries and is resized to its children
     * after each adapter change.
     */
    private ListView mlvFJ;

    /**
     * Rebuilt with a fresh TaskFollowItemFJAdapter whenever mFJList changes (details loaded,
     * photos added, item deleted), never updated in place.
     */
    private TaskFollowItemFJAdapter mAdapter = null;

    /**
     * Year-month-day picker used both for the service period (business type 001, not yearly) and
     * for the signing date. It is nulled after OK or Cancel.
     */
    private NoChangeDateDialog mDateDlg;
    /**
     * Month-only picker used for the service period in every other case. It is nulled after OK or
     * Cancel.
     */
    private NoChangeDateDialog mNoDayDlg;

    /**
     * Payment-type popup. It is recreated on each tap of mtvPayType unless one is already showing.
     */
    private PayTypePop mPopupWindow;

    /**
     * Camera/album chooser popup. itemsOnClick dismisses it after either choice.
     */
    private PicPopupWindow mPicWindow;

    // 添加合同需要传递的参数
    private ContractListItemBean mContractBean = null;

    /**
     * Path the camera writes to. It must be set before the capture Intent starts, because
     * onActivityResult reads it back for TAKE_PICTURE.
     */
    private String mPhotoFilePath = "";

    /**
     * Charge item name. It is sent as sfxmmc, and the pay-type and period pickers check it
     * together with mSubjectDM to decide whether a charge item was chosen.
     */
    private String mSubject = "";
    private String mSubjectDM = "";                   //收费项目代码
    private String mBusinessType = "";                  //业务类型
    /**
     * Kept as text, taken from metAllMoney on save and sent unchanged as zje.
     */
    private String mAllMoney = "";
    /**
     * Per-month amount text taken from metMoney on save and sent as sfje.
     */
    private String mMoney = "";
    /**
     * Service period start and end. They are "year-month" strings from the pickers, or whatever
     * the contract and Util.getAssignTime supply; the amount watcher treats a length above 7 as a
     * day-precise date.
     */
    private String mTimeStart = "";
    private String mTimeEnd = "";
    /**
     * Signing date, sent as qyrq. Saving is refused while it is empty.
     */
    private String mQYRQ = "";
    private String mPayType = "";                //付款方式代码
    private String mPayNow = "";                 //付款先后代码
    private String mPayTypeMC = "";               //付款方式名称
    private String mPayNowMC = "";                //付款先后名称
    /**
     * The contract's xyzt value. "0" puts the screen in edit mode and "1" in renewal mode; with no
     * contract it stays "1", but addContract sends "0" regardless.
     */
    private String mIsEdit = "1";
    /**
     * Department code loaded from the base_user table by getDBInformation and sent as bmdm.
     */
    private String mBMDM = "";
    private String mBZXX = "";                    //特别事项信息
    /**
     * Contract code, sent as htbm and used to request the contract's details. It is empty when
     * creating.
     */
    private String mHTBM = "";
    /**
     * Client code, taken from the contract or from the client bean that matches mMark.
     */
    private String mKHBM = "";
    /**
     * Comma-separated attachment list sent as fjdz. Each entry is "url#fileName"; for example
     * ".../a/b.jpg" becomes ".../a/b.jpg#b.jpg".
     */
    private String mAllUrl = "";

    /**
     * Server message written on a network thread just before a LOSE message with arg1 2333 is
     * sent, so the handler can show it.
     */
    private String mErrorMsg = "";

    /**
     * Intent extra choosing which serialized client bean supplies mKHBM: "add_contract" or
     * "add_contract_yx".
     */
    private String mMark = "";

    /**
     * Charge items from the last successful subject list request, written on the network thread
     * before the success message.
     */
    private List<ContractListItemBean> mSubjectList = null;
    /**
     * Attachments shown in mlvFJ. Server entries have isLocationOrInternet false, and local picks
     * have it true, mirroring Bimp.tempSelectBitmap.
     */
    private List<FJBean> mFJList = null;

    private CommonPopwindow mSFLXPopwindow;                            //收费类型弹出框

    /**
     * Created during activity construction, so it is bound to the main thread and lets the OkHttp
     * callbacks touch views safely through messages.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message follows a request that called showPro, so the progress indicator is
            // closed before any branch runs.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_EDIT_SUCCESS:
                    // Only edit mode reports a result code to the caller. A renewal just shows a
                    // toast and finishes.
                    if (mIsEdit.equals("0")) {
                        MsgToast.toast(AddContractActivity.this, "修改成功", "s");
                        setResult(3);
                    } else if (mIsEdit.equals("1")) {
                        MsgToast.toast(AddContractActivity.this, "续约成功", "s");
                    }

                    // The shared selection must be emptied before finishing, or the next screen
                    // that uses Bimp would start with these images.
                    Bimp.tempSelectBitmap.clear();
                    finish();
                    break;
                case HANDLER_MASSAGE_EDIT_LOSE:
                    // 2333 marks that the server returned a message, already stored in mErrorMsg;
                    // any other failure gets the generic text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddContractActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddContractActivity.this, "保存失败，请核实信息后重试!", "s");
                    }

                    break;
                case HANDLER_MASSAGE_GET_SUBJECT_SUCCESS:
                    // A success with an empty data array is reported as a failure and no popup is
                    // built.
                    if(mSubjectList == null || mSubjectList.size() <= 0){
                        MsgToast.toast(AddContractActivity.this, "获取收费项目列表失败", "s");
                        break;
                    }
                    // 初始化收费项目弹框
                    if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                        break;
                    }

                    // Converts each charge item to a CommonBean, carrying name, code and business
                    // type, which listItemOnclick reads back.
                    List<CommonBean> commonList = new ArrayList<>();
                    for(ContractListItemBean bean : mSubjectList){
                        CommonBean commonBean = new CommonBean();
                        commonBean.setName(bean.getContractSubject());
                        commonBean.setBM(bean.getSFXM_DM());
                        commonBean.setBusinessType(bean.getBusinessType());
                        commonList.add(commonBean);
                    }
                    // The popup is anchored on the subject view and sends item taps to
                    // listItemOnclick.
                    mSFLXPopwindow = new CommonPopwindow(AddContractActivity.this, mtvSubject, listItemOnclick, commonList);

                    break;
                case HANDLER_MASSAGE_GET_SUBJECT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddContractActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddContractActivity.this, "获取收费项目列表失败", "s");
                    }
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    MsgToast.toast(AddContractActivity.this, "创建成功", "s");
                    Bimp.tempSelectBitmap.clear();
                    finish();
                    break;
                case HANDLER_MASSAGE_ADD_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddContractActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddContractActivity.this, "创建合同失败，请核实信息后重试!", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_DETAILS_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddContractActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddContractActivity.this, "获取详情失败", "s");
                    }

                    break;
                case HANDLER_MASSAGE_GET_DETAILS_SUCCESS:
                    // Only non-empty notes overwrite the field, so text the user already typed
                    // survives an empty response.
                    if(mBZXX != null && mBZXX.length() > 0){
                        metTBSX.setText(mBZXX);
                    }
                    if(mFJList != null && mFJList.size() > 0){
                        mlvFJ.setVisibility(View.VISIBLE);
                        // The adapter is built with delete enabled so server attachments can be
                        // removed before saving.
                        mAdapter = new TaskFollowItemFJAdapter(AddContractActivity.this, mFJList, true);
                        mAdapter.setDeleteShow(true);
                        mlvFJ.setAdapter(mAdapter);
                        ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
                    }else{
                        mlvFJ.setVisibility(View.GONE);
                    }
                    break;
                // 88 is sent when the server answers code "2"; the login screen is opened with
                // mark 1 while this activity stays open.
                case 88:
                    MsgToast.toast(AddContractActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(AddContractActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                // 99 covers network failures, non-200 responses and, for the details request, any
                // parse exception.
                case 99:
                    MsgToast.toast(AddContractActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message codes shared by the network callbacks and mAddCDHandler. Each request has its own
     * success and failure pair.
     */
    private static final int HANDLER_MASSAGE_EDIT_LOSE = 0;

    private static final int HANDLER_MASSAGE_EDIT_SUCCESS = 1;

    private static final int HANDLER_MASSAGE_GET_SUBJECT_SUCCESS = 2;

    private static final int HANDLER_MASSAGE_GET_SUBJECT_LOSE = 3;

    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 4;

    private static final int HANDLER_MASSAGE_ADD_LOSE = 5;

    private static final int HANDLER_MASSAGE_GET_DETAILS_LOSE = 6;

    private static final int HANDLER_MASSAGE_GET_DETAILS_SUCCESS = 7;

    private static final int TAKE_PICTURE = 8;               //拍照动作请求码


    /**
     * Handles the chooser popup: camera goes through goCamera, and album checks the storage
     * permission before opening AlbumActivity.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                // 拍照图片
                case R.id.btn_photograph:
                    goCamera();                 //动态权限
                    break;
                case R.id.btn_user_album:

                    // Granted storage access opens the album directly. Otherwise the request uses
                    // code 2, and onRequestPermissionsResult repeats the same album launch when
                    // access is granted.
                    int isHave = ContextCompat.checkSelfPermission(AddContractActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                    if (isHave == PackageManager.PERMISSION_GRANTED) {
                        // 权限已被授予
                        if (mFJList == null) {
                            mFJList = new ArrayList<>();
                        }
                        // Counts local attachments so they do not use up the album quota, since
                        // showFJ replaces them all with the new selection.
                        int isLocalFileNum = 0;
                        for (FJBean fjBean : mFJList) {
                            if (fjBean.isLocationOrInternet()) {
                                isLocalFileNum++;
                            }
                        }
                        if (mFJList.size() > 5) {
                            Bimp.maxSize = 0;
                        } else {
                            // This equals 5 minus the number of server attachments. For example,
                            // with 3 entries of which 1 is local, 5 - 3 + 1 = 3 images may be
                            // selected.
                            Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                        }
                        Intent intent = new Intent(AddContractActivity.this, AlbumActivity.class);
                        // Request code 3 brings the result back to onActivityResult, which calls
                        // showFJ.
                        startActivityForResult(intent, 3);
                    } else {
                        // 没有权限申请权限，此方法必须在activity中使用
                        MsgToast.toast(AddContractActivity.this, "请开启读取权限", "s");
                        // Request code 1 is used for the camera and 2 for storage;
                        // onRequestPermissionsResult branches on these.
                        ActivityCompat.requestPermissions(AddContractActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);
                    }

                    break;
                default:
                    break;
            }
            // 该方法是关闭拍照弹框窗口
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }
        }
    };

    /**
     * Maps each payment popup entry to a pair of codes. mPayType is the period (001 year, 002 half
     * year, 003 quarter, 004 month, 005 other) and mPayNow is 002 for pay first or 001 for pay
     * after.
     */
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 按年先付
                case R.id.pop_tv_x_year:
                    mPayType = "001";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                // 按半年先付
                case R.id.pop_tv_x_byear:
                    mPayType = "002";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                // 按月先付
                case R.id.pop_tv_x_month:
                    mPayType = "004";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                // 按季先付
                case R.id.pop_tv_x_quarter:
                    mPayType = "003";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                // 按年后付
                case R.id.pop_tv_h_year:
                    mPayType = "001";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                // 按半年后付
                case R.id.pop_tv_h_byear:
                    mPayType = "002";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                // 按月后付
                case R.id.pop_tv_h_month:
                    mPayType = "004";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                // 按季后付
                case R.id.pop_tv_h_quarter:
                    mPayType = "003";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                // 按其他先付
                case R.id.pop_tv_x_other:
                    mPayType = "005";
                    mPayNow = "002";
                    mPopupWindow.dismiss();
                    break;
                // 按其他后付
                case R.id.pop_tv_h_other:
                    mPayType = "005";
                    mPayNow = "001";
                    mPopupWindow.dismiss();
                    break;
                default:
                    break;
            }

            // Turns the chosen codes into the display text and names. For a yearly period it also
            // resets the service period to the twelve months starting this month.
            setPayTypeBg();

            // Covers ids not matched above, which reach this point without dismissing.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    /**
     * Applies a chosen charge item and clears the payment type and service period, because both
     * pickers depend on the item's business type.
     */
    private AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                // The item is read from the popup's own adapter, so the position matches the list
                // built in the handler.
                CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(position);
                mSubject = bean.getName();
                mSubjectDM = bean.getBM();
                mBusinessType = bean.getBusinessType();
                mSFLXPopwindow.dismiss();

                mtvSubject.setText(mSubject);

                // Resets the amount label, since the per-month meaning applies to every charge
                // item.
                mtvSFJE.setText("收费金额/月");

                // Clearing both codes and names makes the service period picker and the save check
                // ask for a payment type again.
                mPayType = "";
                mPayTypeMC = "";
                mPayNow = "";
                mPayNowMC = "";
                mtvPayType.setText("请选择付款方式");

                // The old period may not fit the new business type, so it is cleared and must be
                // picked again.
                mTimeStart = "";
                mTimeEnd = "";
                mtvServeTime.setText("请选择服务期限");

            }
        }
    };

    // 软键盘弹出时，按可见区域调整根视图的底部边距
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Cached on the first layout pass. That pass only captures the view, and later passes
        // adjust its margin.
        private View rootView = null;
        @Override
        public void onGlobalLayout() {
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                // Height hidden below the visible frame, about the soft keyboard height when it is
                // open and near zero otherwise.
                int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params get a new margin. Other types fail
                // the equality check on every pass and still request a layout.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }else if(rootView.getLayoutParams() instanceof LinearLayout.LayoutParams){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                // Triggers another global layout, which returns early once the margin matches.
                rootView.requestLayout();
            }
        }

        // Full display height in pixels from the default display's metrics, compared against the
        // visible frame's bottom.
        private int getScreenHeight() {
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };


    /**
     * Field values must be read from the Intent and database before initViews, because initViews
     * fills the views and derives renewal dates from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contract);

        // Registered on the decor view so the keyboard margin listener runs on every layout.
        // onDestroy removes it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // A non-null contract means edit or renewal; null means a new contract. Most later
        // branches test mContractBean for this.
        mContractBean = (ContractListItemBean) getIntent().getSerializableExtra("contract");
        if (mContractBean != null) {
            mSubject = mContractBean.getContractSubject();
            mMoney = mContractBean.getMoney();
            mAllMoney = mContractBean.getAllMoney();
            mTimeStart = mContractBean.getServeTimeQ();
            mTimeEnd = mContractBean.getServeTimeZ();
            mQYRQ = mContractBean.getSignTime();

            mPayType = mContractBean.getFKFS_DM();
            mPayNow = mContractBean.getFKXH_DM();
            mSubjectDM = mContractBean.getSFXM_DM();

            // The contract's own xyzt replaces the default "1" and decides between edit and
            // renewal below.
            mIsEdit = mContractBean.getXyzt();

            mHTBM = mContractBean.getHTBM();
            mKHBM = mContractBean.getKHBM();
            mBusinessType = mContractBean.getBusinessType();
        }

        // When both a contract and a client bean are passed, the client bean's code wins, because
        // it is read after the contract.
        mMark = getIntent().getStringExtra("mark");
        if (mMark != null && mMark.equals("add_contract")) {
            ClientBean bean = (ClientBean) getIntent().getSerializableExtra("client_ben");
            if (bean != null) {
                mKHBM = bean.getKhbm();
            }
        } else if (mMark != null && mMark.equals("add_contract_yx")) {
            CommercialManagerBean bean = (CommercialManagerBean) getIntent().getSerializableExtra("client_manager_ben");
            if (bean != null) {
                mKHBM = bean.getKHBM();
            }
        }

        // Loads mBMDM synchronously on the main thread before the views are set up.
        getDBInformation();

        initViews();

        // Wires all listeners after initViews, since they need the view fields to be non-null.
        onClick();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Binds every view and, for an existing contract, prefills the form and starts the details
     * request. It must run after onCreate has copied the contract fields.
     */
    private void initViews() {

        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.add_contract_ll_all);
        mtvSubject = (TextView) findViewById(R.id.add_contract_tv_subject);
        metMoney = (EditText) findViewById(R.id.add_contract_et_money);
        metAllMoney = (EditText) findViewById(R.id.add_contract_et_all_money);
        metTBSX = (EditText) findViewById(R.id.add_contract_et_tbsx);
        mimgLineMoney = (ImageView) findViewById(R.id.add_contract_img_line_money);
        mimgLineAllMoney = (ImageView) findViewById(R.id.add_contract_img_line_all_money);
        mtvTitle = (TextView) findViewById(R.id.add_contract_tv_title);
        mtvPayType = (TextView) findViewById(R.id.add_contract_tv_pay_type);
        mtvServeTime = (TextView) findViewById(R.id.add_contract_tv_serve_time);
        mtvQYRQ = (TextView) findViewById(R.id.add_contract_tv_time);
        mtvSave = (TextView) findViewById(R.id.add_contract_tv_save);
        mtvSFJE = (TextView) findViewById(R.id.add_contract_tv_sfje);
        mtvAddFJ = (TextView) findViewById(R.id.add_contract_tv_fj);
        // Links each amount field with its underline image through the shared helper.
        ViewUtil.setEditListener(metMoney, mimgLineMoney);
        ViewUtil.setEditListener(metAllMoney, mimgLineAllMoney);

        mlvFJ = (ListView) findViewById(R.id.add_contract_fj_listview);

        // Without a contract the form stays empty and titled by the layout.
        if (mContractBean != null) {
            mtvTitle.setText("合同续约");

            // 续约时签约日期取今天，服务期限从原结束日期的次日开始，按付款方式推算结束日期
            if (!mIsEdit.equals("0")) {
                // Renewal path: the signing date becomes today, and the new period starts one day
                // after the old end and runs one period long, based on mPayType.
                mQYRQ = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
                mTimeStart = Util.getAssignTime(mTimeEnd, 0, 0, 1);
                // 001 adds a year, 002 six months, 003 three months, and anything else one month,
                // each ending one day earlier.
                if (mPayType.equals("001")) {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 1, 0, -1);
                } else if (mPayType.equals("002")) {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 0, 6, -1);
                } else if (mPayType.equals("003")) {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 0, 3, -1);
                } else {
                    mTimeEnd = Util.getAssignTime(mTimeStart, 0, 1, -1);
                }
            }

            // Edit mode keeps the contract's own dates. Only renewal mode writes the subject text
            // here.
            if (mIsEdit.equals("0")) {
                mtvTitle.setText("编辑合同");
            } else if (mIsEdit.equals("1")) {
                mtvSubject.setText(mSubject);
            }

            metAllMoney.setText(mAllMoney);
            metMoney.setText(mMoney);
            // Shows the period joined by "至", while the pickers use "~".
            String time = mTimeStart + "至" + mTimeEnd;
            mtvServeTime.setText(time);
            mtvQYRQ.setText(mQYRQ);
            // Derives the payment text and names from the stored codes. For a yearly contract it
            // replaces the period just computed with the twelve months starting this month.
            setPayTypeBg();

            getContractDetails();             // 此时是编辑合同或者是续约合同，也就是当前合同是已经上传过的，向后台请求数据，获取合同附件信息。
        }

        // The per-month field is read-only; its value is always derived from the total and the
        // period.
        metMoney.setEnabled(false);
    }

    /**
     * Attaches the click and text listeners. Each click handler uses NoDoubleClickListener, and
     * the save handler chooses between upload, edit and create.
     */
    private void onClick() {

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Tapping empty space in the form hides the keyboard.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The money watcher is attached to the disabled per-month field, so it only sees text set
        // in code.
        metMoney.addTextChangedListener(new MoneyTextWatcher(metMoney));

        // 当更改总金额以后，设置收费金额，也就是说，收费金额是根据总金额来算的
        metAllMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 规范开头的 0 和小数点
                String temp = s.toString();
                // A lone "." or "00" becomes "0.". setText inside afterTextChanged calls this
                // watcher again with the new text.
                if (temp.equals(".") || temp.equals("00")) {
                    temp = "0.";
                    metAllMoney.setText(temp);
                    metAllMoney.setSelection(temp.length());
                }
                // A two-character value starting with 0 gets a dot inserted, for example "05"
                // becomes "0.5".
                if (temp.length() == 2 && temp.substring(0, 1).equals("0") && !temp.substring(1, 2).equals(".")) {
                    temp = "0." + temp.substring(1, 2);
                    metAllMoney.setText(temp);
                    metAllMoney.setSelection(temp.length());
                }

                // Recomputes the monthly amount from the total. An empty total clears it.
                if (temp.length() > 0) {
                    double allMoney = Double.parseDouble(temp);
                    // Dividing needs both period ends. Without them, the total is copied as the
                    // monthly amount.
                    if (mTimeStart.length() >= 7 && mTimeEnd.length() >= 7) {
                        try {
                            SimpleDateFormat  format;
                            // Day-precise strings are parsed as yyyy-MM-dd, otherwise as yyyy-MM.
                            // Only the year and month are used.
                            if(mTimeStart.length() > 7 && mTimeEnd.length() > 7){
                                format =  new SimpleDateFormat( "yyyy-MM-dd" );
                            }else{
                                format =  new SimpleDateFormat( "yyyy-MM" );
                            }

                            Calendar calendar = Calendar.getInstance();

                            calendar.setTime(format.parse(mTimeStart));
                            int startYear = calendar.get(Calendar.YEAR);
                            int startMonth = calendar.get(Calendar.MONTH) + 1;

                            calendar.setTime(format.parse(mTimeEnd));
                            int endYear = calendar.get(Calendar.YEAR);
                            int endMonth = calendar.get(Calendar.MONTH) + 1;

                            // Inclusive month count. For example, start Y-03 and end (Y+1)-02 give
                            // 12 - 1 + 1 = 12, so a total of 1200 yields 100 per month.
                            int month = (endYear - startYear) * 12 + (endMonth - startMonth) + 1;
                            double dj = allMoney / month;
                            metMoney.setText(Util.doubleToString(dj));
                        } catch (Exception e) {

                        }
                    } else {
                        // Without a complete period, the monthly field simply mirrors the total.
                        metMoney.setText(temp);
                    }
                } else {
                    metMoney.setText("");
                }

                // 处理小数点位数
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        // Deleting from the Editable re-enters this watcher, which then sees two
                        // decimals and stops.
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        mtvPayType.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Either the code or the name counts as a chosen charge item.
                if (TextUtils.isEmpty(mSubjectDM) && TextUtils.isEmpty(mSubject)) {
                    MsgToast.toast(AddContractActivity.this, "请先选择收费项目", "s");
                } else {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {

                    } else {

                        mPopupWindow = new PayTypePop(AddContractActivity.this, mtvPayType, popItemsOnClick);
                        // Business type 001 makes the popup call hideOrShow(true); every other
                        // type passes false.
                        if (mBusinessType.equals("001")) {
                            mPopupWindow.hideOrShow(true);
                        } else {
                            mPopupWindow.hideOrShow(false);
                        }

                    }
                }
            }
        });

        // Reads the form, checks that a charge item, payment type, period, signing date and total
        // are present, and submits through either an upload or a direct request.
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Text fields are copied into the fields right before sending, since the request
                // builders read only the fields.
                mAllMoney = metAllMoney.getText().toString().trim();
                mMoney = metMoney.getText().toString().trim();
                mBZXX = metTBSX.getText().toString().trim();

                if (!TextUtils.isEmpty(mSubjectDM)) {
                    // Refuses only when both codes are empty.
                    if (TextUtils.isEmpty(mPayType) && TextUtils.isEmpty(mPayNow)) {
                        MsgToast.toast(AddContractActivity.this, "请选择付款方式", "s");
                    } else {
                        if (TextUtils.isEmpty(mTimeStart) && TextUtils.isEmpty(mTimeEnd)) {
                            MsgToast.toast(AddContractActivity.this, "请选择服务期限", "s");
                        } else {
                            // The signing date is required before the total amount is checked.
                            if (!TextUtils.isEmpty(mQYRQ)){
                                if (!TextUtils.isEmpty(mAllMoney)){
                                    // 开始上传OSS
                                    if (Bimp.tempSelectBitmap.size() > 0) {
                                        UpdateOss update = new UpdateOss(AddContractActivity.this);
                                        // Upload target directory built from the OSS contract
                                        // image path and the agency code.
                                        String servePath = Constant.OOS_CONTRACT_IMAGE_PATH + Global.global_dljgbm;
                                        update.initOSS(servePath);
                                    } else {
                                        // Without local images, server attachments are joined into
                                        // mAllUrl here and sent directly.
                                        if (mContractBean != null) {
                                            // 此处相当于是编辑合同
                                            // 没有本地附件时，只拼接已有的网络附件地址
                                            if(Bimp.tempSelectBitmap.size() == 0 && mFJList != null){
                                                mAllUrl = "";
                                                for(FJBean bean : mFJList){
                                                    if(!bean.isLocationOrInternet()){
                                                        String url = bean.getFileUrl();
                                                        // The file name is the text after the last "/", so a
                                                        // URL without "/" yields the whole URL.
                                                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                                        if(mAllUrl.length() > 0){
                                                            mAllUrl = mAllUrl + "," + url + "#" + fileName;
                                                        }else{
                                                            mAllUrl = url + "#" + fileName;
                                                        }
                                                    }
                                                }
                                            }

                                            // Only this branch rebuilds mAllUrl. addContract below
                                            // sends whatever mAllUrl already holds.
                                            editContract();
                                        } else {
                                            // 当用户不是编辑合同的时候，我们就认为该方法是创建合同
                                            addContract();
                                        }
                                    }
                                }else{
                                    MsgToast.toast(AddContractActivity.this, "请输入收费总金额", "s");
                                }
                            }else{
                                MsgToast.toast(AddContractActivity.this, "请选择签约时间", "s");
                            }
                        }
                    }
                } else {
                    MsgToast.toast(AddContractActivity.this, "请选择收费项目", "s");
                }
            }
        });

        // Each tap fetches the charge item list again, and the handler builds the popup only after
        // the reply arrives.
        mtvSubject.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getSubjectList();
            }
        });

        mtvServeTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (TextUtils.isEmpty(mSubjectDM) && TextUtils.isEmpty(mSubject)) {
                    MsgToast.toast(AddContractActivity.this, "请先选择收费项目", "s");
                } else {
                    // The period picker needs a payment type, and it refuses only when all four
                    // code and name fields are empty.
                    if (TextUtils.isEmpty(mPayType) && TextUtils.isEmpty(mPayNow) && TextUtils.isEmpty(mPayTypeMC) && TextUtils.isEmpty(mPayNowMC)) {
                        MsgToast.toast(AddContractActivity.this, "请先选择付款方式", "s");
                    } else {
                        // Business type 001 with a non-yearly payment uses the year-month-day
                        // range dialog; all other combinations use the month-only dialog.
                        if (mBusinessType.equals("001")) {

                            if(mBusinessType.equals("001") && !mPayType.equals("001")){
                                showDateDialog(true);
                            }else{
                                showNoDayDialog();
                            }

                        }else{
                            showNoDayDialog();
                        }

                    }
                }
            }
        });
        // 选择签约时间
        mtvQYRQ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // false selects signing date mode: the dialog title bar is hidden and only mQYRQ
                // is written.
                showDateDialog(false);
            }
        });
        // 选择附件
        mtvAddFJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Hides the keyboard first so it does not cover the chooser popup.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // 实例化弹出窗体
                mPicWindow = new PicPopupWindow(AddContractActivity.this, mllAll, itemsOnClick);
            }
        });

    }

    // 拍照
    private void goCamera() {
        // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
        int isHave = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without camera permission, request code 1 is used, and onRequestPermissionsResult
        // repeats this capture on grant.
        if (isHave == PackageManager.PERMISSION_GRANTED) {
            String fileName = FileUtil.getFileName("jpg");
            // A new file name each time, so captures do not overwrite one another.
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;

            File file = new File(mPhotoFilePath);             //mPhotoFilePath 是拍照后图像存放的地方
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

            // Registers the target path with MediaStore and passes the resulting content URI as
            // the capture output, so the camera writes to mPhotoFilePath.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath()); // 设置文件路径

            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result returns to onActivityResult under TAKE_PICTURE.
            startActivityForResult(getImageByCamera, TAKE_PICTURE);
        } else {
            // 没有权限申请权限，此方法必须在activity中使用
            MsgToast.toast(AddContractActivity.this, "请开启相机权限", "s");
            ActivityCompat.requestPermissions(AddContractActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }

    /**
     * 动态授权
     *
     * @param requestCode  请求码 必须和申请权限传入的请求码相同
     * @param permissions  申请权限
     * @param grantResults 权限申请结果 PERMISSION_GRANTED ：授予权限  PERMISSION_DENIED：拒绝权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which can occur when the request is interrupted, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        // Code 1 is the camera request from goCamera, and code 2 is the storage request from the
        // album choice.
        switch (requestCode) {
            case 1:
                // 如果申请的相机权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same capture sequence as goCamera, run once access has been granted.
                    String fileName = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;

                    File file = new File(mPhotoFilePath);             //mPhotoFilePath 是拍照后图像存放的地方
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath()); // 设置文件路径

                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(getImageByCamera, TAKE_PICTURE);
                } else {
                    // A denial opens this app's system settings page, then finishes the activity
                    // and ends the process with System.exit(0).
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已被授予
                    if (mFJList == null) {
                        mFJList = new ArrayList<>();
                    }
                    int isLocalFileNum = 0;
                    for (FJBean fjBean : mFJList) {
                        if (fjBean.isLocationOrInternet()) {
                            isLocalFileNum++;
                        }
                    }
                    // Same quota rule as the album branch in itemsOnClick: 5 minus the number of
                    // server attachments.
                    if (mFJList.size() > 5) {
                        Bimp.maxSize = 0;
                    } else {
                        Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                    }
                    Intent intent = new Intent(this, AlbumActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    // 没有权限
                    MsgToast.toast(AddContractActivity.this, "请开启读取权限", "s");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
                break;
        }
    }

    /**
     * Handles album (3) and camera (TAKE_PICTURE) results. Both end in showFJ, which rebuilds the
     * local part of mFJList from Bimp.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 从相册选择照片
            case 3:
                // showFJ runs regardless of resultCode, so a cancelled album still refreshes the
                // list from the current selection.
                showFJ();
                break;
            // 拍照
            case TAKE_PICTURE:
                // A photo is added only while the selection is under Bimp.maxSize, which caps
                // camera captures the same way as album picks.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == RESULT_OK) {
                    // The compressed bitmap is written back over the captured file, so the path
                    // later uploaded points to the smaller image.
                    Bitmap bm = BitmapUtils.getCompressedBitmap(this, mPhotoFilePath);
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");
                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    showFJ();
                } else if (resultCode == RESULT_OK) {
                    MsgToast.toast(this, "您最多只能添加5个附件", "s");
                }
                break;
            default:
                break;
        }
    }

    // 展示附件
    private void showFJ(){
        // Keeps server attachments and replaces every local entry with the current Bimp selection,
        // so local entries are never duplicated across calls.
        if (mFJList == null) {
            mFJList = new ArrayList<>();
        }
        if (mFJList != null && mFJList.size() > 0) {

            // Iterates over a copy, because removing from mFJList while iterating it would throw
            // ConcurrentModificationException.
            List<FJBean> temp = new ArrayList<>();
            temp.addAll(mFJList);
            for(FJBean bean : temp){
                if (bean.isLocationOrInternet()) {
                    mFJList.remove(bean);          // 移除本地附件
                }
            }

        }

        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageBean bean = Bimp.tempSelectBitmap.get(i);
            FJBean fj = new FJBean();
            fj.setLocationOrInternet(true);
            String path = bean.getPath();
            // Name after the last "/"; a path such as ".../p/x.jpg" gives "x.jpg".
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());           // 文件名
            fj.setFileName(fileName);
            fj.setFileUrl(path);
            // 通过文件路径判断文件类型。
            String url = fj.getFileUrl();
            // Extension after the last dot. Without a dot, the whole path is compared and the
            // entry is typed as a file.
            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
            // Only png, gif, jpeg and jpg, compared case-sensitively, are typed "image/type";
            // anything else is "file/type".
            if (!suffix.equals("png") && (!suffix.equals("gif") && (!suffix.equals("jpeg") && (!suffix.equals("jpg"))))) { // 判断是否是图片
                fj.setFileType("file/type");
            } else {
                fj.setFileType("image/type");
            }
            mFJList.add(fj);          // 添加本地附件
        }

        // An empty list hides the ListView instead of leaving a blank area.
        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(AddContractActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }
    }

    // 删除附件
    public void deleteFj(int position){
        // Removes one attachment by position. A local one is also removed from the Bimp selection
        // so it is not uploaded, and the album quota is recomputed afterwards.
        List<FJBean> temp = new ArrayList<>();
        temp.addAll(mFJList);
        // The local image is found by path; if several match, the last one is removed.
        if(mFJList.get(position).isLocationOrInternet()){               // 如果是本地
            String path = mFJList.get(position).getFileUrl();           // 先获取到路径
            ImageBean imageBean = null;
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {    // 遍历本地上传附件
                if (Bimp.tempSelectBitmap.get(i).getPath().equals(path)) {  // 如果的路径和想要删除的附件一样
                    imageBean = Bimp.tempSelectBitmap.get(i);             // 记录并删除该附件
                }
            }
            // When no path matches, imageBean stays null and remove leaves the list unchanged.
            Bimp.tempSelectBitmap.remove(imageBean);            //将删除的附件从Bimp list中移除
        }

        // Works on a copy and then swaps it in, so the old list the adapter held is never
        // modified.
        temp.remove(position);
        mFJList = temp;
        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }
        // 删除以后，重新计算还能从相册选择的附件数
        int isLocalFileNum = 0;
        // Same rule as the album launch: Bimp.maxSize becomes 5 minus the number of server
        // attachments after the deletion.
        for (FJBean fjBean : mFJList) {
            if (fjBean.isLocationOrInternet()) {
                isLocalFileNum++;
            }
        }
        if (mFJList.size() > 5) {
            Bimp.maxSize = 0;
        } else {
            Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
        }

    }

    /**
     * 图片上传OSS成功
     */
    public void updateSuccess(String allUrl) {
        // Receives the uploaded attachment string. An empty value aborts the save with a toast and
        // sends no request.
        if(allUrl == null || allUrl.length() == 0){
            MsgToast.toast(AddContractActivity.this, "上传附件失败，请重新操作", "s");
            return;
        }
        // The upload result comes first, and server attachments are appended after it in the same
        // "url#fileName" form.
        mAllUrl = allUrl;

        // 将已经存在的网络附件路径添加进去
        for(FJBean bean : mFJList){
            // Only server entries are appended; local ones are already represented by allUrl.
            if(!bean.isLocationOrInternet()){
                String url = bean.getFileUrl();
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                if(mAllUrl.length() > 0){
                    mAllUrl = mAllUrl + "," + url + "#" + fileName;
                }else{
                    mAllUrl = url + "#" + fileName;
                }
            }
        }

        // Uses the same create-or-edit choice as the save handler.
        if (mContractBean != null) {
            // 此处相当于是编辑合同
            editContract();
        } else {
            // 当用户不是编辑合同的时候，我们就认为该方法是创建合同
            addContract();
        }
    }


    /**
     *编辑合同
     */
    private void editContract() {
        // Sends the edited or renewed contract. The result returns through mAddCDHandler as
        // EDIT_SUCCESS, EDIT_LOSE, 88 or 99.
        showPro(this);

        // appkey is sent in the form but not placed in the signed map.
        String appkey = Global.global_appkey;
        String timestamp = "";
        String sign = "";

        // Millisecond timestamp, placed both in the signed map and in the form.
        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);

        // Every field to be signed. The form below carries the same keys plus appkey and sign, so
        // any field added to one must be added to the other.
        Map<String, String> map = new HashMap<String, String>();
        map.put("khbm", mKHBM);
        map.put("fwqxq", mTimeStart);
        map.put("fwqxz", mTimeEnd);
        map.put("sfje", mMoney);
        map.put("fkfs", mPayType);
        map.put("fkfsmc", mPayTypeMC);
        map.put("fkxhdm", mPayNow);
        map.put("fkxhmc", mPayNowMC);
        map.put("tbsx",mBZXX);
        map.put("zymc", Global.global_yhmc);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("qyrq", mQYRQ);
        map.put("sfxmdm", mSubjectDM);
        map.put("sfxmmc", mSubject);
        map.put("bmdm", mBMDM);
        // The contract's own xyzt is sent, so the server gets "0" for an edit and "1" for a
        // renewal.
        map.put("xyzt", mIsEdit);
        // The joined attachment string built on save or in updateSuccess.
        map.put("fjdz", mAllUrl);
        map.put("htbm", mHTBM);
        map.put("zje", mAllMoney);
        map.put("timestamp", timestamp);

        // SignToken.createSign signs the map with the token prefix. On an encoding error the sign
        // stays empty and the request is still sent.
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // FormBody adds values as they are; every field here must be non-null, as OkHttp's builder
        // rejects null.
        RequestBody body = new FormBody.Builder()
                .add("khbm", mKHBM)
                .add("fwqxq", mTimeStart)
                .add("fwqxz", mTimeEnd)
                .add("sfje", mMoney)
                .add("fkfs", mPayType)
                .add("fkfsmc", mPayTypeMC)
                .add("fkxhdm", mPayNow)
                .add("fkxhmc", mPayNowMC)
                .add("tbsx", mBZXX)
                .add("zymc", Global.global_yhmc)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm",Global.global_dljgbm)
                .add("dljguuid",Global.global_dljguuid)
                .add("qyrq", mQYRQ)
                .add("sfxmdm",mSubjectDM)
                .add("sfxmmc", mSubject)
                .add("bmdm",mBMDM)
                .add("xyzt",mIsEdit)
                .add("fjdz",mAllUrl)
                .add("htbm",mHTBM)
                .add("zje",mAllMoney)
                .add("appkey", appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.editContractUrl).post(body).build();
        // Uses the shared client. enqueue runs the callbacks on an OkHttp thread, so they only set
        // fields and send messages.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 连接服务器出现问题
                Message msg = mAddCDHandler.obtainMessage();
                // A transport failure shows the connection error toast through code 99.
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-200 status is treated like a connection failure, and the body is
                    // closed without being read.
                    if (response.code() != 200) {
                        response.close();
                        // 数据接口出现问题
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        // Reading the body string consumes and closes it.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // Code "1" means success, "2" means the login expired, and anything
                            // else is a failure whose "message" is shown.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // 编辑成功
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_EDIT_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                // 表示登陆超时，跳转到登录页面
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                // Written before the message is sent, so the handler reads the new
                                // text.
                                mErrorMsg = json.get("message").getAsString();
                                // 编辑失败
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            // An unparseable body falls back to the generic save failure text.
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing "code" or "message", ends in a generic edit
                    // failure.
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_EDIT_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     *创建合同
     */
    private void addContract() {
        // Creates a new contract. Its signing, sending and reply handling match editContract,
        // except for the URL and the ADD message codes.
        showPro(this);

        String appkey = Global.global_appkey;
        String timestamp = "";
        String sign = "";

        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("khbm", mKHBM);
        map.put("fwqxq", mTimeStart);
        map.put("fwqxz", mTimeEnd);
        map.put("sfje", mMoney);
        map.put("fkfs", mPayType);
        map.put("fkfsmc", mPayTypeMC);
        map.put("fkxhdm", mPayNow);
        map.put("fkxhmc", mPayNowMC);
        map.put("tbsx",mBZXX);
        map.put("zymc", Global.global_yhmc);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("qyrq", mQYRQ);
        map.put("sfxmdm", mSubjectDM);
        map.put("sfxmmc", mSubject);
        map.put("bmdm",mBMDM);
        map.put("fjdz", mAllUrl);
        map.put("htbm", mHTBM);
        // A new contract is always sent with xyzt "0", whatever mIsEdit holds.
        map.put("xyzt","0");
        map.put("zje",mAllMoney);
        map.put("timestamp",timestamp);

        // Logs the full unsigned map, including client and agency codes, at error level.
        Log.e("lala: ",map.toString());

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same keys as the map plus appkey and sign. fjdz is whatever mAllUrl holds at this point.
        RequestBody body = new FormBody.Builder()
                .add("khbm", mKHBM)
                .add("fwqxq", mTimeStart)
                .add("fwqxz", mTimeEnd)
                .add("sfje", mMoney)
                .add("fkfs", mPayType)
                .add("fkfsmc", mPayTypeMC)
                .add("fkxhdm", mPayNow)
                .add("fkxhmc", mPayNowMC)
                .add("tbsx", mBZXX)
                .add("zymc", Global.global_yhmc)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("qyrq", mQYRQ)
                .add("sfxmdm", mSubjectDM)
                .add("sfxmmc", mSubject)
                .add("bmdm", mBMDM)
                .add("fjdz", mAllUrl)
                .add("htbm", mHTBM)
                .add("xyzt", "0")
                .add("zje", mAllMoney)
                .add("appkey", appkey)
                .add("timestamp",timestamp)
                .add("sign",sign)
                .build();
        // The create endpoint; success finishes the activity through HANDLER_MASSAGE_ADD_SUCCESS.
        Request request = new Request.Builder().url(Constant.addContractUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 连接服务器出现问题
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        // 数据接口出现问题
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        // Parsed with the shared helper, which may return null for a body that is
                        // not JSON.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // 创建成功
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                // 表示登陆超时，跳转到登录页面
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                // Server message for the failure toast, stored before the message
                                // is sent.
                                mErrorMsg = json.get("message").getAsString();
                                // 创建失败
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            // 返回数据为空
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any parsing exception reports a generic creation failure.
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_ADD_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取收费项目列表
     */
    private void getSubjectList() {
        // Fetches the agency's charge items. On success, mSubjectList is replaced and the handler
        // builds the selection popup.
        showPro(this);

        String appkey = Global.global_appkey;
        String sign = "";
        String timestamp = "";  // 时间戳

        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        // Agency codes and the taxpayer number, each sent both signed and in the form.
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // The key is spelled "nrssbh" both here and in the form below, so the signature matches
        // the sent field.
        map.put("nrssbh", Global.global_nsrsbh);
        map.put("timestamp",timestamp);

        try {
            String token = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("nrssbh", Global.global_nsrsbh)
                .add("appkey", appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        // The reply carries a "data" array of items with serviceName, serviceCode and
        // businessType.
        Request request = new Request.Builder().url(Constant.subjectUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 连接服务器出现问题
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        // 数据接口出现问题
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                //获取收费项目列表成功
                                mSubjectList = new ArrayList<>();
                                // A missing "data" array makes the loop throw, and the catch turns
                                // that into a subject list failure.
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                // Each element becomes a ContractListItemBean with the name, code
                                // and business type; missing keys are handled by
                                // Util.getNullKeyString.
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    ContractListItemBean bean = new ContractListItemBean();
                                    bean.setContractSubject(Util.getNullKeyString(jsonData, "serviceName"));
                                    bean.setSFXM_DM(Util.getNullKeyString(jsonData, "serviceCode"));
                                    bean.setBusinessType(Util.getNullKeyString(jsonData, "businessType"));
                                    mSubjectList.add(bean);
                                }

                                // Sent only after the list is complete, so the handler never reads
                                // a partly filled mSubjectList.
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUBJECT_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                // 表示登陆超时，跳转到登录页面
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                // 获取收费项目列表失败
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_SUBJECT_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            // 返回数据为空
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_SUBJECT_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_GET_SUBJECT_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    // 获取合同的详情
    private void getContractDetails() {
        // Loads the notes and attachments of the current contract by mHTBM. Only initViews calls
        // it, for edit and renewal.
        showPro(this);

        String appkey = Global.global_appkey;
        String timestamp = "";
        String sign = "";

        long time = System.currentTimeMillis();
        timestamp = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        // The contract code is the only per-contract field; the others identify the staff member
        // and agency.
        map.put("htbm", mHTBM);
        map.put("timestamp", timestamp);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("htbm", mHTBM)
                .add("appkey", appkey)
                .add("timestamp", timestamp)
                .add("sign", sign)
                .build();
        Request request = new Request.Builder().url(Constant.contractDetailsUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 连接服务器出现问题
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        // 数据接口出现问题
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        // Expects "data" to be an object holding "tbsx" notes and an "fjxx"
                        // attachment array.
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // Missing or non-object data throws, and the catch reports code 99
                                // instead of a details failure.
                                JsonObject jsonData = json.get("data").getAsJsonObject();
                                mBZXX = Util.getNullKeyString(jsonData, "tbsx");

                                // Replaces any earlier list, so attachments chosen before the
                                // reply arrives are dropped from the view until showFJ runs again.
                                mFJList = new ArrayList<>();
                                // Each entry gives name fjmc, type wjlx and relative path fjcclj.
                                JsonArray jsonArray = jsonData.getAsJsonArray("fjxx");
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonEle = element.getAsJsonObject();
                                    FJBean fj = new FJBean();
                                    fj.setFileName(Util.getNullKeyString(jsonEle, "fjmc"));
                                    fj.setFileType(Util.getNullKeyString(jsonEle, "wjlx"));
                                    // The relative storage path is prefixed with a fixed host to
                                    // form the file URL, which save later splits on "/" for the
                                    // name.
                                    fj.setFileUrl("http://attachments.example/"+ Util.getNullKeyString(jsonEle, "fjcclj"));
                                    mFJList.add(fj);
                                }

                                // The handler shows the notes and list after both are stored.
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                // 表示登陆超时，跳转到登录页面
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                // 获取详情失败
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            // 返回数据为空
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Unlike the other requests, a parsing exception here reports code 99, the
                    // connection error text.
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 服务期限 年月日选择框
     */
    private void showDateDialog(final boolean isClickType) {
        // Range picker for the service period when isClickType is true, and single date picker for
        // the signing date when false. The dialog opens on today's date.
        int setYear = 0;
        int setMonth = 0;
        int setDay = 0;

        setYear = Util.getYear();
        setMonth = Util.getMonth();
        setDay = Util.getDay();

        // With the day fixed to 1, the period is effectively chosen by month.
        if(mBusinessType.equals("001") && !mPayType.equals("001") && isClickType){       // 业务类型001且不是按年付款时，日固定为1号
            setDay=1;
        }

        // The final true argument is passed to the dialog constructor; showNoDayDialog passes a
        // NumberPickerBean instead.
        mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay, true);
        mDateDlg.show();

        // hideDay is called after show, once the dialog's views exist.
        if(mBusinessType.equals("001") && !mPayType.equals("001") && isClickType ){   // 此时不显示日的选择
            mDateDlg.hideDay();
        }

        RelativeLayout rlTitle = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);      //选择日期窗口
        // The title bar is hidden for the signing date and shown for the service period.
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
                // The bean describes the user's choices in the dialog, including whether an end
                // date was picked.
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();

                // For a period, OK without an end date is refused and the dialog stays open.
                if (isClickType) {
                    if (!bean.isEndChose()) {
                        MsgToast.toast(AddContractActivity.this, "请选择结束时间", "s");
                        return;
                    }
                }

                // A null bean skips all updates, and the dialog is simply closed.
                if (bean != null) {
                    int year = mDateDlg.getYear();
                    int month = mDateDlg.getMonth();
                    int day = mDateDlg.getDate();

                    // 按月份修正超出当月天数的日
                    if (month == 4 || month == 6 || month == 9 || month == 11) {
                        if (day > 30) {
                            day = 30;
                        }
                    } else if (month == 2) {
                        // February allows 29 days in years divisible by 4 and 28 otherwise, for
                        // example day 31 in a year divisible by 4 becomes 29.
                        int ys = year % 4;
                        if (ys == 0) {
                            if (day > 29) {
                                day = 29;
                            }
                        } else {
                            if (day > 28) {
                                day = 28;
                            }
                        }
                    }

                    // Both the period and the signing date are written only inside this branch, so
                    // nothing is stored unless the bean reports isChoseType.
                    if(bean.isChoseType()){           //如果选择了结束时间
                        int endYear = mDateDlg.getEndYear();
                        int endMonth = mDateDlg.getEndMonth();
                        int endDay = mDateDlg.getEndDate();
                        if (endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
                            if (endDay > 30) {
                                endDay = 30;
                            }
                        } else if (endMonth == 2) {
                            int ys = endYear % 4;
                            if (ys == 0) {
                                if (endDay > 29) {
                                    endDay = 29;
                                }
                            } else {
                                if (endDay > 28) {
                                    endDay = 28;
                                }
                            }
                        }

                        // 服务期限开始日期不能在结束日期之后
                        if ((isClickType && (year > endYear)) || (year == endYear && month > endMonth) || (year == endYear && month == endMonth && day > endDay)) {
                            MsgToast.toast(AddContractActivity.this, "结束时间不能在开始时间之前！", "s");
                            return;
                        }

                        // Only year and month are kept for the period, and Constant.SJDY supplies
                        // the month text.
                        String timeStart =year + "-" +Constant.SJDY[month - 1];
                        String timeEnd = endYear + "-" + Constant.SJDY[endMonth - 1];

                        // Signing date mode never touches the stored period.
                        if(isClickType){
                            mTimeStart = timeStart;
                            mTimeEnd = timeEnd;
                        }

                        if (isClickType) {          //选择服务期限 为了显示选择完后服务期限的长度
                            String showTime = timeStart + "~" + timeEnd;
                            mtvServeTime.setText(showTime);

                            // 收费总金额
                            mAllMoney = metAllMoney.getText().toString().trim();
                            // Same inclusive month count as the total watcher. For example, month
                            // 4 of year Y to month 3 of year Y+1 gives 12 months, so 600 yields 50
                            // per month.
                            if (mAllMoney.length() > 0) {
                                double allMoney = Double.parseDouble(mAllMoney);
                                // An end before the start was already refused, so the count is at
                                // least 1 and the division never divides by zero.
                                int monthNum = (endYear - year) * 12 + (endMonth - month) + 1;
                                double dj = allMoney / monthNum;
                                metMoney.setText(Util.doubleToString(dj));
                            } else {
                                metMoney.setText("");
                            }
                        } else {
                            // Signing date as year-month-day, with the day text from
                            // Constant.SJDY_DAY at the clamped day.
                            mQYRQ = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                            mtvQYRQ.setText(mQYRQ);
                        }
                    }

                }
                // Closed only after a successful path; early returns above keep the dialog open.
                if (mDateDlg != null && mDateDlg.isShowing()) {
                    mDateDlg.dismiss();
                }
                // Dropping the reference lets the next call build a new dialog.
                mDateDlg = null;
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
     * 服务期限选择器dialog，没有日期
     */
    private void showNoDayDialog() {
        // Month-only period picker. Business type 001 gets twelve months from the chosen month,
        // and every other type gets that single month.
        int setYear = 0;
        int setMonth = 0;
        int setDay = 0;

        setYear = Util.getYear();
        setMonth = Util.getMonth();
        setDay = Util.getDay();

        // setChoseType(false) is set on the bean handed to the dialog before it is shown.
        NumberPickerBean defaultBean = new NumberPickerBean();
        defaultBean.setChoseType(false);          //设置选择时间对话框

        mNoDayDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay, defaultBean);

        mNoDayDlg.show();
        // setChangeType(0) is applied after show, once the dialog's views exist.
        mNoDayDlg.setChangeType(0);

        Button btnOk = (Button) mNoDayDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mNoDayDlg.findViewById(R.id.date_btn_cancel);
        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // The period is cleared first, so if no start is chosen below, the period stays
                // empty and saving asks for it again.
                mTimeStart = "";
                mTimeEnd = "";

                NumberPickerBean bean = mNoDayDlg.getNumberPickerBean();
                if (bean != null) {
                    int year = mNoDayDlg.getYear();
                    int month = mNoDayDlg.getMonth();

                    // Only the single-month choice is handled; when the bean reports an end
                    // choice, the period remains empty.
                    if (!bean.isChoseType()) {                 //没有选择结束时间
                        if(mBusinessType.equals("001")) {
                            // 服务期限为从所选月份起的12个月
                            mTimeStart = year + "-" + Constant.SJDY[month - 1];
                            // Twelve months ending the month before the start. For example, month
                            // 5 of year Y gives Y-05 to (Y+1)-04, while month 1 stays within year
                            // Y.
                            if(month == 1){
                                mTimeEnd = year + "-" + Constant.SJDY[11];
                            }else{
                                mTimeEnd = (year+1) + "-" + Constant.SJDY[month - 2];
                            }

                        }else{
                            // Non-001 business types get a one-month period, so the monthly amount
                            // equals the total.
                            mTimeStart = year + "-" + Constant.SJDY[month - 1];
                            mTimeEnd = year + "-" + Constant.SJDY[month - 1];
                        }

                        String showTime = mTimeStart + "~" + mTimeEnd;
                        // 收费总金额
                        mAllMoney = metAllMoney.getText().toString().trim();
                        if (mAllMoney.length() > 0) {
                            double allMoney = Double.parseDouble(mAllMoney);
                            // Only business type 001 divides the total; the twelve-month period
                            // gives a count of 12.
                            if(mTimeStart.length() >= 7 && mTimeEnd.length() >= 7 && mBusinessType.equals("001")) {
                                try{
                                    SimpleDateFormat format;
                                    if(mTimeStart.length() > 7 && mTimeEnd.length() > 7){
                                        format =  new SimpleDateFormat( "yyyy-MM-dd" );
                                    }else{
                                        format =  new SimpleDateFormat( "yyyy-MM" );
                                    }
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(format.parse(mTimeStart));
                                    int startYear = calendar.get(Calendar.YEAR);
                                    int startMonth = calendar.get(Calendar.MONTH) + 1;

                                    calendar.setTime(format.parse(mTimeEnd));
                                    int endYear = calendar.get(Calendar.YEAR);
                                    int endMonth = calendar.get(Calendar.MONTH) + 1;

                                    // Inclusive count: (1 × 12) + (4 - 5) + 1 = 12 for month 5 to
                                    // month 4 of the next year.
                                    int monthNum = (endYear - startYear) * 12 + (endMonth - startMonth) + 1;
                                    double dj = allMoney / monthNum;
                                    metMoney.setText(Util.doubleToString(dj));
                                }catch (Exception e){

                                }
                            }else{
                                // A single-month period copies the total as the monthly amount.
                                metMoney.setText(mAllMoney);
                            }
                        } else {
                            metMoney.setText("");
                        }

                        mtvServeTime.setText(showTime);

                    }

                }
                // OK always closes the dialog, even when the bean was null.
                if (mNoDayDlg != null) {
                    mNoDayDlg.dismiss();
                }
                mNoDayDlg = null;
            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mNoDayDlg != null) {
                    mNoDayDlg.dismiss();
                }
                mNoDayDlg = null;
            }
        });

    }

    /**
     * Reads the department code for the logged-in account from the local base_user table into
     * mBMDM.
     */
    private void getDBInformation() {
        DBManager db = new DBManager(this);
        // When the table does not exist, mBMDM stays empty and is sent as such.
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            // 执行查询方法，并传递两个参数
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            // With several matching rows, the loop leaves the last row's value.
            if (cursor.getCount() != 0) { // 判断是否查询到记录,查询到时执行
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            // The cursor is closed before the helper, and both are released on every path through
            // this block.
            cursor.close();
        }
        db.dbHelpClose();
    }

    /**
     * Sets the payment text and mPayTypeMC and mPayNowMC from the two codes. The names are sent
     * with the request, so this must run after every change to the codes.
     */
    private void setPayTypeBg() {        //初始化收费方式

        // A code outside 001 to 005 leaves the text and names unchanged.
        switch (mPayType) {
            case "001":         //按年
                if (mPayNow.equals("001")) {
                    mtvPayType.setText("按年后付");
                    mPayTypeMC = "按年";
                    mPayNowMC = "后付";
                } else if (mPayNow.equals("002")) {
                    mtvPayType.setText("按年先付");
                    mPayTypeMC = "按年";
                    mPayNowMC = "先付";
                }


                // For yearly payment, the period is reset to the twelve months starting at the
                // current month, the same range showNoDayDialog builds.
                int year = Util.getYear();
                int month = Util.getMonth();

                // For example, with the current month 3 of year Y this gives Y-03 to (Y+1)-02.
                mTimeStart = year + "-" + Constant.SJDY[month - 1];
                if(month == 1){
                    mTimeEnd = year + "-" + Constant.SJDY[11];
                }else{
                    mTimeEnd = (year+1) + "-" + Constant.SJDY[month - 2];
                }
                mtvServeTime.setText(mTimeStart + "~" + mTimeEnd);
                break;
            // Non-yearly codes set only the text and names and leave the period as it is.
            case "002":         //按半年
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
            case "003":         //按季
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
            case "004":         //按月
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
            // 005 is the "other" period offered by the payment popup.
            case "005":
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
     * Removes the keyboard listener and empties the shared image selection, so a later screen does
     * not inherit it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener field is never reassigned, so it is removed from the same observer it was
        // added to in onCreate.
        if (onGlobalLayoutListener != null){
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        Bimp.tempSelectBitmap.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here; other keys go to the default handling. Back clears the
        // shared selection before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.tempSelectBitmap.clear();
            finish();
            return true;
        }

        // Keys other than Back keep the default behaviour of the base class.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overrides BaseActivity's enableSliding to return true, and each call also clears the shared
     * Bimp selection.
     */
    @Override
    protected boolean enableSliding() {
        Bimp.tempSelectBitmap.clear();
        return true;
    }
}
