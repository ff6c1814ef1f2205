/*
 * Form screen that records one follow-up entry: the user picks a stage on a five-step progress
 * bar, a contact time, free text and up to five attachments, then saves. onCreate picks add mode
 * when only the "bean" extra is present, or edit mode when "bean_follow" is present as well; isAdd
 * then decides whether stage taps act, which toasts appear and which endpoint is called.
 * Attachments are kept in two structures that must stay in step: mFJList, which feeds the list
 * view and holds both server files and local picks, and the shared static Bimp.tempSelectBitmap,
 * which holds only local picks, with Bimp.maxSize as the remaining allowance. Saving with local
 * picks first starts an upload through UpdateOss, and updateSuccess takes the joined URL string
 * and continues. Without local picks, saving calls addIntentionToFollowUp or
 * editIntentionToFollowUp directly, and their OkHttp callbacks report back through mAddCDHandler.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.bean.IntentionToFollowUp;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.dialog.DateTimeDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.IntentionUpDialogPopWindow;
import com.brivibex.caiyunguanjia.popwindow.MiniPopWindow;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;
import com.brivibex.caiyunguanjia.view.CheckPhoto.BitmapUtils;
import com.brivibex.caiyunguanjia.view.CheckPhoto.UpdateOss;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The screen clears the static Bimp selection on a successful save, on the back key, on every
 * enableSliding call and in onDestroy, so picks from one visit do not show up in the next screen
 * that uses Bimp.
 */
public class IntentionToFollowUpDialogActivity extends BaseActivity {

    /**
     * Values for msg.what sent to mAddCDHandler. The handler also receives the bare values 88 and
     * 99, and a LOSE message with arg1 2333 means mErrorMsg holds server text to show.
     */
    private static final int HANDLER_MASSAGE_ADD_LOSE = 0;
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
    /**
     * Request code for the camera intent, matched in onActivityResult. The album uses request code
     * 3, and the runtime permission requests use 1 for the camera and 2 for storage reads.
     */
    private static final int TAKE_PICTURE = 8;

    private LinearLayout mllAll;
    private TextView mrlFinish, mrlSave;
    private DateTimeDialog mDateDlg;

    /**
     * Stage labels, in bar order tvXSJ, tvCBGT, tvCXGJ, tvYXQR, tvQY for codes 000 to 005. Each
     * tvbg view is a highlight that upDateUI shows only behind the current stage.
     */
    private TextView tvQY, tvXSJ, tvCBGT, tvCXGJ, tvYXQR;
    private TextView tvbgQY, tvbgXSJ, tvbgCBGT, tvbgCXGJ, tvbgYXQR;
    private ImageView mivQY;
    private TextView dialog_tv;

    /**
     * Each stage from XSJ to YXQR has an arrowhead, a line and a node image, and upDateUI swaps
     * all three between the ok, ing and no drawables; the QY stage has only its node image mivQY.
     */
    private ImageView mivArrowheadXSJ;//箭头
    private ImageView mivLineXSJ;//线
    private ImageView mivXSJ;

    private ImageView mivArrowheadCBGT;
    private ImageView mivLineCBGT;
    private ImageView mivCBGT;

    private ImageView mivArrowheadCXGJ;
    private ImageView mivLineCXGJ;
    private ImageView mivCXGJ;

    private ImageView mivArrowheadYXQR;
    private ImageView mivLineYXQR;
    private ImageView mivYXQR;

    /**
     * Shows timeChoose; the date dialog's OK button and onCreate are the only places that write
     * it.
     */
    private TextView tvGTTime;
    private ImageView mivTimeClick;
    private ImageView mivFujianClick;
    private EditText mGTed;

    /**
     * Written on the OkHttp callback thread just before the message is sent, and read by
     * mAddCDHandler on the main thread when arg1 is 2333.
     */
    private String mErrorMsg = "";
    /**
     * Required in both modes; the add and edit requests read its getYxkhid, and add mode also
     * reads getId.
     */
    private CommercialManagerBean mCheckBean = null;
    /**
     * Non-null only in edit mode; its content info supplies the record id, time, type and text,
     * and its file list seeds mFJList.
     */
    private IntentionToFollowUp.FollowUpInfoBean mFollowBean;

    /**
     * Filled from the text box, trimmed, when save is tapped, and sent as "content".
     */
    private String putEd = "";
    /**
     * Must be non-empty for save to proceed. It starts as Util.getTime() in add mode, or as the
     * saved time formatted "yyyy-MM-dd HH:mm" in edit mode, and the date dialog overwrites it.
     */
    private String timeChoose;
    /**
     * Stage code sent as "followType". mType is the starting stage that limits which taps are
     * allowed, while mTypeChoose is what the user ends up choosing.
     */
    private String mTypeChoose;
    /**
     * Attachment list sent as "fjdz": comma-joined "url#fileName" pairs, for example
     * "dir/a.jpg#a.jpg,dir/b.pdf#b.pdf". It stays empty when nothing is attached in add mode.
     */
    private String mAllUrl = "";
    private PicPopupWindow mPicWindow;//调用相机的pop
    private IntentionUpDialogPopWindow mPopupWindow;
    /**
     * Null until onCreate in edit mode, showFJ or the album path creates it. Entries with
     * isLocationOrInternet true are local picks mirrored from Bimp.tempSelectBitmap; entries with
     * false are files already on the server.
     */
    private List<FJBean> mFJList = null;
    /**
     * Set just before the camera starts and read back in onActivityResult, where the photo at this
     * path is compressed and saved again.
     */
    private String mPhotoFilePath = "";
    private ListView mlvFJ;
    private TaskFollowItemFJAdapter mAdapter = null;

    private MiniPopWindow miniWindow;

    private String mType;

    /**
     * True for add and false for edit. It decides whether stage taps act, which endpoint is called
     * and which toast wording appears.
     */
    private boolean isAdd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intention_to_follow_up_dialog);

        // Watches layout changes so the content can be lifted above the soft keyboard; onDestroy
        // removes the same listener.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Both extras are read as Serializable. Which of them is non-null selects the mode below;
        // with no "bean" neither branch runs, and the form stays blank.
        mCheckBean = (CommercialManagerBean) getIntent().getSerializableExtra("bean");
        mFollowBean = (IntentionToFollowUp.FollowUpInfoBean) getIntent().getSerializableExtra("bean_follow");

        // initViews must run before onClick and before the mode branches, because both dereference
        // the view fields it fills.
        initViews();
        onClick();

        // Add mode: the starting stage comes from the "followType" extra, the time defaults to
        // now, and the hint view is shown.
        if (mCheckBean != null && mFollowBean == null) {//跟进添加
            isAdd = true;
            dialog_tv.setVisibility(View.VISIBLE);
            // mType must be non-null here and later, because upDateUI and every stage listener
            // switch on it, and a switch on a null String throws NullPointerException.
            mType = getIntent().getStringExtra("followType");
            mTypeChoose = mType;
            timeChoose = Util.getTime();
            tvGTTime.setText(timeChoose);
            upDateUI(mType);

        } else if (mCheckBean != null && mFollowBean != null) {//跟进更新
            // Edit mode: the bar shows the saved record's type and the hint is hidden. mType comes
            // from the bean's getSjzt, but stage taps are ignored in this mode because isAdd is
            // false.
            isAdd = false;
            dialog_tv.setVisibility(View.GONE);
            mType = mCheckBean.getSjzt();
            mTypeChoose = mFollowBean.getFollowUpContentInfo().getFollowType();
            timeChoose = Util.getDateTime((mFollowBean.getFollowUpContentInfo().getFollowTime()), "yyyy-MM-dd HH:mm");
            tvGTTime.setText(timeChoose);
            upDateUI(mTypeChoose);
            mGTed.setText(mFollowBean.getFollowUpContentInfo().getFollowUpContent());
            // Any exception while rebuilding the attachment list, for example a null
            // getFollowUpFiles(), disables the save button for the rest of this visit.
            try {
                mFJList = new ArrayList<>();
                for (int j = 0; j < mFollowBean.getFollowUpFiles().size(); j++) {
                    FJBean fj = new FJBean();
                    fj.setFileName(mFollowBean.getFollowUpFiles().get(j).getFileName());
                    fj.setFileUrl(mFollowBean.getFollowUpFiles().get(j).getFileUrl());
                    String url = fj.getFileUrl();
                    // The suffix is everything after the last dot; for "dir/photo.jpg" it is
                    // "jpg". A URL with no dot gives index -1 + 1 = 0, so the suffix is the whole
                    // URL.
                    String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());

                    // The comparison is case-sensitive, so "A.JPG" gives suffix "JPG" and is typed
                    // "file/type"; the same check is used in showFJ.
                    if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                        fj.setFileType("image/type");
                    } else {
                        fj.setFileType("file/type");
                    }
                    mFJList.add(fj);
                }
                // The adapter is built with delete buttons shown, so existing server files can be
                // removed in edit mode through deleteFj.
                if (mFJList.size() > 0) {
                    mlvFJ.setVisibility(View.VISIBLE);
                    mAdapter = new TaskFollowItemFJAdapter(IntentionToFollowUpDialogActivity.this, mFJList, true);
                    mAdapter.setDeleteShow(true);
                    mlvFJ.setAdapter(mAdapter);
                    ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
                } else {
                    mlvFJ.setVisibility(View.GONE);
                }

                // Bimp.maxSize is how many local picks may still be added. With two server files
                // it is 5 - 2 = 3; with six or more it is clamped at 0 rather than going negative.
                if (mFJList.size() > 5) {
                    Bimp.maxSize = 0;
                } else {
                    Bimp.maxSize = 5 - mFJList.size();
                }
            } catch (Exception e) {
                mrlSave.setEnabled(false);
            }
        }
    }

    /**
     * Binds every view field by id; each cast must match the widget type in
     * activity_intention_to_follow_up_dialog, or the cast fails at start-up.
     */
    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.intention_to_ll_all);
        mrlFinish = (TextView) findViewById(R.id.intention_to_follow_up_dialog_back);
        mrlSave = (TextView) findViewById(R.id.intention_to_follow_up_dialog_tv_save);

        tvQY = (TextView) findViewById(R.id.intention_to_follow_up_qy_tv);
        tvXSJ = (TextView) findViewById(R.id.intention_to_follow_up_xsj_tv);
        tvCBGT = (TextView) findViewById(R.id.intention_to_follow_up_cbgt_tv);
        tvCXGJ = (TextView) findViewById(R.id.intention_to_follow_up_cxgj_tv);
        tvYXQR = (TextView) findViewById(R.id.intention_to_follow_up_yxqr_tv);

        tvbgXSJ = (TextView) findViewById(R.id.intention_to_follow_up_dialog_xsj_bg);
        tvbgCBGT = (TextView) findViewById(R.id.intention_to_follow_up_dialog_cbgt_bg);
        tvbgCXGJ = (TextView) findViewById(R.id.intention_to_follow_up_dialog_cxgj_bg);
        tvbgYXQR = (TextView) findViewById(R.id.intention_to_follow_up_dialog_yxqr_bg);
        tvbgQY = (TextView) findViewById(R.id.intention_to_follow_up_dialog_qy_bg);
        mivQY = (ImageView) findViewById(R.id.intention_to_follow_up_qy);

        dialog_tv = (TextView) findViewById(R.id.dialog_tv);

        mivArrowheadXSJ = (ImageView) findViewById(R.id.intention_to_follow_up_xsj_arrowhead);
        mivLineXSJ = (ImageView) findViewById(R.id.intention_to_follow_up_xsj_line);
        mivXSJ = (ImageView) findViewById(R.id.intention_to_follow_up_xsj);

        mivArrowheadCBGT = (ImageView) findViewById(R.id.intention_to_follow_up_cbgt_arrowhead);
        mivLineCBGT = (ImageView) findViewById(R.id.intention_to_follow_up_cbgt_line);
        mivCBGT = (ImageView) findViewById(R.id.intention_to_follow_up_cbgt);

        mivArrowheadCXGJ = (ImageView) findViewById(R.id.intention_to_follow_up_cxgj_arrowhead);
        mivLineCXGJ = (ImageView) findViewById(R.id.intention_to_follow_up_cxgj_line);
        mivCXGJ = (ImageView) findViewById(R.id.intention_to_follow_up_cxgj);

        mivArrowheadYXQR = (ImageView) findViewById(R.id.intention_to_follow_up_yxqr_arrowhead);
        mivLineYXQR = (ImageView) findViewById(R.id.intention_to_follow_up_yxqr_line);
        mivYXQR = (ImageView) findViewById(R.id.intention_to_follow_up_yxqr);

        tvGTTime = (TextView) findViewById(R.id.intention_to_follow_up_dialog_time);
        mivTimeClick = (ImageView) findViewById(R.id.intention_to_follow_up_dialog_time_click);
        mivFujianClick = (ImageView) findViewById(R.id.intention_to_follow_up_dialog_fujian_click);
        mGTed = (EditText) findViewById(R.id.intention_to_follow_up_dialog_ed);
        mlvFJ = (ListView) findViewById(R.id.intention_to_follow_up_dialog_listview);
    }

    /**
     * Wires every click handler. The stage handlers read mType and write mTypeChoose, the
     * attachment button opens the picture popup, and the save button starts the submit chain.
     */
    private void onClick() {

        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        mrlFinish.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mivTimeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        mivFujianClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null when nothing has focus, and the keyboard is then
                // left alone.
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                //实例化PicPopupWindow
                mPicWindow = new PicPopupWindow(IntentionToFollowUpDialogActivity.this, mllAll, itemsOnClick);
            }
        });

        mrlSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存跟进意向内容
                //验证，沟通时间必填
                //判断编辑还是新增
                putEd = mGTed.getText().toString().trim();
                // Only the time is checked. Empty text and zero attachments are both allowed.
                if (!TextUtils.isEmpty(timeChoose)) {
                    //带图片则先上传OSS
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        UpdateOss update = new UpdateOss(IntentionToFollowUpDialogActivity.this);
                        // The upload folder is the image path constant followed by
                        // Global.global_dljgbm.
                        String servePath = Constant.OOS_INTENTION_TO_FOLLOW_IMAGE_PATH + Global.global_dljgbm;
                        update.initOSS(servePath);
                    } else {//新增不带图片则直接提交
                        // In add mode without local picks, mAllUrl is sent as it stands, which is
                        // the initial empty string unless an earlier updateSuccess call set it.
                        if (isAdd) {
                            addIntentionToFollowUp();
                        } else {//编辑
                            //注意也要判断原来有几张图，即之前有附件又要编辑编辑附件的
                            if (Bimp.tempSelectBitmap.size() == 0 && mFJList != null && mFJList.size() > 0) {
                                mAllUrl = "";
                                for (FJBean bean : mFJList) {
                                    // Only server entries (isLocationOrInternet false) are joined;
                                    // local entries have no server URL yet.
                                    if (!bean.isLocationOrInternet()) {
                                        String url = bean.getFileUrl();
                                        // The file name is the text after the last slash; the
                                        // server display name held in FJBean is not used here.
                                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                                        if (mAllUrl.length() > 0) {
                                            mAllUrl = mAllUrl + "," + url + "#" + fileName;
                                        } else {
                                            mAllUrl = url + "#" + fileName;
                                        }
                                    }
                                }
                            }
                            editIntentionToFollowUp();
                        }
                    }
                } else {
                    MsgToast.toast(IntentionToFollowUpDialogActivity.this, "请选择沟通时间", "s");
                }
            }
        });

        // Stage taps act only in add mode. From the starting stage mType, a tap may keep the same
        // stage or move exactly one step forward. A tap on an earlier stage toasts that an earlier
        // state cannot be chosen, and a jump of two or more steps toasts that intermediate states
        // cannot be skipped. This first stage is allowed only when mType is 000.
        mivXSJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    switch (mType) {
                        case "000":
                            mTypeChoose = "000";
                            upDateUI(mTypeChoose);
                            break;
                        default:
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能选之前的状态", "s");
                            break;
                    }
                }
            }
        });

        // Allowed from 000, which is one step forward, or from 001, which keeps the same stage;
        // any later mType gets the earlier-state toast.
        mivCBGT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    switch (mType) {
                        case "000":
                        case "001":
                        {
                            mTypeChoose = "001";
                            upDateUI(mTypeChoose);
                            break;
                        }
                        default:
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能选之前的状态", "s");
                            break;
                    }
                }
            }
        });

        // From 000 this would skip 001, so it is refused; from 001 or 002 it selects 002.
        mivCXGJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    switch (mType) {
                        case "000":
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能跳过中间状态", "s");
                            break;
                        case "001":
                        case "002":
                        {
                            mTypeChoose = "002";
                            upDateUI(mTypeChoose);
                            break;
                        }
                        default:
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能选之前的状态", "s");
                            break;
                    }
                }
            }
        });

        // From 002 or 003 it selects 003 and opens the popup that chooses between 003 and 004. A
        // new popup is built only when none is showing, so repeated taps do not stack windows.
        mivYXQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    switch (mType) {
                        case "000":
                        case "001":
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能跳过中间状态", "s");
                            break;
                        case "002":
                        case "003":
                        {
                            mTypeChoose = "003";
                            upDateUI(mTypeChoose);
                            //显示pop
                            if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                                // The popup is anchored to tvYXQR and reports back through
                                // popItemsOnClick.
                                mPopupWindow = new IntentionUpDialogPopWindow(IntentionToFollowUpDialogActivity.this, tvYXQR, popItemsOnClick);
                            }
                            break;
                        }
                        default:
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能选之前的状态", "s");
                            break;
                    }
                }
            }
        });

        // The label runs the same rules as its node image, so tapping either view opens the same
        // popup.
        tvYXQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    switch (mType) {
                        case "000":
                        case "001":
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能跳过中间状态", "s");
                            break;
                        case "002":
                        case "003":
                        {
                            mTypeChoose = "003";
                            upDateUI(mTypeChoose);
                            //显示pop
                            if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                                mPopupWindow = new IntentionUpDialogPopWindow(IntentionToFollowUpDialogActivity.this, tvYXQR, popItemsOnClick);
                            }
                            break;
                        }
                        default:
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能选之前的状态", "s");
                            break;
                    }
                }
            }
        });

        // From 003, or again from 005, it selects 005. From 004 or an unknown code it does nothing
        // and shows no toast; from 000 to 002 it toasts about skipping.
        mivQY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    switch (mType) {
                        case "000":
                        case "001":
                        case "002":
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "不能跳过中间状态", "s");
                            break;
                        case "003":
                        case "005":
                        {
                            tvYXQR.setText("意向确认");
                            mTypeChoose = "005";
                            upDateUI(mTypeChoose);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 添加跟进记录
     */
    private void addIntentionToFollowUp() {
        // Shows the progress indicator; mAddCDHandler calls closePro first for every message it
        // receives, so each outcome of the request hides it.
        showPro(this);

        String md5Str = "";
        // The same millisecond string goes into both the signed map and the form, so the two must
        // be built from this one value.
        long time = System.currentTimeMillis();//获取系统时间的毫秒时间戳
        String timeStr = String.valueOf(time);

        // The signed map mirrors the form fields except appkey and sign. Adding a form field
        // without putting it into this map leaves it out of createSign's input.
        Map<String, String> map = new HashMap<>();
        // In add mode "id" is the checked bean's id. The edit request instead sends the follow
        // record's id under the same key.
        map.put("id", mCheckBean.getId() + "");
        map.put("yxid", mCheckBean.getYxkhid());
        map.put("dljgBm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("content", putEd);
        map.put("dlzydm", Global.global_zydm);
        map.put("dlzymc", Global.global_yhmc);
        map.put("lrrq", timeChoose);
        map.put("followType", mTypeChoose);
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);
        Log.e("lala", map.toString());

        try {
            // The token is passed to createSign as a prefix and is not sent as a form field.
            String tokenStr = "token=" + Global.global_token + "&";
            // On UnsupportedEncodingException md5Str stays empty, and the request is still sent
            // with an empty sign.
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("id", mCheckBean.getId() + "")
                .add("yxid", mCheckBean.getYxkhid())
                .add("dljgBm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("content", putEd)
                .add("dlzydm", Global.global_zydm)
                .add("dlzymc", Global.global_yhmc)
                .add("lrrq", timeChoose)
                .add("followType", mTypeChoose)
                .add("fjdz", mAllUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.addFollowInfoUrl)
                .post(body)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so they only post messages and
        // leave all view work to mAddCDHandler on the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Connection failures and timeouts map to 99, which shows the generic network
                // error string.
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                try {
                    // Response mapping: HTTP 200 with code "1" gives success, code "2" gives 88
                    // (login again), any other code gives LOSE with the server message, a null
                    // parse gives plain LOSE, and a non-200 status gives 99.
                    if (response.code() == 200) {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            // A body without "code", or without "message" on the error branch,
                            // throws inside the try and ends as a plain LOSE with the generic
                            // failure toast.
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
                                // mErrorMsg is set before sendMessage, so the handler reads the
                                // new text when it runs the message.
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
                        // The response is closed only on the non-200 branch; on 200,
                        // body().string() reads the body to its end.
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
     * 编辑跟进记录
     */
    private void editIntentionToFollowUp() {
        // Same signing, form and response mapping as addIntentionToFollowUp, but it posts to
        // updateFollowInfoUrl, and "id" is the follow record's id.
        showPro(this);

        String md5Str = "";
        long time = System.currentTimeMillis();//获取系统时间的毫秒时间戳
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("yxid", mCheckBean.getYxkhid());
        // getId is taken from the follow content info; mCheckBean supplies only "yxid" in this
        // request.
        map.put("id", mFollowBean.getFollowUpContentInfo().getId() + "");
        map.put("dljgBm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("content", putEd);
        map.put("dlzydm", Global.global_zydm);
        map.put("dlzymc", Global.global_yhmc);
        map.put("lrrq", timeChoose);
        map.put("followType", mTypeChoose);
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("yxid", mCheckBean.getYxkhid())
                .add("id", mFollowBean.getFollowUpContentInfo().getId() + "")
                .add("dljgBm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("content", putEd)
                .add("dlzydm", Global.global_zydm)
                .add("dlzymc", Global.global_yhmc)
                .add("lrrq", timeChoose)
                .add("followType", mTypeChoose)
                .add("fjdz", mAllUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.updateFollowInfoUrl)
                .post(body)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                try {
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
     * Created during field initialisation on the main thread with the no-argument constructor, so
     * it runs on the main looper; this is what lets the OkHttp callbacks hand results to the UI.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_ADD_LOSE:
                    // arg1 2333 is set only on the branch that stores the server's message; every
                    // other LOSE shows a fixed add or edit failure text.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(IntentionToFollowUpDialogActivity.this, mErrorMsg, "s");
                    } else {
                        if (isAdd) {
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "添加跟进失败，请重试!", "s");
                        } else {
                            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "编辑跟进失败，请重试!", "s");
                        }
                    }
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    if (isAdd) {
                        MsgToast.toast(IntentionToFollowUpDialogActivity.this, "添加跟进成功", "s");
                    } else {
                        MsgToast.toast(IntentionToFollowUpDialogActivity.this, "编辑跟进成功", "s");
                    }
                    //清除内存缓存
                    Bimp.tempSelectBitmap.clear();
                    // Result code 0 is the value of RESULT_CANCELED; the result carries an empty
                    // Intent.
                    setResult(0, new Intent());
                    finish();
                    break;
                case 88://登录超时，重新登录
                    MsgToast.toast(IntentionToFollowUpDialogActivity.this, "登录超时，请重新登录", "s");
                    // The login screen is started with "mark" 1, and this screen is not finished,
                    // so it stays under the login screen.
                    Intent intent = new Intent(IntentionToFollowUpDialogActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99://网络或服务器错误
                    MsgToast.toast(IntentionToFollowUpDialogActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };

    //随着选择改变UI
    private void upDateUI(String mType) {
        switch (mType) {
            case "000":
                tvbgXSJ.setVisibility(View.VISIBLE);
                tvbgCBGT.setVisibility(View.INVISIBLE);
                tvbgCXGJ.setVisibility(View.INVISIBLE);
                tvbgYXQR.setVisibility(View.INVISIBLE);
                tvbgQY.setVisibility(View.INVISIBLE);

                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvCXGJ.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvYXQR.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ing);

                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_no);

                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no);

                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_no);

                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                // Resets the label to its plain text, undoing a loss label left by the popup.
                tvYXQR.setText("意向确认>");
                break;
            case "001":
                tvbgXSJ.setVisibility(View.INVISIBLE);
                tvbgCBGT.setVisibility(View.VISIBLE);
                tvbgCXGJ.setVisibility(View.INVISIBLE);
                tvbgYXQR.setVisibility(View.INVISIBLE);
                tvbgQY.setVisibility(View.INVISIBLE);

                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvYXQR.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ing);

                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_no);

                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_no);

                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                tvYXQR.setText("意向确认>");
                break;
            case "002":
                tvbgXSJ.setVisibility(View.INVISIBLE);
                tvbgCBGT.setVisibility(View.INVISIBLE);
                tvbgCXGJ.setVisibility(View.VISIBLE);
                tvbgYXQR.setVisibility(View.INVISIBLE);
                tvbgQY.setVisibility(View.INVISIBLE);

                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.text_gray_3));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ing);

                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_no_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_no);

                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                tvYXQR.setText("意向确认>");
                break;
            // Unlike the other cases, 003 leaves tvYXQR's text untouched, so the label chosen in
            // the popup stays visible.
            case "003":
                tvbgXSJ.setVisibility(View.INVISIBLE);
                tvbgCBGT.setVisibility(View.INVISIBLE);
                tvbgCXGJ.setVisibility(View.INVISIBLE);
                tvbgYXQR.setVisibility(View.VISIBLE);
                tvbgQY.setVisibility(View.INVISIBLE);

                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.black));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing);

                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);
                break;
            // 004 draws the bar exactly like 003 and differs only in the label text, which is the
            // same loss text popItemsOnClick sets.
            case "004":
                tvbgXSJ.setVisibility(View.INVISIBLE);
                tvbgCBGT.setVisibility(View.INVISIBLE);
                tvbgCXGJ.setVisibility(View.INVISIBLE);
                tvbgYXQR.setVisibility(View.VISIBLE);
                tvbgQY.setVisibility(View.INVISIBLE);

                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.black));
                tvQY.setTextColor(getResources().getColor(R.color.text_gray_3));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_ing);

                mivQY.setImageResource(R.mipmap.intention_to_follow_up_no);

                tvYXQR.setText("确认流失>");
                break;
            // Final stage: every earlier stage shows ok and only mivQY shows ing.
            case "005":
                tvbgXSJ.setVisibility(View.INVISIBLE);
                tvbgCBGT.setVisibility(View.INVISIBLE);
                tvbgCXGJ.setVisibility(View.INVISIBLE);
                tvbgYXQR.setVisibility(View.INVISIBLE);
                tvbgQY.setVisibility(View.VISIBLE);

                tvXSJ.setTextColor(getResources().getColor(R.color.black));
                tvCBGT.setTextColor(getResources().getColor(R.color.black));
                tvCXGJ.setTextColor(getResources().getColor(R.color.black));
                tvYXQR.setTextColor(getResources().getColor(R.color.black));
                tvQY.setTextColor(getResources().getColor(R.color.black));

                mivArrowheadXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivXSJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCBGT.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivCXGJ.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivArrowheadYXQR.setImageResource(R.mipmap.intention_to_follow_up_ok_arrowhead);
                mivLineYXQR.setImageResource(R.mipmap.intention_to_follow_up_ok_line);
                mivYXQR.setImageResource(R.mipmap.intention_to_follow_up_ok);

                mivQY.setImageResource(R.mipmap.intention_to_follow_up_ing);
                tvYXQR.setText("意向确认>");
                break;
        }
    }

    //时间选择弹出框
    private void showDateDialog() {
        int setYear = Util.getYear();
        int setMonth = Util.getMonth();
        int setDay = Util.getDay();
        //时间和小时选择
        int setHour = Util.getHour();
        int setMin = Util.getMin();

        mDateDlg = new DateTimeDialog(this, R.style.CustomDialog, setYear, setMonth, setDay, setHour, setMin);

        mDateDlg.show();
        // Views are looked up after show(); a Dialog runs its onCreate on first show, so views it
        // sets up there exist only from this point.
        RelativeLayout dialog_xftj_date_rl_title = (RelativeLayout) mDateDlg.findViewById(R.id.dialog_xftj_date_rl_title);//上面的标题栏，我们不需要就gone掉
        dialog_xftj_date_rl_title.setVisibility(View.GONE);
        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);
        btnOk.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // With a null picker bean the time is left unchanged, and the dialog still closes
                // below.
                NumberPickerBean bean = mDateDlg.getNumberPickerBean();
                if (bean != null) {
                    int year = mDateDlg.getYear();
                    int month = mDateDlg.getMonth();
                    int day = mDateDlg.getDate();
                    int hour = mDateDlg.getHour();
                    int min = mDateDlg.getMin();

                    // Clamps the day to the month's length: month 4 with day 31 becomes 30, and
                    // month 2 with day 30 becomes 29 when the year is divisible by 4, otherwise
                    // 28.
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
                            break;
                    }

                    // Table lookups: SJDY and SJDY_DAY are indexed from 1 (month - 1, day - 1),
                    // while SJDY_Hour and SJDY_Min are indexed from 0, so the dialog's month and
                    // day must start at 1.
                    String timeStart = year + "-" + Constant.SJDY[month - 1];
                    timeChoose = timeStart + "-" + Constant.SJDY_DAY[day - 1] + " " + Constant.SJDY_Hour[hour] + ":" + Constant.SJDY_Min[min];

                    tvGTTime.setText(timeChoose);
                }
                if (mDateDlg != null && mDateDlg.isShowing()) {
                    mDateDlg.dismiss();
                }

                // The field is nulled after every close, and each call builds a fresh dialog.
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

    //调用相机
    private void goCamera() {
        // Request code 1 here must match case 1 in onRequestPermissionsResult.
        int isHave = ContextCompat.checkSelfPermission(IntentionToFollowUpDialogActivity.this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) {
            // The path is stored in mPhotoFilePath so onActivityResult can find the photo once the
            // camera returns.
            String fileName = FileUtil.getFileName("jpg");//获取文件名
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
            File file = new File(mPhotoFilePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 通过ContentResolver插入得到图片的Uri，并通过putExtra(MediaStore.EXTRA_OUTPUT,uri)
            // 指定图片保存路径为该Uri。
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

            // Registers a MediaStore row whose DATA column is the target path and passes that Uri
            // as the camera output, so the camera writes to the file onActivityResult reads.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            // Shows a toast asking for the camera permission and requests it with code 1; the
            // capture then starts from onRequestPermissionsResult.
            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "请开启相机权限", "s");
            ActivityCompat.requestPermissions(IntentionToFollowUpDialogActivity.this, new String[]{Manifest.permission
                    .CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request can deliver empty results; they are ignored, and nothing starts.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Repeats goCamera's granted branch, so a change to the capture setup has to be
                // made in both places.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String fileName = FileUtil.getFileName("jpg");//获取文件名
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    File file = new File(mPhotoFilePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 通过ContentResolver插入得到图片的Uri，并通过putExtra(MediaStore.EXTRA_OUTPUT,uri)
                    // 指定图片保存路径为该Uri。
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    // On denial the app's settings page opens, this screen finishes, and
                    // System.exit(0) ends the whole process.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                    finish();
                    System.exit(0);
                }
                break;
            case 2:
                // Repeats the granted album branch of itemsOnClick, including the recount of
                // Bimp.maxSize.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
                        // Local entries are counted back in because they already sit in
                        // Bimp.tempSelectBitmap, so the cap works out to 5 minus the server files.
                        // With two server and one local entry: 5 - 3 + 1 = 3.
                        Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                    }

                    Intent intent = new Intent(IntentionToFollowUpDialogActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 3);
                } else {//授权失败
                    MsgToast.toast(IntentionToFollowUpDialogActivity.this, "请开启读取权限", "s");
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

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handles the two popup buttons: the camera button goes through goCamera, and the
            // album button checks the storage permission before opening the album with request
            // code 3.
            switch (v.getId()) {
                case R.id.btn_photograph:
                    goCamera();
                    break;
                case R.id.btn_user_album:
                    int isHave = ContextCompat.checkSelfPermission(IntentionToFollowUpDialogActivity.this, Manifest
                            .permission.READ_EXTERNAL_STORAGE);
                    if (isHave == PackageManager.PERMISSION_GRANTED) {//已授权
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

                        Intent intent = new Intent(IntentionToFollowUpDialogActivity.this, AlbumActivity.class);
                        startActivityForResult(intent, 3);
                    } else {
                        MsgToast.toast(IntentionToFollowUpDialogActivity.this, "请开启读取权限", "s");
                        // Shows a toast and requests the storage permission with code 2; the album
                        // then opens from onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(IntentionToFollowUpDialogActivity.this, new String[]{Manifest
                                .permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    break;
                default:
                    break;
            }
            //销毁弹出框
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }
        }
    };

    /**
     * Lifts the content above the soft keyboard by giving the content root a bottom margin equal
     * to the height the window loses.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first callback only caches the content root; margins are adjusted from the
            // second callback onward.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();// 屏幕的高度
                // 屏幕底部被遮挡的高度
                int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }

                // The new margin is written only for RelativeLayout and LinearLayout params;
                // requestLayout below runs in either case.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }
        }

        // Uses the default display's full pixel height, which is compared with the visible frame's
        // bottom edge.
        private int getScreenHeight() {
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 (album) rebuilds the list from Bimp.tempSelectBitmap whatever the result code,
        // so a cancelled album visit still refreshes it.
        switch (requestCode) {
            case 3:
                showFJ();
                break;
            case TAKE_PICTURE://相机拍照
                // A photo is kept only while
                // Bimp.tempSelectBitmap is below the current cap. A cancelled capture falls
                // through silently, and only an accepted capture over the cap shows the limit
                // toast.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == RESULT_OK) {
                    // The captured file is compressed and written back to the same path, and that
                    // bitmap becomes the Bimp entry.
                    Bitmap bm = BitmapUtils.getCompressedBitmap(IntentionToFollowUpDialogActivity.this, mPhotoFilePath);
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");

                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    showFJ();
                } else {
                    if (resultCode == RESULT_OK) {
                        MsgToast.toast(IntentionToFollowUpDialogActivity.this, "您最多只能添加" + "5" + "个附件", "s");
                    }
                }
                break;
        }
    }

    //显示选择图片
    private void showFJ() {
        // Rebuilds mFJList: server entries stay in place, every local entry is dropped, and one
        // entry per Bimp item is appended in Bimp order, so local entries always come after server
        // ones.
        if (mFJList == null) {
            mFJList = new ArrayList<>();
        }

        if (mFJList != null && mFJList.size() > 0) {
            // Iterates a copy while removing from mFJList, which avoids
            // ConcurrentModificationException from the for-each loop.
            List<FJBean> temp = new ArrayList<>();
            temp.addAll(mFJList);
            for (FJBean bean : temp) {
                if (bean.isLocationOrInternet()) {//本地附件先移除
                    mFJList.remove(bean);
                }
            }
        }

        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageBean bean = Bimp.tempSelectBitmap.get(i);

            FJBean fj = new FJBean();
            // Local picks are marked true, which the save path, deleteFj and the maxSize counts
            // use to tell them from server files.
            fj.setLocationOrInternet(true);
            String path = bean.getPath();

            // The file name is the text after the last slash, so "dir/photo.jpg" gives
            // "photo.jpg", and its suffix "jpg" types it as an image.
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            fj.setFileName(fileName);
            fj.setFileUrl(path);
            String url = fj.getFileUrl();
            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                fj.setFileType("image/type");
            } else {
                fj.setFileType("file/type");
            }
            mFJList.add(fj);
        }

        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh over the current mFJList, with delete
            // buttons shown.
            mAdapter = new TaskFollowItemFJAdapter(IntentionToFollowUpDialogActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }

        // A MiniPopWindow is built against the save button and dismissed at once, and only when
        // none is currently showing.
        if ((miniWindow == null || !miniWindow.isShowing())) {
            miniWindow = new MiniPopWindow(IntentionToFollowUpDialogActivity.this, mrlSave, null);
            miniWindow.dismiss();
        }
    }

    /**
     * 删除暂存中方法
     */
    public void deleteFj(int position) {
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

        // The removal is made on a copy, which then replaces mFJList; the new adapter below is
        // bound to that new list.
        temp.remove(position);
        mFJList = temp;

        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(IntentionToFollowUpDialogActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }

        if ((miniWindow == null || !miniWindow.isShowing())) {
            miniWindow = new MiniPopWindow(IntentionToFollowUpDialogActivity.this, mrlSave, null);
            miniWindow.dismiss();
        }

        // The cap is recounted after the removal. Four entries left with two local: 5 - 4 + 2 = 3
        // more picks allowed.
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
     * 点击保存上传拼接完附件外部外网连接请求服务器
     */
    public void updateSuccess(String allUrl) {
        if (allUrl == null || allUrl.length() == 0) {
            MsgToast.toast(IntentionToFollowUpDialogActivity.this, "上传附件失败，请重新操作", "s");
        } else {
            mAllUrl = allUrl;
            if (isAdd) {
                addIntentionToFollowUp();
            } else {
                //注意也要判断原来有几张图，即之前有附件又要编辑编辑附件的
                for (FJBean bean : mFJList) {
                    if (!bean.isLocationOrInternet()) {
                        String url = bean.getFileUrl();
                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

                        if (mAllUrl.length() > 0) {
                            mAllUrl = mAllUrl + "," + url + "#" + fileName;
                        } else {
                            mAllUrl = url + "#" + fileName;
                        }
                    }
                }
                editIntentionToFollowUp();
            }
        }
    }

    /**
     * Sleeps two seconds off the main thread and returns null; an interrupt just ends the sleep
     * early, and onPostExecute adds nothing to the default.
     */
    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {
        @Override
        protected LinearLayout doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        Bimp.tempSelectBitmap.clear();
        Bimp.setMaxSize(5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the picked photos before closing. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回按钮
            Bimp.tempSelectBitmap.clear();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSliding() {
        Bimp.tempSelectBitmap.clear();
        return true;
    }

    /**
     * Sets the stage code from the popup without calling upDateUI, because 003 and 004 draw the
     * bar alike and differ only in the label set here. mPopupWindow is assigned as soon as it is
     * constructed, before any tap on it can arrive.
     */
    private View.OnClickListener popItemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.intention_to_follow_up_qryx_tv:
                    mTypeChoose = "003";
                    mPopupWindow.dismiss();
                    tvYXQR.setText("确认意向>");
                    break;
                case R.id.intention_to_follow_up_qrls_tv:
                    mTypeChoose = "004";
                    mPopupWindow.dismiss();
                    tvYXQR.setText("确认流失>");
                    break;
                default:
                    break;
            }
        }
    };
}
