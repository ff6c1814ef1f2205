/*
 * Creates a new task or edits an existing one, chosen by the intent's "type" extra: "0" starts
 * from a client, "1" from a contract and "2" edits the task named by "rwuuid". The user picks the
 * responsible person, initiator and executors through ContactsBookActivity results, a contract or
 * product from lists fetched with signed OkHttp form posts, a date range from NoChangeDateDialog,
 * an urgency code, and optional photos held in the static Bimp.tempSelectBitmap. The OkHttp
 * callbacks touch no views; they post codes to mAddCDHandler, which closes the progress indicator
 * and then shows a toast, opens a list popup or finishes. Saving validates the form, joins the
 * executors into comma lists, and then edits, uploads photos first through UpdateOss, or posts the
 * new task directly. A global layout listener pads the content's bottom margin by the height the
 * keyboard covers.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.AddtaskGridViewAdapter;
import com.brivibex.caiyunguanjia.adapter.PictureAdapter;
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.bean.GetRw;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.bean.ReceptionInfoBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.GsonUtil;
import com.brivibex.caiyunguanjia.util.NetRequest;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.CheckPhoto.UpdateOss;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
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
 * 新增、编辑任务
 *
 */
public class AddTaskActivity extends BaseActivity {
    //责任部（任务负责人）
    private String mFZR_ZYDM = "";
    /**
     * Code, name and id of the responsible person. Modes "0" and "1" take them from the current
     * user in Global, a contacts result with request code 1 replaces them, and edit mode takes the
     * name and id from the fetched task. Only the name and the id are sent when saving.
     */
    private String mFZR_ZYMC = "";
    private String mFZR_ZYID = "";

    //发起部（任务发起人）
    private String mFQR_ZYDM = "";
    /**
     * The same three values for the initiator, filled the same way but through request code 2; the
     * id goes out as "fqry" and the name as "fqrmc".
     */
    private String mFQR_ZYMC = "";
    private String mFQR_ZYID = "";

    //执行人
    private String mZXR_ZYDM = "";
    private String mZXR_ZYID = "";

    //开始、结束日期
    private String mTimeStart = "";
    /**
     * Start and end dates as text. The date dialog sets both together or neither, and edit mode
     * formats them from the fetched task with "yyyy-MM-dd". Save refuses only when both are empty.
     */
    private String mTimeEnd = "";

    /**
     * Urgency code: "001" ticks the YB row, "002" the ZY row and "003" the JJ row, as changeBg
     * draws them; a new task starts at "001".
     */
    private String mJJCD = "001";//紧急程度

    private RelativeLayout mrlBack;//返回
    private TextView mtvFZR;//任务负责人
    private TextView mtvFQR;//任务发起人
    private TextView mtvServeTime;//服务期限
    private TextView mtvFlow;//产品名称
    private MarqueeTextView mtvContract;//合同名称
    private EditText metTaskName;//任务名称
    private EditText metTaskBZXX;//特别说明
    private TextView mtvSave;//保存
    /**
     * Read from the local base_user table in getDBCompanyInformation and sent as "bmbm" only when
     * adding; it stays empty if the table or the account's row is missing.
     */
    private String mBMDM = "";//部门代码

    private LinearLayout mllAll;

    private RelativeLayout mrlAddFlow;//去产品管理新增产品
    private RelativeLayout mrlAddZXR;//新增执行人
    /**
     * Row that wraps the executor grid; it is shown when at least one executor is chosen and
     * hidden when the selection comes back empty.
     */
    public RelativeLayout mrlZXR;
    private ImageView mimgLineTaskName;

    private RelativeLayout mrlJJ;
    private RelativeLayout mrlZY;
    private RelativeLayout mrlYB;

    private ImageView mimgJJ;
    private ImageView mimgZY;
    private ImageView mimgYB;

    /**
     * Contract passed in by the caller in mode "1"; its HTBM becomes both uuid and mContractBM,
     * and its subject and SFXM_DM become the product name and id.
     */
    private ContractListItemBean contractBean;

    /**
     * Picking a contract sets the name and code, and picking a product on its own clears both;
     * only the code is sent, as "htbh".
     */
    private String mContractName = "";//合同名称
    private String mContractBM = "";
    /**
     * Save is refused while mFlowID is empty. Name and id come from the chosen contract row, the
     * product list, the launching contract or the fetched task.
     */
    private String mFlowName = "";//产品名称
    private String mFlowID = "";///产品代码
    private String mTaskName = "";//任务名称
    private String mKHTel = "";//客户联系电话


    private String mId = "";
    private String mFromActivity = "";

    private String mBusinessName = "";
    private String mYxkhbm = "";
    private String mErrorMsg = "";

    /**
     * Null until the executor picker or getRw fills it. Save needs at least one entry, and
     * initZXRDM joins its names and ids into zxrmc and zxruuid.
     */
    private List<ContactsBean> mChoseList = null;//获取选中的执行人
    private GridView mgvZXR;
    /**
     * Holds the rows of whichever list was requested last. getContractList and getFlowList each
     * replace it with a new list before posting, fill it on the OkHttp thread, and only then post
     * the success message that shows it.
     */
    private List<CommonBean> mFlowList = null;//产品列表
    /**
     * One popup serves both the contract list and the product list; the item listeners read the
     * tapped row from this popup's adapter and act only while it is showing.
     */
    private CommonPopwindow mSFLXPopwindow;
    private CommercialManagerBean mCheckBean = null;//商机
    /**
     * Address string handed back by the photo upload; it stays empty unless updateSuccess received
     * a non-empty value, and it is sent as "fjdz" only when adding.
     */
    private String mAllUrl = "";

    /**
     * Set when the ScrollView is clicked and reset on every press in the executor grid.
     */
    private boolean isScroll = false;//是否滚动

    private ScrollView mScrollView;

    /**
     * Message codes for mAddCDHandler. Besides these, 99 means the request failed or got a non-200
     * status, and 88 means the server answered code "2" and the user must log in again. On a
     * failure code, an arg1 of 2333 means mErrorMsg holds the server's "message" text, which is
     * shown in place of the default text.
     */
    private static final int HANDLER_MASSAGE_ADD_LOSE = 0;
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_GET_CONTRACT_SUCCESS = 2;
    private static final int HANDLER_MASSAGE_GET_CONTRACT_LOSE = 3;
    private static final int HANDLER_MASSAGE_GET_FLOW_SUCCESS = 4;
    private static final int HANDLER_MASSAGE_GET_FLOW_LOSE = 5;

    private CommonPopwindow mCPDLPopwindow;
    private List<CommonBean> mCPDLList = null;
    private CommonPopwindow mCPMKPopwindow;
    private List<CommonBean> mCPMKList = null;

    /**
     * The handler is built while the activity is constructed on the main thread and is given no
     * Looper, so it is bound to the main looper and handleMessage may touch views; the OkHttp
     * callbacks only post codes to it.
     */
    private Handler mAddCDHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message ends one request, so the progress indicator opened by showPro is closed
            // before any branch runs, whatever the outcome.
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_ADD_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddTaskActivity.this, mErrorMsg, "s");
                    } else {
                        // type is "2" only in edit mode, so the default failure text names editing
                        // there and adding otherwise.
                        if (type.equals("2")) {
                            MsgToast.toast(AddTaskActivity.this, "编辑任务失败，请重试!", "s");
                        } else {
                            MsgToast.toast(AddTaskActivity.this, "添加任务失败，请重试!", "s");
                        }
                    }
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    // Result code 1 goes back to the launching activity only after an edit. Both
                    // paths clear the shared photo selection before finishing, so the next screen
                    // that uses Bimp does not start with these photos.
                    if (type.equals("2")) {
                        MsgToast.toast(AddTaskActivity.this, "编辑任务成功", "s");
                        setResult(1);
                    } else {
                        MsgToast.toast(AddTaskActivity.this, "添加任务成功", "s");
                    }
                    Bimp.tempSelectBitmap.clear();
                    finish();
                    break;
                case HANDLER_MASSAGE_GET_CONTRACT_SUCCESS:
                    // A new popup is built only when none exists or the current one is hidden, so
                    // an answer that arrives while a list is open does not replace it. A null or
                    // empty list shows a toast and clears the contract text instead.
                    if (mFlowList != null && mFlowList.size() > 0) {
                        if (mSFLXPopwindow == null || !mSFLXPopwindow.isShowing()) {
                            mSFLXPopwindow = new CommonPopwindow(AddTaskActivity.this, mtvContract, contractListItemOnclick, mFlowList);
                        }
                    } else {
                        MsgToast.toast(AddTaskActivity.this, "未获取到符合条件的合同", "s");
                        mtvContract.setText("");
                    }
                    break;
                case HANDLER_MASSAGE_GET_CONTRACT_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddTaskActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddTaskActivity.this, "获取合同列表失败", "s");
                    }
                    break;
                // Same rule as the contract answer, but the popup anchors to the product field and
                // uses the product item listener.
                case HANDLER_MASSAGE_GET_FLOW_SUCCESS:
                    if (mFlowList != null && mFlowList.size() > 0) {
                        if (mSFLXPopwindow == null || !mSFLXPopwindow.isShowing()) {
                            mSFLXPopwindow = new CommonPopwindow(AddTaskActivity.this, mtvFlow, flowListItemOnclick, mFlowList);
                        }
                    } else {
                        MsgToast.toast(AddTaskActivity.this, "未获取到符合条件的产品", "s");
                        mtvFlow.setText("");
                    }
                    break;
                case HANDLER_MASSAGE_GET_FLOW_LOSE:
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddTaskActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddTaskActivity.this, "获取产品列表失败", "s");
                    }
                    break;
                case 99:
                    MsgToast.toast(AddTaskActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                // The login screen is started with "mark" 1 while this activity stays open.
                case 88:
                    MsgToast.toast(AddTaskActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(AddTaskActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    private String khuuid = "";
    private String type = "";
    private String uuid = "";

    private String mPhotoFilePath;//拍照存储的文件路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        // Registered first so the keyboard margin adjustment runs from the first layout; onDestroy
        // removes it again.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener (onGlobalLayoutListener);
        initViews();
        onClick();
        // Read once here so mBMDM is ready before any save.
        getDBCompanyInformation();
        // The launching intent must carry "type"; without it type is null and the equals calls
        // throw. Any value other than "0", "1" or "2" leaves the form blank, with no people filled
        // in.
        type = getIntent().getStringExtra("type");
        if (type.equals("0")) {//从客户新建任务
            // Both extras are optional in this mode: without a client bean, uuid and khuuid stay
            // empty, and a reception record only fills the remarks with its company name and
            // reception type joined by a space.
            ClientBean bean = (ClientBean) getIntent().getSerializableExtra("client_ben");
            if (bean != null) {
                uuid = bean.getUuid();
                khuuid = uuid;
            }
            ReceptionInfoBean rpBean = getIntent().getParcelableExtra("RPbean");//从接待记录分配任务
            if (rpBean != null) {
                metTaskBZXX.setText(rpBean.getCompanyName() + " " + rpBean.getReceptionType());
            }
            // Ticks the default "001" urgency. The current user becomes both responsible person
            // and initiator, and either can be changed later through the contacts picker.
            changeBg();
            mFZR_ZYDM = Global.global_zydm;
            mFZR_ZYMC = Global.global_yhmc;
            mFZR_ZYID = Global.global_zyuuid;
            mFQR_ZYDM = mFZR_ZYDM;
            mFQR_ZYMC = mFZR_ZYMC;
            mFQR_ZYID = mFZR_ZYID;

            mtvFZR.setText(mFZR_ZYMC);
            mtvFQR.setText(mFQR_ZYMC);
        } else if (type.equals("1")) {//从合同新建
            // The contract extra is required in this mode, since its HTBM is read at once. Product
            // and contract are fixed to it: both fields stop reacting to taps, the add-product row
            // is hidden and both texts are grayed.
            contractBean = (ContractListItemBean) getIntent().getSerializableExtra("ContractBean");
            uuid = contractBean.getHTBM();
            mtvFlow.setClickable(false);
            mtvContract.setClickable(false);
            mrlAddFlow.setVisibility(View.GONE);
            mContractBM = contractBean.getHTBM();
            mFlowName = contractBean.getContractSubject();
            mFlowID = contractBean.getSFXM_DM();
            
            mtvFlow.setText(mFlowName);
            mtvContract.setText(mContractBM);
            mtvFlow.setTextColor(getResources().getColor(R.color.text_gray_3));
            mtvContract.setTextColor(getResources().getColor(R.color.text_gray_3));

            changeBg();
            mFZR_ZYDM = Global.global_zydm;
            mFZR_ZYMC = Global.global_yhmc;
            mFZR_ZYID = Global.global_zyuuid;
            mFQR_ZYDM = mFZR_ZYDM;
            mFQR_ZYMC = mFZR_ZYMC;
            mFQR_ZYID = mFZR_ZYID;

            mtvFZR.setText(mFZR_ZYMC);
            mtvFQR.setText(mFQR_ZYMC);
            // The task name defaults to the product name followed by "任务" and can still be edited.
            metTaskName.setText(mFlowName+"任务");
        }
        else if(type.equals("2")){//编辑任务
            // Edit mode locks product and contract like mode "1"; every other field is filled
            // later by getRw from the task id.
            rwuuid=getIntent().getStringExtra("rwuuid");
            mtvFlow.setClickable(false);
            mtvContract.setClickable(false);
            mtvFlow.setTextColor(getResources().getColor(R.color.text_gray_3));
            mtvContract.setTextColor(getResources().getColor(R.color.text_gray_3));
            mrlAddFlow.setVisibility(View.GONE);
            getRw();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Photos may have been added while another screen or the camera was in front. The camera
        // result is handled in onActivityResult, which runs before onResume, so refreshing the
        // grid here shows it.
        if (mPictureAdapter != null) {
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 组件初始化
     */
    private void initViews() {
        // Looks up every view used later; it must run before onClick and before the mode setup in
        // onCreate, since both read these fields.
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlAddFlow = (RelativeLayout) findViewById(R.id.add_flow_rl_add);//新增产品
        mrlAddZXR = (RelativeLayout) findViewById(R.id.add_task_rl_add);//新增执行人
        mrlZXR = (RelativeLayout) findViewById(R.id.add_task_rl_zxr);

        mrlJJ = (RelativeLayout) findViewById(R.id.add_task_rl_jj);
        mrlZY = (RelativeLayout) findViewById(R.id.add_task_rl_zy);
        mrlYB = (RelativeLayout) findViewById(R.id.add_task_rl_yb);

        mimgJJ = (ImageView) findViewById(R.id.history_img_jj_check);
        mimgZY = (ImageView) findViewById(R.id.history_img_zy_check);
        mimgYB = (ImageView) findViewById(R.id.history_img_yb_check);
        mllAll = (LinearLayout) findViewById(R.id.add_task_ll_all);
        mScrollView = (ScrollView) findViewById(R.id.add_task_scroll);

        mtvFZR = (TextView) findViewById(R.id.add_task_tv_fzr);
        mtvFQR = (TextView) findViewById(R.id.add_task_tv_fqr);
        mtvServeTime = (TextView) findViewById(R.id.add_task_tv_time);
        mtvFlow = (TextView) findViewById(R.id.add_task_et_business);
        mtvSave = (TextView) findViewById(R.id.add_task_tv_save);
        mtvAddFJ = (TextView) findViewById(R.id.add_task_tv_fj);
        mtvContract = (MarqueeTextView) findViewById(R.id.add_task_et_contract_name);
        metTaskName = (EditText) findViewById(R.id.add_task_et_task_name);
        metTaskBZXX = (EditText) findViewById(R.id.add_task_et_tbsx);
        mimgLineTaskName = (ImageView) findViewById(R.id.add_task_img_line_name);
        mgvZXR = (GridView) findViewById(R.id.add_task_gridview);


        ViewUtil.setEditListener(metTaskName, mimgLineTaskName);

        mGridView = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector, so tapping a photo draws no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        mPictureAdapter = new PictureAdapter(this);
        mGridView.setAdapter(mPictureAdapter);
    }

    /**
     * 控件点击事件
     */
    private void onClick() {
        // Only attaches listeners; nothing runs until a tap. Leaving through the back row clears
        // the shared photo selection, as the back key and a successful save do.
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Bimp.tempSelectBitmap.clear();
                finish();
            }
        });
        //点击软件盘以外的任意位置，软件盘收
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the tapped container's window token, so a tap on empty form space closes
                // the keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // Because isScroll is set to false right before it is tested, each press in the executor
        // grid asks the outer ScrollView not to intercept, so the grid keeps the moves that
        // follow. Returning false lets the grid still handle the touch itself.
        mgvZXR.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // 按下时禁止外层ScrollView拦截触摸事件
                    case MotionEvent.ACTION_DOWN:
                        isScroll = false;
                        if(isScroll){//可以滚动
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        else{
                            //整个布局不可以滚动
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScroll = true;
            }
        });
        // The picker opens with "can_check" false and mark "add"; request code 1 makes
        // onActivityResult store the answer as the responsible person.
        mtvFZR.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(AddTaskActivity.this, ContactsBookActivity.class);
                intent.putExtra("can_check", false);
                intent.putExtra("mark", "add");//从新增中选择负责人和发起人
                startActivityForResult(intent, 1);
            }
        });
        // Same picker, but request code 2 stores the answer as the initiator.
        mtvFQR.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(AddTaskActivity.this, ContactsBookActivity.class);
                intent.putExtra("can_check", false);
                intent.putExtra("mark", "add");//从新增中选择负责人和发起人
                startActivityForResult(intent, 2);
            }
        });
        // Opened with "can_check" true; request code 3 makes onActivityResult read a ContactsBean
        // list under "more" and replace the executor selection with it.
        mrlAddZXR.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(AddTaskActivity.this, ContactsBookActivity.class);
                intent.putExtra("can_check", true);
                intent.putExtra("mark", "add_task_more_check");//从新增中选择执行人
                startActivityForResult(intent, 3);
            }
        });
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Typed text is read here because the fields are not tracked while typing; the
                // other values were stored when they were chosen.
                mTaskName = metTaskName.getText().toString().trim();
                rwbzxx=metTaskBZXX.getText().toString().trim();
                // Checks run in this order and stop at the first gap, so only one toast shows. The
                // date check needs both dates empty, which fits the dialog setting them as a pair.
                if (TextUtils.isEmpty(mFlowID)) {//是否选择了产品
                    MsgToast.toast(AddTaskActivity.this, "请选择产品名称", "s");
                } else if (TextUtils.isEmpty(mTaskName)) {
                    MsgToast.toast(AddTaskActivity.this, "请输入任务名称", "s");
                } else if (TextUtils.isEmpty(mTimeStart) && TextUtils.isEmpty(mTimeEnd)) {
                    MsgToast.toast(AddTaskActivity.this, "请选择任务期限", "s");
                } else if (TextUtils.isEmpty(mFQR_ZYMC)) {
                    MsgToast.toast(AddTaskActivity.this, "请选择发起人", "s");
                } else if (TextUtils.isEmpty(mFZR_ZYMC)) {
                    MsgToast.toast(AddTaskActivity.this, "请选择负责人", "s");
                } else if (mChoseList == null || mChoseList.size() <= 0) {
                    MsgToast.toast(AddTaskActivity.this, "请至少选择一位执行人员!", "s");
                } else {
                    // Builds zxrmc and zxruuid from mChoseList before any request, since both
                    // request bodies read those fields.
                    initZXRDM();
                    // Editing posts straight away and sends no attachment field, so photos do not
                    // go out in this mode.
                    if(type.equals("2")){
                        editTask();
                    }
                    else if (Bimp.tempSelectBitmap.size() > 0) {
                        // 有本地图片时先上传 OSS，UpdateOss 通过 updateSuccess 回来再新建任务
                        UpdateOss update = new UpdateOss(AddTaskActivity.this);
                        // The upload folder is the task image path followed by
                        // Global.global_dljgbm.
                        update.initOSS(Constant.OOS_TASK_IMAGE_PATH + Global.global_dljgbm);
                    }
                    else{
                        addTask();
                    }
                }
            }
        });
        // Each tap fetches the list again instead of reusing the last answer.
        mtvContract.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getContractList();
            }
        });
        mtvFlow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getFlowList();
            }
        });
        // The dialog opens with its title row visible, and on confirm the range is written to
        // mtvServeTime.
        mtvServeTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showDateDialog(true);
            }
        });

        // The three rows act as one choice: each sets its code and changeBg redraws all three
        // ticks.
        mrlJJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJJCD = "003";
                changeBg();
            }
        });
        mrlZY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJJCD = "002";
                changeBg();
            }
        });
        mrlYB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJJCD = "001";
                changeBg();
            }
        });
        // getCurrentFocus can be null when no field has focus, hence the check before hiding the
        // keyboard.
        mtvAddFJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // itemsOnClick handles the popup's camera and album buttons.
                mPicWindow = new PicPopupWindow(AddTaskActivity.this, mllAll, itemsOnClick);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the gallery at the tapped grid position, passed as "ID", with "YL" set to
                // "false".
                Intent intent = new Intent(AddTaskActivity.this, GalleryActivity.class);
                intent.putExtra("YL","false");
                intent.putExtra("ID", i);
                startActivity(intent);
            }
        });

        mrlAddFlow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Product management opens with no result, so a newly added product shows up only
                // when the product list is fetched again, which the next tap on the product field
                // does.
                Intent intent=new Intent(AddTaskActivity.this,ProductManagementActivity.class);
                startActivity(intent);
            }
        });
    }
    private void goCamera() {
        // Without camera permission it shows a toast and asks with request code 1, and
        // onRequestPermissionsResult then starts the camera itself once the user grants it. With
        // permission, the shot goes to a new file name under Constant.CHECK_PHOTO_PATH.
        int isHave = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) { // 已经获得摄像头权限
            String fileName = FileUtil.getFileName("jpg");
            // 保存图片的路径
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
            // 存储的截图保存的文件名
            File file = new File(mPhotoFilePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A MediaStore row is inserted with the target path so the camera gets a content Uri
            // to write the full-size picture to; mPhotoFilePath must still hold this path when
            // onActivityResult reads the file back.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // 指定存储位置，避免小图
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The answer comes back with request code TAKE_PICTURE and may carry no data Intent,
            // because EXTRA_OUTPUT was given.
            startActivityForResult(intent, TAKE_PICTURE);

        } else { // 未获得摄像头权限
            MsgToast.toast(AddTaskActivity.this, "请开启相机权限", "s");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // These request codes are separate from those in onActivityResult: 1 is the camera
        // permission asked in goCamera and 2 the storage permission asked by the album button. An
        // empty result array, as for a cancelled request, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1://相机权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户同意使用相机
                    // Repeats goCamera's capture steps, so a change to one path needs the same
                    // change in the other.
                    String fileName = FileUtil.getFileName("jpg");
                    // 保存图片的路径
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    // 存储的截图保存的文件名
                    File file = new File(mPhotoFilePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // 指定存储位置，避免小图
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    // 用户拒绝使用相机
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
                    // Bimp.maxSize is set to 5 before the album opens, the same value the direct
                    // path in itemsOnClick sets; the camera result is also checked against it.
                    Bimp.maxSize = 5;
                    Intent intent = new Intent(AddTaskActivity.this, AlbumActivity.class);
                    startActivity(intent);
                } else {
                    MsgToast.toast(AddTaskActivity.this, "请开启读取权限", "s");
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
     * Continues saving after the photo upload. A null or empty address only shows a toast and
     * posts nothing; otherwise the address is kept for "fjdz" and the task is created. initZXRDM
     * runs again because this is a second entry into the save path.
     */
    public void updateSuccess(String allUrl) {
        if (allUrl == null || allUrl.length() == 0) {
            MsgToast.toast(AddTaskActivity.this, "上传附件失败，请重新操作", "s");
        } else {
            this.mAllUrl = allUrl;
            initZXRDM();
            addTask();
        }
    }
    /**
     * 新建任务
     */
    private void addTask() {
        // Posts the new task to Constant.generateRw. The form carries the session values from
        // Global, the mode and uuid, the people, product, contract, dates, urgency, executor
        // lists, remarks and attachment address, plus appkey, a millisecond timestamp and a sign.
        showPro(this);
        String md5Str = "";
        // The time is taken once, so the signed map and the form carry the same timestamp.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Util.getDateTime(time, "yyyy-MM-dd");
        // The sign is built from this map only, and it holds every form field except appkey and
        // sign; when a field is added to or dropped from the body, change the map the same way so
        // both carry the same set.
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("zymc",Global.global_yhmc);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("bmbm", mBMDM);//部门编码
        map.put("type", type);
        map.put("uuid", uuid);//客户uuid或合同编码
        map.put("fqry", mFQR_ZYID);//任务发起人uuid
        map.put("fqrmc", mFQR_ZYMC);//任务发起人名称
        map.put("fzrmc", mFZR_ZYMC);//任务负责人名称
        map.put("htbh", this.mContractBM);//合同代码
        map.put("zxrmc", this.zxrmc);//执行人名称
        map.put("cpmc", this.mFlowName);//产品名称
        map.put("kssj", this.mTimeStart);//开始时间
        map.put("rwmc", this.mTaskName);//任务名称
        map.put("jjcd", this.mJJCD);//紧急程度
        map.put("jssj", this.mTimeEnd);//结束时间
        map.put("fzruuid",mFZR_ZYID);
        map.put("zxruuid",this.zxruuid);
        map.put("cpuuid",this.mFlowID);
        map.put("rwbzxx",rwbzxx);
        map.put("fjdz", mAllUrl);//附件地址
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If signing throws, md5Str stays empty and the request is still sent, with an empty
            // sign.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("dljgbm", Global.global_dljgbm)
                .add("zyuuid", Global.global_zyuuid)
                .add("zymc",Global.global_yhmc)
                .add("dljguuid", Global.global_dljguuid)
                .add("bmbm", mBMDM)
                .add("type", type)
                .add("uuid", uuid)
                .add("fqry", mFQR_ZYID)
                .add("fqrmc", mFQR_ZYMC)
                .add("fzrmc", mFZR_ZYMC)
                .add("htbh", this.mContractBM)
                .add("zxrmc", this.zxrmc)
                .add("cpmc", this.mFlowName)
                .add("kssj", this.mTimeStart)
                .add("rwmc", this.mTaskName)
                .add("jjcd", this.mJJCD)
                .add("jssj",this.mTimeEnd)
                .add("fzruuid",mFZR_ZYID)
                .add("zxruuid",this.zxruuid)
                .add("cpuuid",this.mFlowID)
                .add("rwbzxx",this.rwbzxx)
                .add("fjdz", mAllUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request =  new Request.Builder().url(Constant.generateRw).post(body).build();
        // Uses the app-wide client in Global; enqueue returns at once and the callback runs on an
        // OkHttp thread.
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
                    // Status 200 with "code" "1" is success, "2" asks for a new login, and any
                    // other code shows the server's "message". A body that Util.getGsonObject
                    // cannot turn into an object gives the default failure, and any other status
                    // counts as a connection error (99). Exceptions while reading, such as a
                    // missing "code", also end as the default failure.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                // mErrorMsg is written on this background thread before the
                                // message is posted, so the handler reads the new text.
                                mErrorMsg = json.get("message").getAsString();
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
                        // The body is closed here because this path never reads it.
                        response.close();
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
     * 编辑任务
     */
    private void editTask() {
        // Posts the changes to Constant.UpdateRwxx. The fields match addTask, except that the task
        // is named by rwuuid in place of type and uuid, and bmbm and fjdz are not sent. The answer
        // is decoded with the same codes and messages as when adding.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Util.getDateTime(time, "yyyy-MM-dd");
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("zymc",Global.global_yhmc);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("rwuuid", rwuuid);
        map.put("fqry", mFQR_ZYID);
        map.put("fzrmc", mFZR_ZYMC);
        map.put("htbh", this.mContractBM);
        map.put("zxrmc", this.zxrmc);
        map.put("cpmc", this.mFlowName);
        map.put("kssj", this.mTimeStart);
        map.put("rwmc", this.mTaskName);
        map.put("fqrmc", mFQR_ZYMC);
        map.put("jjcd", this.mJJCD);
        map.put("jssj", this.mTimeEnd);
        map.put("fzruuid",mFZR_ZYID);
        map.put("zxruuid",this.zxruuid);
        map.put("cpuuid",this.mFlowID);
        map.put("rwbzxx",rwbzxx);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("dljgbm", Global.global_dljgbm)
                .add("zyuuid", Global.global_zyuuid)
                .add("zymc",Global.global_yhmc)
                .add("dljguuid", Global.global_dljguuid)
                .add("rwuuid", rwuuid)
                .add("fqry", mFQR_ZYID)
                .add("fzrmc", mFZR_ZYMC)
                .add("htbh", this.mContractBM)
                .add("zxrmc", this.zxrmc)
                .add("cpmc", this.mFlowName)
                .add("kssj", this.mTimeStart)
                .add("rwmc", this.mTaskName)
                .add("fqrmc", mFQR_ZYMC)
                .add("jjcd", this.mJJCD)
                .add("jssj",this.mTimeEnd)
                .add("fzruuid",mFZR_ZYID)
                .add("zxruuid",this.zxruuid)
                .add("cpuuid",this.mFlowID)
                .add("rwbzxx",rwbzxx)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request =  new Request.Builder().url(Constant.UpdateRwxx).post(body).build();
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
                    // Same decoding as addTask; the handler picks the edit texts because type is
                    // "2".
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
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
                        response.close();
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
     * 获取合同列表
     */
    private void getContractList() {
        // Clears the shared list, then asks Constant.UngeneratedTasks_HT for the contracts of
        // khuuid, which is empty unless a client bean arrived in mode "0". Each row keeps the
        // contract name and code plus the product name and code that belong to it.
        mFlowList = new ArrayList<>();
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("khuuid", khuuid);
        map.put("timestamp", timeStr);
        try {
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
                .add("khuuid", khuuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.UngeneratedTasks_HT).post(body).build();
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
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // A missing "data" array makes the loop throw, which ends in the
                                // contract failure message.
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    CommonBean bean = new CommonBean();
                                    // Product name and code go to Mc and Dm because
                                    // contractListItemOnclick reads them back from there.
                                    bean.setName(Util.getNullKeyString(jsonData, "htmc"));
                                    bean.setBM(Util.getNullKeyString(jsonData, "htbm"));
                                    bean.setMc(Util.getNullKeyString(jsonData, "sfxm_mc"));
                                    bean.setDm(Util.getNullKeyString(jsonData, "sfxm_dm"));
                                    mFlowList.add(bean);
                                }

                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_CONTRACT_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_CONTRACT_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_CONTRACT_LOSE;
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
                    msg.what = HANDLER_MASSAGE_GET_CONTRACT_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Works like getContractList, but fetches all products from Constant.getAllCpxx_SJ with no
     * client filter; each row keeps "txt" as name, "code" as BM and "cpdl" as Dm.
     */
    private void getFlowList() {
        mFlowList = new ArrayList<>();
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("timestamp", timeStr);
        try {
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
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder().url(Constant.getAllCpxx_SJ).post(body).build();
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
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    CommonBean bean = new CommonBean();
                                    bean.setName(Util.getNullKeyString(jsonData, "txt"));
                                    bean.setBM(Util.getNullKeyString(jsonData, "code"));
                                    bean.setDm(Util.getNullKeyString(jsonData, "cpdl"));
                                    mFlowList.add(bean);
                                }

                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_FLOW_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_FLOW_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_FLOW_LOSE;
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
                    msg.what = HANDLER_MASSAGE_GET_FLOW_LOSE;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 改变紧急程度的选中状态
     */
    private void changeBg() {
        // All three ticks are turned off first, then the one matching mJJCD is turned on; a code
        // other than the three leaves all of them off.
        mimgJJ.setBackgroundResource(R.mipmap.history_check_off);
        mimgZY.setBackgroundResource(R.mipmap.history_check_off);
        mimgYB.setBackgroundResource(R.mipmap.history_check_off);
        switch (mJJCD) {
            case "001":
                mimgYB.setBackgroundResource(R.mipmap.history_check_on);
                break;
            case "002":
                mimgZY.setBackgroundResource(R.mipmap.history_check_on);
                break;
            case "003":
                mimgJJ.setBackgroundResource(R.mipmap.history_check_on);
                break;
        }
    }
    /**
     * zxrmc and zxruuid stay null until initZXRDM runs; the save path runs it before posting.
     */
    private String zxrmc;//执行人名称 多个时逗号分隔
    private String zxruuid;//执行人uuid 多个时用逗号分隔
    private String rwbzxx="";//任务备注信息

    private String initZXRDM() {
        // Joins the executors in selection order: names A and B with ids 1 and 2 give "A,B" and
        // "1,2". Names and ids advance together, so position n in one list belongs to position n
        // in the other, which getRw relies on when it splits them again. If the joined name is
        // still empty at a later entry, that entry starts both lists afresh. The callers here
        // ignore the return value.
        zxrmc = "";//执行人名称 多个时逗号分隔
        zxruuid = "";//执行人uuid 多个时用逗号分隔
        if (mChoseList == null || mChoseList.size() == 0) {
            zxrmc = "";
            zxruuid = "";
        } else {
            for (int i = 0; i < mChoseList.size(); i++) {
                if (i == 0 || zxrmc.length() == 0) {
                    zxrmc = mChoseList.get(i).getZYXM();
                    zxruuid = mChoseList.get(i).getId();
                } else {
                    zxrmc = zxrmc + "," + mChoseList.get(i).getZYXM();
                    zxruuid = zxruuid + "," + mChoseList.get(i).getId();
                }
            }
        }
        return mZXR_ZYDM;
    }

    /**
     * A contract row sets the contract and its product at once and overwrites the task name with
     * the product name plus "任务". Nothing happens unless the popup is showing.
     */
    private AdapterView.OnItemClickListener contractListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(i);
                mContractName = bean.getName();
                mContractBM = bean.getBM();
                mFlowID=bean.getDm();
                mFlowName=bean.getMc();
                mSFLXPopwindow.dismiss();
                mtvFlow.setText(mFlowName);
                mtvFlow.setTextColor(getResources().getColor(R.color.gray));
                mtvContract.setText(mContractName);
                mtvContract.setTextColor(getResources().getColor(R.color.gray));
                metTaskName.setText(mFlowName+"任务");
            }
        }
    };
    /**
     * A product picked on its own takes its id from BM and drops any chosen contract, whose
     * product might differ; the task name is reset the same way.
     */
    private AdapterView.OnItemClickListener flowListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(i);
                mFlowName = bean.getName();
                mFlowID = bean.getBM();
                mSFLXPopwindow.dismiss();
                mtvFlow.setText(mFlowName);
                mtvFlow.setTextColor(getResources().getColor(R.color.gray));
                mContractName = "";
                mContractBM = "";
                mtvContract.setText("");
                mtvContract.setTextColor(getResources().getColor(R.color.text_gray_3));
                metTaskName.setText(mFlowName+"任务");
            }
        }
    };

    private NoChangeDateDialog mDateDlg;

    /**
     * 显示日期选择控件
     */
    private void showDateDialog(boolean isClickType) {
        // The dialog opens on the current year, month and day as Util returns them, and a new
        // dialog is built on each open.
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay);
        mDateDlg.show();
        RelativeLayout rlTitle = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        // The title row is shown only when isClickType is true.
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
                // Both dates are cleared first, so a rejected or incomplete choice leaves neither
                // set and save asks for the range again.
                mTimeStart = "";
                mTimeEnd = "";
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                // Without an end choice the dialog stays open and only a toast shows.
                if (!bean.isEndChose()) {
                    MsgToast.toast(AddTaskActivity.this, "请选择结束时间", "s");
                    return;
                }
                if (bean != null) {
                    int year = 0;
                    int month = 0;
                    int day = 0;
                    int ys = 0;
                    year = mDateDlg.getYear();
                    month = mDateDlg.getMonth();
                    day = mDateDlg.getDate();
                    // Days past the end of the month are pulled back: month 4 with day 31 becomes
                    // 30, and month 2 gives 29 when the year divides by 4 and 28 otherwise. Other
                    // months keep the day as picked.
                    switch (month) {
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            if (day > 30) {
                                day = 30;
                            }
                            break;
                        case 2:
                            ys = year % 4;
                            if (ys == 0) {
                                if (day > 29) {
                                    day = 29;
                                }
                            } else {
                                if (day > 28) {
                                    day = 28;
                                }
                            }
                            break;
                    }
                    int endYear = 0;
                    int endMonth = 0;
                    int endDay = 0;
                    // Dates are written only when the dialog reports a range choice; otherwise
                    // both stay empty and the dialog still closes.
                    if (bean.isChoseType()) {
                        endYear = mDateDlg.getEndYear();
                        endMonth = mDateDlg.getEndMonth();
                        endDay = mDateDlg.getEndDate();
                        switch (endMonth) {
                            case 4:
                            case 6:
                            case 9:
                            case 11:
                                if (endDay > 30) {
                                    endDay = 30;
                                }
                                break;
                            case 2:
                                ys = endYear % 4;
                                if (ys == 0) {
                                    if (endDay > 29) {
                                        endDay = 29;
                                    }
                                } else {
                                    if (endDay > 28) {
                                        endDay = 28;
                                    }
                                }
                                break;
                        }
                        //结束时间比开始时间早的话提示错误
                        if (year > endYear || (year == endYear && month > endMonth) || (year == endYear && month == endMonth && day > endDay)) {
                            MsgToast.toast(AddTaskActivity.this, "结束时间不能在开始时间之前！", "s");
                            return;
                        }
                        // Constant.SJDY and SJDY_DAY are indexed by month - 1 and day - 1, so
                        // month must be 1 to 12 and day at least 1 and inside the day table. For
                        // year Y, month 3 and day 5 the text is Y + "-" + SJDY[2] + "-" +
                        // SJDY_DAY[4].
                        mTimeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];
                        mTimeEnd = endYear + "-" + Constant.SJDY[endMonth - 1] + "-" + Constant.SJDY_DAY[endDay - 1];
                        if (isClickType) {
                            String showTime = mTimeStart + "~" + mTimeEnd;
                            mtvServeTime.setText(showTime);
                        } else {
                            String s4 = mTimeStart;
                        }
                    }
                }
                // Reached after a full range and after a non-range choice alike; the field is set
                // to null once the dialog is gone.
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mDateDlg.dismiss();
                mDateDlg = null;
            }
        });
    }


    /**
     * 拍照和 附件有关
     */

    private static final int TAKE_PICTURE = 8;//拍照的返回值
    /**
     * Photo grid fed by PictureAdapter and refreshed in onResume. TAKE_PICTURE is 8, so it cannot
     * clash with the picker request codes 1 to 3.
     */
    private GridView mGridView;//相册
    private PictureAdapter mPictureAdapter;
    private PicPopupWindow mPicWindow;//弹出拍照相册
    private TextView mtvAddFJ;

    /**
     * 拍照跟相册选择
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed after either button, even while a permission request is still
            // open.
            switch (v.getId()) {
                case R.id.btn_photograph://拍照
                    goCamera();
                    break;
                case R.id.btn_user_album://相册选择
                    // Storage permission is checked on each tap; when it is missing, request code
                    // 2 makes onRequestPermissionsResult open the album once it is granted.
                    int isHave = ContextCompat.checkSelfPermission(AddTaskActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (isHave == PackageManager.PERMISSION_GRANTED) { // 已经获得读取权限
                        Bimp.maxSize = 5;
                        Intent intent = new Intent(AddTaskActivity.this, AlbumActivity.class);
                        startActivity(intent);
                    } else { // 未获得读取权限
                        MsgToast.toast(AddTaskActivity.this, "请开启读取权限", "s");
                        ActivityCompat.requestPermissions(AddTaskActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    break;
            }
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }
        }
    };

    /**
     * 接收负责人、发起人、执行人的选择结果和拍照结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results need a data Intent, but the camera answer can come without one because
        // the output Uri was supplied, so TAKE_PICTURE passes on its own. For codes 1 to 3 the
        // data is used whatever resultCode is.
        if (data != null || requestCode == TAKE_PICTURE) {
            switch (requestCode) {
                case 1://接收选择负责人信息
                    // The picker answers with "zydm", "zymc" and "zyid"; only the name is shown.
                    mFZR_ZYDM = data.getStringExtra("zydm");
                    mFZR_ZYMC = data.getStringExtra("zymc");
                    mFZR_ZYID= data.getStringExtra("zyid");
                    mtvFZR.setText(mFZR_ZYMC);
                    break;
                case 2:
                    mFQR_ZYDM = data.getStringExtra("zydm");
                    mFQR_ZYMC = data.getStringExtra("zymc");
                    mFQR_ZYID= data.getStringExtra("zyid");
                    mtvFQR.setText(mFQR_ZYMC);
                    break;
                case 3:
                    // A null or empty list clears the selection in place, hides the grid row and
                    // sets isGXRDelete. The grid adapter is rebuilt either way, with a null list
                    // when nothing was ever chosen.
                    List<ContactsBean> tempList = (List<ContactsBean>) data.getSerializableExtra("more");
                    if (tempList != null && tempList.size() > 0) {
                        mChoseList = tempList;
                        mrlZXR.setVisibility(View.VISIBLE);
                    } else {
                        if (mChoseList != null) {
                            mChoseList.clear();
                        }
                        mrlZXR.setVisibility(View.GONE);
                        isGXRDelete = true;
                    }
                    AddtaskGridViewAdapter adpter = new AddtaskGridViewAdapter(this, mChoseList);
                    mgvZXR.setAdapter(adpter);
                    break;
                case TAKE_PICTURE:// 如果拍照成功，加入已选图片
                    // A cancelled shot adds nothing, and so does a selection that already holds
                    // Bimp.maxSize photos. The photo is read back from mPhotoFilePath, which is set
                    // before the camera starts and must still hold the same path here.
                    if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == RESULT_OK) {
                        Bitmap bm = BitmapUtils.getCompressedBitmap(AddTaskActivity.this, mPhotoFilePath);
                        //保存至文件中
                        FileUtil.saveBitmap(bm, mPhotoFilePath, "");
                        ImageBean takePhoto = new ImageBean();
                        takePhoto.setBitmap(bm);
                        takePhoto.setPath(mPhotoFilePath);
                        Bimp.tempSelectBitmap.add(takePhoto);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears the shared photo selection before finishing. Other keys go to the
            // default handling.
            Bimp.tempSelectBitmap.clear();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSliding() {
        // Each call clears the shared photo selection and then allows sliding.
        Bimp.tempSelectBitmap.clear();
        return true;
    }

    /**
     * 销毁操作
     */
    @Override
    protected void onDestroy() {
        // Removes the layout listener added in onCreate, so the decor view stops calling into this
        // activity once it is gone.
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            this.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener (onGlobalLayoutListener);
        }
    }

    /**
     * Set to true when the executor picker returns an empty selection; nothing in this class sets
     * it back.
     */
    public boolean isGXRDelete = false;//是否删除了原有的执行人

    private void getDBCompanyInformation() {
        // Looks up the current account in base_user. If several rows match, the last one's bmdm
        // wins, and a missing table or row leaves mBMDM empty. The cursor and the helper are both
        // closed before returning.
        String findSql;
        DBManager db = new DBManager(this);
        if (db.tableIsExist("base_user")) {
            findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));//部门代码
                }
            }
            cursor.close();
        }
        db.dbHelpClose();
    }
    /**
     * Task id from the "rwuuid" extra in edit mode; getRw loads the task with it and editTask
     * sends it back.
     */
    private String rwuuid;//任务uuid

    /**
     * 获取任务信息
     */
    private void getRw() {

        // Loads the task through NetRequest with the same signed session fields as the other
        // requests, then copies its basic info into the fields and views, including the urgency
        // code and the executor list.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("rwuuid", rwuuid);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("rwuuid", rwuuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timeStr);
        params.put("sign", md5Str);

        // This callback reads and writes views directly, unlike the OkHttp callbacks, which go
        // through mAddCDHandler.
        NetRequest.postFormRequest(Constant.getRw, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    String s=json.toString();
                    if ("1".equals(code)) {
                        // The whole answer is mapped onto GetRw, and its jbxx part holds the task
                        // values.
                        GetRw rw=GsonUtil.GsonToBean(s,GetRw.class);
                        mFQR_ZYID=rw.getJbxx().getFqry();
                        mFQR_ZYMC=rw.getJbxx().getFqrmc();
                        mtvFQR.setText(mFQR_ZYMC);
                        mFZR_ZYMC=rw.getJbxx().getFzrmc();
                        mFZR_ZYID=rw.getJbxx().getFzruuid();
                        mtvFZR.setText(mFZR_ZYMC);
                        mContractBM=rw.getJbxx().getHtbh();
                        mtvContract.setText(mContractBM);
                        mTaskName=rw.getJbxx().getRwmc();
                        metTaskName.setText(mTaskName);
                        mFlowName=rw.getJbxx().getCpmc();
                        mFlowID=rw.getJbxx().getCpuuid();
                        mtvFlow.setText(mFlowName);
                        // Start and end are turned into "yyyy-MM-dd" text, so a later save sends
                        // them unchanged unless the user picks new dates.
                        mTimeStart= Util.getDateTime(rw.getJbxx().getKssj(),"yyyy-MM-dd");
                        mTimeEnd= Util.getDateTime(rw.getJbxx().getJssj(),"yyyy-MM-dd");
                        String showTime=mTimeStart+"~"+mTimeEnd;
                        mtvServeTime.setText(showTime);
                        rwbzxx=rw.getJbxx().getRwbzxx();
                        metTaskBZXX.setText(rwbzxx);

                        mJJCD=rw.getJbxx().getJjcd();
                        changeBg();
                        ArrayList<ContactsBean> bjList = new ArrayList<>();
                        if(!TextUtils.isEmpty(rw.getJbxx().getZxruuid())) {
                            String allid=rw.getJbxx().getZxruuid();
                            // Executor ids and names come as two comma lists paired by position:
                            // "1,2" with "A,B" gives executor A with id 1 and B with id 2. The
                            // names list must have at least as many parts as the ids list, or
                            // reading the names throws.
                            String[] partsid=allid.split(",");
                            String allmc=rw.getJbxx().getZxrmc();
                            String[] partsmc=allmc.split(",");
                            for (int i=0;i<partsid.length;i++) {
                                String id=partsid[i];
                                String mc=partsmc[i];
                                ContactsBean contactsBean=new ContactsBean();
                                contactsBean.setZYXM(mc);
                                contactsBean.setId(id);
                                bjList.add(contactsBean);
                            }
                        }
                        // A task with no executors clears any current selection and hides the grid
                        // row, and save will then ask for at least one executor.
                        if (bjList != null && bjList.size()>0) {
                            mChoseList = bjList;
                            mrlZXR.setVisibility(View.VISIBLE);
                        } else {
                            if (mChoseList != null) {
                                mChoseList.clear();
                            }
                            mrlZXR.setVisibility(View.GONE);

                        }
                        if(mChoseList!=null) {
                            AddtaskGridViewAdapter adpter = new AddtaskGridViewAdapter(AddTaskActivity.this, mChoseList);
                            mgvZXR.setAdapter(adpter);
                        }
                    } else {
                        MsgToast.toast(AddTaskActivity.this, "获取任务信息失败", "s");
                    }
                } else {
                    MsgToast.toast(AddTaskActivity.this, "获取任务信息失败", "s");
                }
                // On the success path, the progress indicator closes only after the views are
                // filled.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(AddTaskActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * The first layout only finds the content view. Later layouts set its bottom margin to the
     * screen height minus the bottom of the visible frame, which is the height the keyboard
     * covers. For example, a 1920-pixel screen with the visible frame ending at 1200 gives a
     * margin of 720, and 0 once the keyboard closes and the frame reaches 1920.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            if(rootView==null) {
                rootView = findViewById(android.R.id.content);
            }else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                int heightDifference = screenHeight - rect.bottom;
                // 边距没变就不再重新布局，否则每次布局都引起下一次布局，主线程永不空闲
                if (rootView.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                        && ((android.view.ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params get the new margin; with any other
                // params type the margin stays as it is, but requestLayout still runs.
                if(rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0,0,0,heightDifference);
                }else if(rootView.getLayoutParams() instanceof LinearLayout.LayoutParams){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0,0,0,heightDifference);
                }
                rootView.requestLayout();
            }
        }
        // Reads the default display's metrics, and its heightPixels is the height the visible
        // frame's bottom is subtracted from.
        private int getScreenHeight() {
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };
}
