/*
 * Lets the user create a new flow or edit an existing one. An existing list entry passed as "bean"
 * selects edit mode: it prefills the form, and a details request loads the flow's attachments and
 * charge item. The details, charge-item, add and edit requests run through OkHttp off the main
 * thread. Each stores its result in a field and posts a code to mAddCDHandler, which updates views
 * on the main thread. Attachments from the camera or album go into the static
 * Bimp.tempSelectBitmap list, capped by Bimp.maxSize, and are merged with server attachments in
 * mFJList. A successful save opens AddStepActivity, and its result decides whether this screen
 * reloads or finishes.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.FlowDetailsBean;
import com.brivibex.caiyunguanjia.bean.FlowManagerBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.dialog.NoChangeDateDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.CommonPopwindow;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.CheckPhoto.UpdateOss;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.Gson;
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
 * 添加流程
 */

public class AddFlowActivity extends BaseActivity {

    /**
     * Message codes posted to mAddCDHandler. The handler also takes 88 for an expired login and 99
     * for a connection, status or parsing failure. An arg1 of 2333 marks a failure whose server
     * text was stored in mErrorMsg before posting.
     */
    private static final int HANDLER_MASSAGE_GET_DETAILS_LOSE = 0;
    private static final int HANDLER_MASSAGE_GET_DETAILS_SUCCESS = 1;

    private static final int HANDLER_MASSAGE_GET_SUBJECT_SUCCESS = 2;
    private static final int HANDLER_MASSAGE_GET_SUBJECT_LOSE = 3;

    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 4;
    private static final int HANDLER_MASSAGE_ADD_LOSE = 5;

    /**
     * Request code for the camera result. It is kept distinct from 0, 1 and 3, which
     * onActivityResult uses for the two step-screen paths and the album.
     */
    private static final int TAKE_PICTURE = 8; //拍照

    /**
     * 日期选择控件
     */
    private NoChangeDateDialog mDateDlg;
    /**
     * 添加附件弹框
     */
    private PicPopupWindow mPicWindow;

    /**
     * 收费项目弹窗
     */
    private CommonPopwindow mSFLXPopwindow;

    /**
     * 背景
     */
    private LinearLayout mllAll;

    /**
     * 返回
     */
    private RelativeLayout mrlBack;

    /**
     * 流程名称
     */
    private EditText metName;

    /**
     * 描述信息
     */
    private EditText metMSXX;

    /**
     * 流程步数
     */
    private EditText metStep;

    /**
     * 创建时间
     */
    private TextView mtvTime;

    /**
     * 收费项目
     */
    private TextView mtvSubject;

    /**
     * 标题
     */
    private TextView mtvTitle;

    /**
     * 保存流程
     */
    private TextView mtvSave;

    /**
     * 添加附件
     */
    private TextView mtvAddFJ;

    /**
     * 附件列表
     */
    private ListView mlvFJ;

    /**
     * 信息行
     */
    private ImageView mimgName;
    private ImageView mimgMS;
    private ImageView mimgStep;

    /**
     * 创建时间
     */
    private String mCreateTiem = "";

    /**
     * 收费项目名称
     */
    private String mSFXMMC = "";

    /**
     * 收费项目代码
     */
    private String mSFXMDM = "";

    /**
     * 部门代码
     */
    private String mBMDM = "";

    /**
     * 流程步骤
     */
    private String mStep = "";

    /**
     * 流程名称
     */
    private String mLcmc = "";

    /**
     * 流程描述
     */
    private String mLcms = "";

    /**
     * 错误信息
     */
    private String mErrorMsg = "";

    /**
     * 拍照路径
     */
    private String mPhotoFilePath = "";

    /**
     * 文件地址： 传服务器的
     */
    private String mAllUrl = "";

    /**
     * 流程ID
     */
    private String mLcId = "";

    /**
     * 流程列表传入的流程数据实体
     */
    private FlowManagerBean mCheckBean = null;

    /**
     * 流程详情实体
     */
    private FlowDetailsBean mFlowDetailsBean = null;

    /**
     * 项目列表
     */
    private List<CommonBean> mSubjectList = null;

    /**
     * 附件数据
     */
    private List<FJBean> mFJList = null;

    /**
     * 附件适配器
     */
    private TaskFollowItemFJAdapter mAdapter = null;

    /**
     * 当前操作是编辑流程还是新增流程
     * false -- 新增流程
     * true -- 编辑流程
     */
    private boolean isEditOrAdd = false;

    /**
     * 处理界面操作的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mAddCDHandler = new Handler() {
        // Runs on the thread that created the handler, which is the main thread here, so request
        // callbacks reach the views only through these messages. closePro runs first for every
        // code, so the progress dialog opened by each request is closed whatever the outcome.
        public void handleMessage(android.os.Message msg) {
            closePro();
            switch (msg.what) {
                // editFlow reads id and lcid from mFlowDetailsBean, so saving is blocked when the
                // details could not be loaded. This code's arg1 is not read, so a server message
                // stored for it is not shown.
                case HANDLER_MASSAGE_GET_DETAILS_LOSE:  //获取流程详情失败
                    mtvSave.setEnabled(false);
                    break;
                case HANDLER_MASSAGE_GET_DETAILS_SUCCESS:  //获取流程详情成功
                    // Another request's failure may have disabled saving while these were pending.
                    mtvSave.setEnabled(true);
                    // Rebuilds mFJList only from the server's attachments, replacing any earlier
                    // list. No entry built here has setLocationOrInternet(true), so all are
                    // treated as remote. Any exception while reading the bean disables saving
                    // instead of crashing the screen. For example, a null mFlowDetailsBean left by
                    // a missing data object, a null attachment list or a null URL.
                    try {
                        mFJList = new ArrayList<>();
                        FJBean fj;
                        String suffix;
                        /**
                         * 附件信息
                         */
                        FlowDetailsBean.ListLcgljbxxfjBean fjBean;
                        for (int j = 0; j < mFlowDetailsBean.getListLcgljbxxfj().size(); j++) {
                            fjBean = mFlowDetailsBean.getListLcgljbxxfj().get(j);
                            fj = new FJBean();
                            fj.setFileName(fjBean.getFjmc());
                            fj.setFileUrl(fjBean.getFjcclj());
                            String url = fj.getFileUrl();
                            // The suffix is whatever follows the last dot, e.g. dir/a.jpg gives
                            // jpg. With no dot, lastIndexOf returns -1, so the whole URL is taken.
                            // The comparison is case-sensitive, so a JPG suffix is typed as a
                            // file, not an image.
                            suffix = url.substring(url.lastIndexOf(".") + 1, url.length());//截取文件后缀
                            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                                fj.setFileType("image/type");
                            } else {
                                fj.setFileType("file/type");
                            }
                            mFJList.add(fj);
                        }
                        mSFXMMC = mFlowDetailsBean.getSfxmMc();
                        mSFXMDM = mFlowDetailsBean.getSfxmDm();
                        mtvSubject.setText(mSFXMMC);
                        if (mFJList.size() > 0) {
                            mlvFJ.setVisibility(View.VISIBLE);
                            mAdapter = new TaskFollowItemFJAdapter(AddFlowActivity.this, mFJList, true);
                            mAdapter.setDeleteShow(true);
                            mlvFJ.setAdapter(mAdapter);
                            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
                        } else {
                            mlvFJ.setVisibility(View.GONE);
                        }
                        // Sets how many more images may be picked. All entries are remote at this
                        // point, so 3 attachments give 5 - 3 = 2. More than 5 clamps the allowance
                        // to 0 instead of a negative value.
                        if (mFJList.size() > 5) {
                            Bimp.maxSize = 0;
                        } else {
                            Bimp.maxSize = 5 - mFJList.size();
                        }
                    } catch (Exception e) {
                        mtvSave.setEnabled(false);
                    }
                    break;
                // A new popup is created only when none is showing, so repeated taps do not stack
                // windows. Picks are handled in listItemOnclick. A successful response with an
                // empty list is reported with the same toast as a failed fetch.
                case HANDLER_MASSAGE_GET_SUBJECT_SUCCESS:  //获取收费项目列表成功
                    if (mSubjectList != null && mSubjectList.size() > 0) {
                        if (mSFLXPopwindow == null || !mSFLXPopwindow.isShowing()) {
                            mSFLXPopwindow = new CommonPopwindow(AddFlowActivity.this, mtvSubject, listItemOnclick, mSubjectList);
                        }
                    } else {
                        MsgToast.toast(AddFlowActivity.this, "获取收费项目列表失败", "s");
                    }
                    break;
                case HANDLER_MASSAGE_GET_SUBJECT_LOSE:  //获取收费项目列表失败
                    // 2333 means the server answered with its own failure message, read from
                    // mErrorMsg. Any other failure of this request gets the generic text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddFlowActivity.this, mErrorMsg, "s");
                    } else {
                        MsgToast.toast(AddFlowActivity.this, "获取收费项目列表失败", "s");
                    }
                    break;
                // The shared selection is cleared once the server has accepted the save, so these
                // images do not carry over. Edit mode passes the loaded details to AddStepActivity
                // with request code 0, which onActivityResult handles differently from code 1.
                case HANDLER_MASSAGE_ADD_SUCCESS:  //流程添加成功 / 流程编辑成功
                    Bimp.tempSelectBitmap.clear();
                    if (isEditOrAdd) {
                        Intent intent1 = new Intent(AddFlowActivity.this, AddStepActivity.class);
                        intent1.putExtra("bean", mFlowDetailsBean);
                        startActivityForResult(intent1, 0);
                    } else {
                        // Add mode has no details yet. A bean is therefore built from the lcid
                        // that addFlow stored and the entered step count, and sent with request
                        // code 1.
                        Intent intent1 = new Intent(AddFlowActivity.this, AddStepActivity.class);
                        mFlowDetailsBean = new FlowDetailsBean();
                        mFlowDetailsBean.setLcid(mLcId);
                        mFlowDetailsBean.setLcbz(mStep);
                        intent1.putExtra("bean", mFlowDetailsBean);
                        startActivityForResult(intent1, 1);
                    }
                    break;
                case HANDLER_MASSAGE_ADD_LOSE:  // 流程添加失败/流程编辑失败
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(AddFlowActivity.this, mErrorMsg, "s");
                    } else {
                        if (isEditOrAdd) {
                            MsgToast.toast(AddFlowActivity.this, "编辑流程失败，请稍后重试!", "s");
                        } else {
                            MsgToast.toast(AddFlowActivity.this, "添加流程失败，请稍后重试!", "s");
                        }
                    }
                    break;
                // Sent when any request's server code is 2. LoginActivity is opened with mark 1,
                // but this screen is not finished.
                case 88:  //登录过期
                    MsgToast.toast(AddFlowActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(AddFlowActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99: //连接异常
                    MsgToast.toast(AddFlowActivity.this, getString(R.string.http_connection_error), "s");
                    // In edit mode, a null mFlowDetailsBean means the details never loaded, so
                    // saving stays blocked. In add mode, or when details are already loaded, the
                    // form remains usable after the toast.
                    if (isEditOrAdd && mFlowDetailsBean == null) {
                        mtvSave.setEnabled(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_flow);
        // Listens for layout changes to push the content above the soft keyboard. onDestroy
        // removes this listener again.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // A missing extra gives null, which initViews treats as add mode, so the bean must be read
        // before initViews runs.
        mCheckBean = (FlowManagerBean) getIntent().getSerializableExtra("bean");//获取流程列表的流程数据实体
        // Fills mBMDM, which addFlow later sends as bmdm.
        getDBCompanyInformation();
        // onClick attaches listeners to views that initViews looks up, so the two must run in this
        // order.
        initViews();
        onClick();
    }

    /**
     * 初始化界面信息
     */
    private void initViews() {
        mllAll = findViewById(R.id.add_flow_ll_all);
        mrlBack = findViewById(R.id.back);
        metName = findViewById(R.id.add_flow_et_name);
        metMSXX = findViewById(R.id.add_flow_et_bzxx);
        metStep = findViewById(R.id.add_flow_et_step);
        mtvTime = findViewById(R.id.add_flow_et_time);
        mtvSubject = findViewById(R.id.add_flow_tv_subject);
        mtvTitle = findViewById(R.id.add_flow_tv_title);
        mtvSave = findViewById(R.id.add_flow_tv_save);
        mtvAddFJ = findViewById(R.id.add_flow_tv_add_fj);
        mlvFJ = findViewById(R.id.add_flow_fj_listview);
        mimgName = findViewById(R.id.add_flow_img_line_name);
        mimgStep = findViewById(R.id.add_flow_img_line_step);
        mimgMS = findViewById(R.id.add_flow_img_line_ms);
        ViewUtil.setEditListener(metName, mimgName);
        ViewUtil.setEditListener(metStep, mimgStep);
        ViewUtil.setEditListener(metMSXX, mimgMS);

        // Edit mode fills the form from the list entry so values appear at once. getFlowDetails
        // then loads the attachments and overwrites the charge item with the server's values. The
        // step count field is disabled, and only non-empty values replace the layout's text.
        if (mCheckBean != null) {
            mtvTitle.setText("编辑流程");
            mSFXMMC = mCheckBean.getSfxmMc();
            mSFXMDM = mCheckBean.getSfxmDm();
            mStep = mCheckBean.getLcbz();
            mLcmc = mCheckBean.getLcmc();
            mLcms = mCheckBean.getLcms();
            metStep.setEnabled(false);
            // lrrq is formatted as yyyy-MM-dd, and this string is sent later as cjrq. If it comes
            // back empty, the time counts as unset and saving asks for a date.
            mCreateTiem = Util.getDateTime(mCheckBean.getLrrq(), "yyyy-MM-dd");
            if (!TextUtils.isEmpty(mCreateTiem)) {
                mtvTime.setText(mCreateTiem);
            }
            if (!TextUtils.isEmpty(mSFXMMC) && !TextUtils.isEmpty(mSFXMDM)) {
                mtvSubject.setText(mSFXMMC);
            }
            if (!TextUtils.isEmpty(mLcmc)) {
                metName.setText(mLcmc);
            }
            if (!TextUtils.isEmpty(mStep)) {
                metStep.setText(mStep);
            }
            if (!TextUtils.isEmpty(mLcms)) {
                metMSXX.setText(mLcms);
            }
            // The flag is set before the details request starts. If that request hits a connection
            // error, handler case 99 then sees edit mode with no details and disables saving.
            isEditOrAdd = true;
            getFlowDetails();
        } else {
            isEditOrAdd = false;
        }
    }

    /**
     * 响应监听器
     */
    private void onClick() {
        //页面回退键
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Leaving clears the shared selection. In edit mode, result 1 is set for the
                // caller whether or not anything was saved.
                Bimp.tempSelectBitmap.clear();
                if (isEditOrAdd) {
                    setResult(1);
                }
                finish();
            }
        });

        //收起软键盘
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Tapping the background hides the soft keyboard if a view has focus. With no
                // focused view, nothing happens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        //日期选择
        mtvTime.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showDateDialog();
            }
        });

        //收费项目选择
        mtvSubject.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Every tap requests the charge-item list again. The popup appears from the
                // handler once a non-empty list arrives.
                getSubjectList();
            }
        });

        //保存流程
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                /**
                 * 获取填写的数据
                 */
                mLcmc = metName.getText().toString().trim();
                mStep = metStep.getText().toString().trim();
                mLcms = metMSXX.getText().toString().trim();
                /**
                 * 判断数据
                 */
                if (mSFXMDM.length() > 0 && mSFXMMC.length() > 0) {
                    if (mLcmc.length() > 0) {
                        if (mStep.length() > 0) {
                            if (mCreateTiem.length() > 0) {
                                // When local images are selected, no request is sent from this
                                // branch. UpdateOss is set up with the flow image path plus
                                // Global.global_dljgbm, and addFlow or editFlow is reached through
                                // updateSuccess instead.
                                if (Bimp.tempSelectBitmap.size() > 0) {
                                    UpdateOss update = new UpdateOss(AddFlowActivity.this);
                                    String servePath = Constant.OOS_FLOW_IMAGE_PATH + Global.global_dljgbm;
                                    update.initOSS(servePath);
                                } else {
                                    /**
                                     * isEditOrAdd
                                     * false -- 新增流程
                                     * true -- 编辑流程
                                     */
                                    mAllUrl = "";
                                    // Without new images, edit mode resubmits the remote
                                    // attachments as comma-separated url#fileName pairs. For
                                    // example, dir/a.png and dir/b.pdf give
                                    // dir/a.png#a.png,dir/b.pdf#b.pdf. Add mode sends an empty
                                    // fjdz.
                                    if (isEditOrAdd) {
                                        if (Bimp.tempSelectBitmap.size() == 0 && mFJList != null && mFJList.size() > 0) {
                                            mAllUrl = "";
                                            for (FJBean bean : mFJList) {
                                                if (!bean.isLocationOrInternet()) {
                                                    String url = bean.getFileUrl();
                                                    // The file name is the part after the last slash. A
                                                    // URL with no slash is used whole, because
                                                    // lastIndexOf returns -1.
                                                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());//文件名的截取第一种方法
                                                    if (mAllUrl.length() > 0) {
                                                        mAllUrl = mAllUrl + "," + url + "#" + fileName;
                                                    } else {
                                                        mAllUrl = url + "#" + fileName;
                                                    }
                                                }
                                            }
                                        }
                                        editFlow();
                                    } else {
                                        addFlow();
                                    }
                                }
                            } else {
                                MsgToast.toast(AddFlowActivity.this, "请选择创建时间", "s");
                            }
                        } else {
                            MsgToast.toast(AddFlowActivity.this, "请输入流程步数", "s");
                        }
                    } else {
                        MsgToast.toast(AddFlowActivity.this, "请输入流程名称", "s");
                    }
                } else {
                    MsgToast.toast(AddFlowActivity.this, "请选择收费项目", "s");
                }
            }
        });

        //添加附件
        mtvAddFJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // A new popup is built on every tap, and its buttons are handled by itemsOnClick.
                mPicWindow = new PicPopupWindow(AddFlowActivity.this, mllAll, itemsOnClick);
            }
        });
    }

    /**
     * 弹窗里的控件点击监听
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph: //拍照
                    goCamera();
                    break;
                case R.id.btn_user_album://从相册选择
                    // The album needs read permission. Without it, a request with code 2 is made,
                    // and onRequestPermissionsResult goes on to the album if access is granted.
                    int isHave = ContextCompat.checkSelfPermission(AddFlowActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (isHave == PackageManager.PERMISSION_GRANTED) {
                        /**
                         * 判断计算最大值
                         */
                        if (mFJList == null) {
                            mFJList = new ArrayList<>();
                        }
                        // Local entries are added back to the allowance because showFJ removes
                        // every local entry and re-adds one per item in Bimp.tempSelectBitmap.
                        // Only remote entries therefore take fixed slots. For example, 2 remote
                        // and 1 local give 5 - 3 + 1 = 3.
                        int isLocalFileNum = 0;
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
                        // Request code 3 brings the album result to showFJ.
                        Intent intent = new Intent(AddFlowActivity.this, AlbumActivity.class);
                        startActivityForResult(intent, 3);
                    } else {
                        MsgToast.toast(AddFlowActivity.this, "请开启读取权限", "s");
                        ActivityCompat.requestPermissions(AddFlowActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    break;
                default:
                    break;
            }
            // The popup is dismissed after any button, including the paths that only ask for
            // permission.
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }

        }
    };

    /**
     * 跳转拍照界面获取系统相机权限
     */
    private void goCamera() {
        // 获取相机权限
        int isHave = ContextCompat.checkSelfPermission(AddFlowActivity.this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) {
            // A new jpg name under CHECK_PHOTO_PATH is kept in mPhotoFilePath, because
            // onActivityResult reads the photo back from that path.
            String fileName = FileUtil.getFileName("jpg");
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
            File file = new File(mPhotoFilePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = AddFlowActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // A MediaStore row pointing at the file is inserted, and its Uri is passed as
            // EXTRA_OUTPUT so the camera writes the full image there instead of returning a
            // thumbnail.
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            MsgToast.toast(AddFlowActivity.this, "请开启相机权限", "s");
            // Code 1 is answered in onRequestPermissionsResult, which repeats this launch if
            // access is granted.
            ActivityCompat.requestPermissions(AddFlowActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * 获取权限返回监听
     *
     * @param requestCode  申请码
     * @param permissions  权限集合
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array comes back when the request was interrupted, and nothing is done
        // then.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String fileName = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    File file = new File(mPhotoFilePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = AddFlowActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    // A refusal opens this app's system settings page, finishes the screen and
                    // ends the process with System.exit(0), so any unsaved form input is lost.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    this.finish();
                    System.exit(0);
                }
                break;
            case 2:
                // Repeats the album branch of itemsOnClick, including the same maxSize
                // calculation, once read access is granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /**
                     * 判断计算最大值
                     */
                    if (mFJList == null) {
                        mFJList = new ArrayList<>();
                    }
                    int isLocalFileNum = 0;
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
                    Intent intent = new Intent(AddFlowActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    MsgToast.toast(AddFlowActivity.this, "请开启读取权限", "s");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    this.finish();
                    System.exit(0);
                }
                break;
        }
    }

    /**
     * 上传文件完成后获取到线上地址
     *
     * @param allUrl 上传到线上的文件地址
     */
    public void updateSuccess(String allUrl) {
        // A non-empty allUrl replaces mAllUrl. A null or empty value means no addresses were
        // received, so only a toast is shown and nothing is sent.
        if (allUrl != null && allUrl.length() != 0) {
            mAllUrl = allUrl;
            if (isEditOrAdd) {
                // Edit mode appends the remote attachments in the url#fileName form used by the
                // save handler, so the new and the kept attachments go together in fjdz. The loop
                // needs mFJList to be non-null.
                for (FJBean bean : mFJList) {
                    if (!bean.isLocationOrInternet()) {
                        String url = bean.getFileUrl();
                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());//文件名的截取第一种方法
                        if (mAllUrl.length() > 0) {
                            mAllUrl = mAllUrl + "," + url + "#" + fileName;
                        } else {
                            mAllUrl = url + "#" + fileName;
                        }
                    }
                }
                editFlow();
            } else {
                addFlow();
            }
        } else {
            MsgToast.toast(AddFlowActivity.this, "上传附件失败，请重新操作", "s");
        }
    }

    /**
     * 下拉框的列表点击监听
     */
    private AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Acts only while the popup is showing. The item is read from the popup's own adapter
            // so the position matches the tapped row. The name is shown, and the BM code is what
            // saving sends as sfxmDm.
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(position);
                mSFXMMC = bean.getName();
                mSFXMDM = bean.getBM();
                mSFLXPopwindow.dismiss();
                mtvSubject.setText(mSFXMMC);
            }
        }
    };

    /**
     * 主要是定义界面变化了的监听，用于监听键盘状态
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        private View rootView = null;

        public void onGlobalLayout() {
            // The first layout pass only caches the content view, and adjusting starts on the next
            // pass.
            if (rootView == null) {
                rootView = AddFlowActivity.this.findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                AddFlowActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                // The height hidden below the visible frame, e.g. a 1920 px screen with a visible
                // bottom of 1200 px gives 720. This becomes the content's bottom margin, so the
                // inputs stay above the keyboard, and it shrinks again when the keyboard hides.
                int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only RelativeLayout and LinearLayout params get the new margin. For any other
                // parameter type the margin stays as it was.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                // Triggers another layout pass, which calls this listener again. The early return
                // above ends that loop once the margin matches.
                rootView.requestLayout();
            }
        }

        private int getScreenHeight() {
            WindowManager manager = AddFlowActivity.this.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            // heightPixels of the default display is the reference that the visible frame's bottom
            // is subtracted from.
            return outMetrics.heightPixels;
        }
    };

    /**
     * 界面跳转后返回
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bm;
        switch (requestCode) {
            case 0://流程编辑界面  添加步骤页面的返回
                // Result 2 from the step screen reloads the details so attachments and charge item
                // match the server again. Result 1 is passed up and this screen closes. Any other
                // result leaves the screen open.
                if (resultCode == 2) {
                    getFlowDetails();
                } else if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
                break;
            // After an add, any result from the step screen closes this screen with result 1,
            // including a cancel, because the flow was already created.
            case 1://新增流程界面  添加步骤页面的返回
                setResult(1);
                finish();
                break;
            case 3://选择照片页面的返回
                // Runs for every album result, including a cancel, and rebuilds the list from
                // Bimp.tempSelectBitmap.
                showFJ();
                break;
            case TAKE_PICTURE://拍照返回
                // A photo is taken only while the selection is below maxSize and the camera
                // returned OK. The compressed bitmap is saved back to the same path and added to
                // the shared selection. Over the limit, the toast appears only for an OK result,
                // and a cancel does nothing.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == Activity.RESULT_OK) {
                    bm = BitmapUtils.getCompressedBitmap(this, mPhotoFilePath);
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");
                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    showFJ();
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        MsgToast.toast(AddFlowActivity.this, "您最多只能添加5个附件", "s");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示附件列表
     */
    private void showFJ() {

        // Local entries are removed and rebuilt from Bimp.tempSelectBitmap on every call. A local
        // image is therefore never listed twice, and remote entries keep their order ahead of the
        // local ones.
        if (mFJList == null) {
            mFJList = new ArrayList<>();
        }

        if (mFJList != null && mFJList.size() > 0) {
            List<FJBean> temp = new ArrayList<>();
            temp.addAll(mFJList);
            // Iterates over a copy because removing from the list being iterated would throw
            // ConcurrentModificationException.
            for (FJBean bean : temp) {
                if (bean.isLocationOrInternet()) {
                    mFJList.remove(bean);
                }
            }
        }
        // Each selected image becomes a local entry named after the part of its path after the
        // last slash. Its type is chosen by suffix in the same way as in the details handler.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageBean bean = Bimp.tempSelectBitmap.get(i);
            FJBean fj = new FJBean();
            fj.setLocationOrInternet(true);
            String path = bean.getPath();
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());//文件名的截取第一种方法
            fj.setFileName(fileName);
            fj.setFileUrl(path);
            String url = fj.getFileUrl();
            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());  //截取文件后缀
            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                fj.setFileType("image/type");
            } else {
                fj.setFileType("file/type");
            }
            mFJList.add(fj);
        }

        // A new adapter is set each time, and ViewUtil resizes the ListView to fit all rows. An
        // empty list hides it.
        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }
    }

    /**
     * 删除附件
     *
     * @param position 删除的列表位置
     */
    public void deleteFj(int position) {
        // position indexes mFJList. For a local entry, the image with the same path is also
        // removed from Bimp.tempSelectBitmap, or the next showFJ would bring it back. If several
        // share the path, the last match is removed.
        List<FJBean> temp = new ArrayList<>();
        temp.addAll(mFJList);
        if (mFJList.get(position).isLocationOrInternet()) {
            String path = mFJList.get(position).getFileUrl();
            ImageBean imageBean = null;
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                if (Bimp.tempSelectBitmap.get(i).getPath().equals(path)) {
                    imageBean = Bimp.tempSelectBitmap.get(i);
                }
            }
            Bimp.tempSelectBitmap.remove(imageBean);
        }
        // remove(int) removes by index from the copy, and the copy then becomes mFJList with a new
        // adapter built on it.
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
        // Recomputes the allowance with the same formula as the album path. For example, deleting
        // one of 3 remote entries with no local ones gives 5 - 2 + 0 = 3.
        int isLocalFileNum = 0;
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
     * 添加流程
     */
    private void addFlow() {
        showPro(this);
        // Each form field except appkey and sign is also put in this map, because SignToken
        // computes the sign from the map with the token prefix. A field added to the form must
        // also go in the map to be covered by the sign.
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("lrry", Global.global_zydm);
        map.put("lrryMc", Global.global_yhmc);
        map.put("bmdm", mBMDM);
        map.put("lcbz", mStep);
        map.put("lcmc", mLcmc);
        map.put("lcms", mLcms);
        map.put("sfxmDm", mSFXMDM);
        map.put("cjrq", mCreateTiem);
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);

        // If encoding fails, the stack trace is printed and the request is still sent with an
        // empty sign.
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("lrry", Global.global_zydm)
                .add("lrryMc", Global.global_yhmc)
                .add("bmdm", mBMDM)
                .add("lcbz", mStep)
                .add("lcmc", mLcmc)
                .add("lcms", mLcms)
                .add("sfxmDm", mSFXMDM)
                .add("cjrq", mCreateTiem)
                .add("fjdz", mAllUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.addFlowUrl)
                .post(body)
                .build();
        // enqueue runs the call on an OkHttp worker thread. The callbacks therefore only set
        // fields and post messages, and views are touched in the handler.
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
                    // Only HTTP 200 is parsed. Any other status closes the response and is
                    // reported like a connection failure (99).
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // Server code 1 is success and 2 an expired login. Anything else is a
                            // failure carrying a message field. A missing field or a body that is
                            // not a JSON object throws, which falls through to code 99.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // lcid is stored before the message is posted, because the handler
                                // reads it to build the bean for AddStepActivity.
                                mLcId = json.get("lcid").getAsString();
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
                        // The body is not read on this path, so the response is closed here to
                        // release the connection. On the 200 path, string() consumes the body.
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 编辑流程
     */
    private void editFlow() {
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        // Needs mFlowDetailsBean from getFlowDetails for id and lcid, which is why saving stays
        // disabled without it. Unlike addFlow, neither bmdm nor lcbz is sent, since the step count
        // cannot change in edit mode. The request is otherwise built and signed the same way.
        map.put("id", mFlowDetailsBean.getId() + "");
        map.put("lcid", mFlowDetailsBean.getLcid());
        map.put("lcmc", mLcmc);
        map.put("lcms", mLcms);
        map.put("sfxmDm", mSFXMDM);
        map.put("cjrq", mCreateTiem);
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("id", mFlowDetailsBean.getId() + "")
                .add("lcid", mFlowDetailsBean.getLcid())
                .add("lcmc", mLcmc)
                .add("lcms", mLcms)
                .add("sfxmDm", mSFXMDM)
                .add("cjrq", mCreateTiem)
                .add("fjdz", mAllUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.editFlowUrl)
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
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            // Success posts the same code as adding, so the handler opens
                            // AddStepActivity with the loaded details and request code 0.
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
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取流程详情
     */
    private void getFlowDetails() {
        // Called from initViews in edit mode and again when the step screen returns result 2. It
        // reads mCheckBean, which is non-null only in edit mode.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("id", mCheckBean.getId() + "");
        map.put("lcid", mCheckBean.getLcid());
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("id", mCheckBean.getId() + "")
                .add("lcid", mCheckBean.getLcid())
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.flowDetailsUrl)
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
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject data = json.getAsJsonObject("data");
                                // Gson maps the data object onto FlowDetailsBean. A missing data
                                // object makes fromJson return null, and the handler's catch then
                                // disables saving.
                                mFlowDetailsBean = new Gson().fromJson(data, FlowDetailsBean.class);
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                // The handler's case for this code only disables saving and does
                                // not read arg1, so the stored message is not shown.
                                msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_DETAILS_LOSE;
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
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取收费项目列表
     */
    private void getSubjectList() {
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("nrssbh", Global.global_nsrsbh);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("nrssbh", Global.global_nsrsbh)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.subjectUrl)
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
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)) {
                                // A new list is built for each response, replacing an older one.
                                // Each item supplies serviceName as the shown name, serviceCode as
                                // the code saved as sfxmDm, and businessType.
                                mSubjectList = new ArrayList<>();
                                JsonArray jsonArray = json.getAsJsonArray("data");
                                // An empty data array still posts success, and the handler then
                                // shows the failure toast because the list is empty.
                                for (JsonElement element : jsonArray) {
                                    JsonObject jsonData = element.getAsJsonObject();
                                    CommonBean bean = new CommonBean();
                                    bean.setName(Util.getNullKeyString(jsonData, "serviceName"));
                                    bean.setBM(Util.getNullKeyString(jsonData, "serviceCode"));
                                    bean.setBusinessType(Util.getNullKeyString(jsonData, "businessType"));
                                    mSubjectList.add(bean);
                                }
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_GET_SUBJECT_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            } else {
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_GET_SUBJECT_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_GET_SUBJECT_LOSE;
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
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 跳转时间选择工具
     */
    private void showDateDialog() {
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        // Opens on the date given by Util.getYear, getMonth and getDay, and hides the dialog's
        // title row. A new dialog replaces mDateDlg on every tap.
        mDateDlg = new NoChangeDateDialog(this, R.style.CustomDialog, setYear, setMonth, setDay);
        mDateDlg.show();
        RelativeLayout rl = mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);
        rl.setVisibility(View.GONE);
        Button btnOk = mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = mDateDlg.findViewById(R.id.date_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // mCreateTiem is cleared first. If the dialog returns no NumberPickerBean, the
                // time counts as unset and saving asks for it, while the label keeps its old text.
                mCreateTiem = "";
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                if (bean != null) {
                    int year = mDateDlg.getYear();
                    int month = mDateDlg.getMonth();
                    int day = mDateDlg.getDate();
                    // Clamps the day to the month's length. For example, month 4 with day 31 gives
                    // 30. Month 2 gives 29 when the year divides by 4 and 28 otherwise.
                    if (month == 4 || month == 6 || month == 9 || month == 11) {
                        if (day > 30) {
                            day = 30;
                        }
                    } else if (month == 2) {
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
                    // Month and day are 1-based, so they index Constant.SJDY and SJDY_DAY at month
                    // - 1 and day - 1. The year-month-day string is shown and later sent as cjrq.
                    String timeStart = year + "-" + Constant.SJDY[month - 1] + "-" + Constant.SJDY_DAY[day - 1];

                    mCreateTiem = timeStart;
                    mtvTime.setText(timeStart);
                }

                if (mDateDlg != null) {
                    mDateDlg.dismiss();
                }
                // The field is nulled after dismissing so that a later tap starts from a fresh
                // dialog.
                mDateDlg = null;
            }
        });
        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mDateDlg != null) {
                    mDateDlg.dismiss();
                }
                mDateDlg = null;
            }
        });
    }

    /**
     * 从本地数据库读取当前用户的部门代码
     */
    private void getDBCompanyInformation() {
        DBManager db = new DBManager(this);
        String findSql;
        // Without the base_user table, mBMDM stays empty and addFlow sends it that way.
        if (db.tableIsExist("base_user")) {
            findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});
            if (cursor.getCount() != 0) {
                // Every matching row for the logged-in account is visited, so with several rows
                // the last bmdm wins. With no rows, the value stays empty.
                while (cursor.moveToNext()) {
                    mBMDM = cursor.getString(cursor.getColumnIndex("bmdm"));
                }
            }
            cursor.close();
        }
        db.dbHelpClose();
    }

    /**
     * 返回监听 -- 物理按键
     *
     * @param keyCode 按键码
     * @param event   响应事件
     * @return 始终返回true
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK finishes the screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same exit steps as the back arrow: result 1 in edit mode and the shared selection
            // cleared.
            if (isEditOrAdd) {
                setResult(1);
            }
            Bimp.tempSelectBitmap.clear();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        // Bimp's list and limit are static and outlive this screen, so they are reset to an empty
        // selection and a cap of 5 for the next screen that picks images.
        Bimp.tempSelectBitmap.clear();
        Bimp.setMaxSize(5);
    }

    @Override
    protected boolean enableSliding() {
        // Clears the selection and sets result 1 in edit mode, as the other exit paths do, and
        // always returns true.
        Bimp.tempSelectBitmap.clear();
        if (isEditOrAdd) {
            setResult(1);
        }
        return true;
    }
}
