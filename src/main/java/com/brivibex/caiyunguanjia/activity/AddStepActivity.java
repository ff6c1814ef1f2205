/*
 * Lets the user fill in a flow's steps one at a time, starting at step 1. Each step is prefilled
 * from the FlowDetailsBean passed in the intent when that step already exists, and otherwise
 * starts blank. Saving checks the inputs, then either uploads newly picked local images through
 * UpdateOss or sends the request at once. updateSuccess takes the uploaded URL string and then
 * sends a signed form to the add or update endpoint. The OkHttp callbacks only post messages to
 * mAddCDHandler, which on success advances mNowStep and reloads the form, finishing with result 1
 * after the last step. The static Bimp.tempSelectBitmap list and Bimp.maxSize carry the pending
 * local images and the remaining pick count between this screen, the album and the camera.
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
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.db.DBManager;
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

public class AddStepActivity extends BaseActivity {

    private RelativeLayout mrlBack; // 返回
    private LinearLayout mllAll;    // 最外侧布局
    private TextView mtvFJ;         // 添加附件
    private TextView mtvTitle;      // 标题
    private TextView mtvSave;       // 保存
    private TextView mtvYXHJ;      // 与下环节
    private ImageView mimgLine1;     // 输入框1划线
    private ImageView mimgLine2;     // 输入框3划线
    private ListView mlvFJ;         // 附件展示

    private PicPopupWindow mPicWindow;     // 照相的PopupWindow
    private CommonPopwindow mSFLXPopwindow;  // 与下环节选择
    private EditText metStepName;    // 步骤名称
    private EditText metStepBZSX;    // 步骤备注说明

    /**
     * Display name and code of the next-link choice are kept as a pair: "0" is shown as 串行, and
     * any other code, including "1", is shown as 并行.
     */
    private String mYXHJMC = "";   // 与下环节名称
    private String mYXHJDM = "";   // 与下环节编码
    private String mStepName = "";  // 步骤名称
    private String mStepBZXX = "";  // 备注信息
    private String mBMDM = "";      // 部门编码
    /**
     * Comma-separated "url#fileName" entries sent as fjdz, for example
     * "p/a.pdf#a.pdf,p/b.jpg#b.jpg". It is rebuilt before each edit save and reset to empty when a
     * new blank step is loaded.
     */
    private String mAllUrl = "";    // 所有附件的网络路径
    /**
     * Set just before the camera is launched and read back when its result arrives, so it must not
     * change between goCamera and onActivityResult.
     */
    private String mPhotoFilePath = "";

    /**
     * Written on the OkHttp callback thread before the message is sent, and read by the handler
     * only when arg1 is 2333.
     */
    private String mErrorMsg = "";
    /**
     * One-based step number: it is sent as dqbz, and mNowStep - 1 indexes the bean's step list.
     */
    private int mNowStep = 1; // 当前编辑步骤的步骤标志

    /**
     * True when the current step already exists in the bean's step list, which selects editStep
     * and the update endpoint; false selects addStep.
     */
    private boolean isEditOrAdd = false;
    /**
     * Read from the "bean" extra in onCreate. initViews calls its getters directly, so the extra
     * must be present.
     */
    private FlowDetailsBean mCheckBean = null;
    /**
     * Mixes server attachments, whose isLocationOrInternet flag is never set here, with local
     * picks, which showFJ marks true. Most rules below tell the two kinds apart by that flag.
     */
    private List<FJBean> mFJList = null;     // 附件
    private TaskFollowItemFJAdapter mAdapter = null;

    /**
     * Request code for the camera intent. The album uses 3, and permission requests use 1 for the
     * camera and 2 for storage.
     */
    private static final int TAKE_PICTURE = 8;
    /**
     * Handler message codes. The network callbacks also send 99 for HTTP or parsing errors and 88
     * when the server asks for a new login.
     */
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_ADD_LOSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mCheckBean is read before initViews, which dereferences it, and mBMDM is loaded before
        // any request can be built. Listeners are wired last because they attach to views that
        // initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_step);

        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        // Registers the keyboard-margin listener defined at the bottom of the class; onDestroy
        // removes it again.
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);

        mCheckBean = (FlowDetailsBean) getIntent().getSerializableExtra("bean");
        mFJList = new ArrayList<>();

        getDBCompanyInformation();
        initViews();
        onClick();
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.add_step_ll_all);
        metStepName = (EditText) findViewById(R.id.add_step_et_name);
        metStepBZSX = (EditText) findViewById(R.id.add_step_et_bzsx);
        mtvTitle = (TextView) findViewById(R.id.add_step_tv_title);
        mtvFJ = (TextView) findViewById(R.id.add_step_tv_fj);
        mtvYXHJ = (TextView) findViewById(R.id.add_step_tv_huanjie);
        mtvSave = (TextView) findViewById(R.id.add_step_tv_save);
        mimgLine1 = (ImageView) findViewById(R.id.add_step_img_line_1);
        mimgLine2 = (ImageView) findViewById(R.id.add_step_img_line_3);
        mlvFJ = (ListView) findViewById(R.id.add_step_fj_listview);

        ViewUtil.setEditListener(metStepName, mimgLine1);
        ViewUtil.setEditListener(metStepBZSX, mimgLine2);

        String title = "";
        // Chooses edit mode when the saved step list holds at least mNowStep entries. For example,
        // with 3 saved steps and mNowStep 1 the title becomes 编辑步骤1 and step index 0 fills the
        // form; a null or shorter list gives 添加步骤1.
        if (mCheckBean.getListLcglbzxx() != null && mCheckBean.getListLcglbzxx().size() >= mNowStep) { // 编辑
            title = "编辑步骤" + mNowStep;
            mStepName = mCheckBean.getListLcglbzxx().get(mNowStep -1).getBzmc();
            mStepBZXX = mCheckBean.getListLcglbzxx().get(mNowStep -1).getBzxx();
            mYXHJDM = mCheckBean.getListLcglbzxx().get(mNowStep -1).getCxbxbz();
            mYXHJMC = mYXHJDM.equals("0") ? "串行" : "并行";
            metStepName.setText(mStepName);
            metStepBZSX.setText(mStepBZXX);
            mtvYXHJ.setText(mYXHJMC);

            isEditOrAdd = true;
            // Converts each saved attachment of this step into an FJBean holding its name and
            // stored path. These entries count as server entries because the local flag is not
            // set.
            for (int i = 0; i < mCheckBean.getListLcglbzxx().get(mNowStep -1).getListLcglbzfj().size(); i++) {
                FlowDetailsBean.ListLcglbzxxBean.ListLcglbzfjBean fjBean = mCheckBean.getListLcglbzxx().get(mNowStep -1).getListLcglbzfj().get(i);
                FJBean fj = new FJBean();
                fj.setFileName(fjBean.getFjmc());
                fj.setFileUrl(fjBean.getFjcclj());

                String url = fj.getFileUrl();
                // Takes the text after the last dot, so "x/a.jpg" gives "jpg". The comparison is
                // case-sensitive, so "a.JPG" is typed as a file. A URL with no dot yields the
                // whole string, which also falls through to file.
                String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
                if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {  // 图片
                    fj.setFileType("image/type");
                } else {
                    fj.setFileType("file/type");        // 文件
                }

                mFJList.add(fj);
            }

            // The list is shown only when it has rows. Its height is recomputed after the adapter
            // is set, so that every row is laid out inside the scrolling form.
            if (mFJList.size() > 0) {
                mlvFJ.setVisibility(View.VISIBLE);
                mAdapter = new TaskFollowItemFJAdapter(this, mFJList, true);
                mAdapter.setDeleteShow(true);
                mlvFJ.setAdapter(mAdapter);
                ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
            } else {
                mlvFJ.setVisibility(View.GONE);
            }

            // Remaining picks out of five: with 2 saved attachments Bimp.maxSize becomes 3. More
            // than five is clamped to 0 rather than going negative.
            if (mFJList.size() > 5) {
                Bimp.maxSize = 0;
            } else {
                Bimp.maxSize = 5 - mFJList.size();
            }
        } else {
            title = "添加步骤" + mNowStep;
            isEditOrAdd = false;
            // A new step has no attachments, so all five slots are free.
            Bimp.maxSize = 5;
        }

        mtvTitle.setText(title);
    }

    private void onClick() {
        // 返回按钮
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Empties the shared pending-image list so a later screen does not inherit these
                // picks. Result 2 is set only in edit mode; in add mode the activity finishes with
                // the platform default result.
                Bimp.tempSelectBitmap.clear();
                if (isEditOrAdd) {
                    setResult(2);   // 编辑时返回结果码2
                }
                finish();
            }
        });

        // 点击屏幕，隐藏键盘
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Tapping the background hides the keyboard, but only when some view holds focus,
                // since the window token comes from that view.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        // 与下环节
        mtvYXHJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The two options are rebuilt on every click and use the same name/code pairs that
                // initViews maps from saved steps.
                List<CommonBean> commonList = new ArrayList<>();
                CommonBean beanCX = new CommonBean();   // 串行
                beanCX.setName("串行");
                beanCX.setBM("0");

                CommonBean beanBX = new CommonBean();   // 并行
                beanBX.setName("并行");
                beanBX.setBM("1");

                commonList.add(beanCX);
                commonList.add(beanBX);
                // A new CommonPopwindow is built only when none is already showing, so a second
                // tap while it is open does nothing.
                if (mSFLXPopwindow == null || !mSFLXPopwindow.isShowing()) {
                    mSFLXPopwindow = new CommonPopwindow(AddStepActivity.this, mtvYXHJ, listItemOnclick, commonList);
                }
            }
        });

        // 保存按钮
        mtvSave.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Both inputs are trimmed, so a name made only of spaces counts as empty and is
                // rejected.
                mStepName = metStepName.getText().toString().trim();
                mStepBZXX = metStepBZSX.getText().toString().trim();
                if (TextUtils.isEmpty(mStepName)) {
                    MsgToast.toast(AddStepActivity.this, "请输入步骤名称", "s");
                } else if (mYXHJDM.length() == 0 && mYXHJMC.length() == 0) {
                    MsgToast.toast(AddStepActivity.this, "请选择与下环节", "s");
                } else {
                    // With pending local images, nothing is posted yet. The upload is started
                    // under Constant.OOS_FLOW_IMAGE_PATH followed by Global.global_dljgbm, and the
                    // request is sent later from updateSuccess.
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        UpdateOss update = new UpdateOss(AddStepActivity.this);
                        String servePath = Constant.OOS_FLOW_IMAGE_PATH + Global.global_dljgbm;
                        update.initOSS(servePath);
                    } else { // 无新增本地附件

                        // Without new local images, edit mode rebuilds fjdz from the server
                        // entries still in mFJList, so attachments deleted in the list drop out of
                        // the saved step. Add mode sends mAllUrl unchanged.
                        if (isEditOrAdd) {
                            if (Bimp.tempSelectBitmap.size() == 0) {  // 没有添加图片
                                if (mFJList != null) {
                                    // Cleared first so that pressing save twice does not append
                                    // the same entries again.
                                    mAllUrl = "";
                                    for (FJBean bean : mFJList) {
                                        if (!bean.isLocationOrInternet()) {
                                            String url = bean.getFileUrl();
                                            // The file name is the text after the last slash, so
                                            // "p/q/b.jpg" becomes the entry "p/q/b.jpg#b.jpg".
                                            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                            if (mAllUrl.length() > 0) {
                                                mAllUrl = mAllUrl + "," + url + "#" + fileName;
                                            } else {
                                                mAllUrl = url + "#" + fileName;
                                            }
                                        }
                                    }
                                }
                            }

                            editStep();
                        } else {
                            addStep();
                        }
                    }
                }
            }
        });

        // 添加附件
        mtvFJ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Blocks the picker once the list holds six or more entries. Otherwise it opens
                // the camera/album popup anchored to the root layout, with itemsOnClick handling
                // its buttons.
                if (mFJList != null && mFJList.size() >= 6) {
                    MsgToast.toast(AddStepActivity.this, "您最大只能上传五个附件", "s");
                } else {
                    mPicWindow = new PicPopupWindow(AddStepActivity.this, mllAll, itemsOnClick);
                }
            }
        });
    }

    /* 添加步骤*/
    private void addStep() {
        // The progress dialog opened here is closed by mAddCDHandler for every outcome, because
        // each callback path sends exactly one message.
        showPro(this);
        String str_sign = "";

        // 参数签名
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // The signed map holds every form field except appkey and sign, with the same timestamp
        // string. Keep it in step with the form body below whenever a field is added or changed.
        Map<String, String> map = new HashMap();
        map.put("lcid", mCheckBean.getLcid());            // 流程id
        map.put("bzmc", mStepName);                       // 步骤名称
        map.put("bzxx", mStepBZXX);                       // 步骤信息
        map.put("cxbxbz", mYXHJDM);                       // 同下环节
        map.put("dqbz", mNowStep + "");                   // 当前步骤
        map.put("zydm", Global.global_zydm);              // 资源代码
        map.put("zyuuid", Global.global_zyuuid);          // 资源UUID
        map.put("bmdm", mBMDM);                           // 部门编码
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);                    // 时间戳

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            // If encoding fails, str_sign stays empty and the request is still sent with an empty
            // sign.
            str_sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("lcid", mCheckBean.getLcid())            // 流程id
                .add("bzmc", mStepName)                       // 步骤名称
                .add("bzxx", mStepBZXX)                       // 步骤信息
                .add("cxbxbz", mYXHJDM)                       // 同下环节
                .add("dqbz", mNowStep + "")                   // 当前步骤
                .add("zydm", Global.global_zydm)              // 资源代码
                .add("zyuuid", Global.global_zyuuid)          // 资源UUID
                .add("bmdm", mBMDM)                           // 部门编码
                .add("fjdz", mAllUrl)
                .add("appkey", Global.global_appkey)          // 固定参数
                .add("timestamp", timeStr)                    // 时间戳
                .add("sign", str_sign)                        // 签名
                .build();

        Request request = new Request.Builder().url(Constant.addStepUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so they only post messages.
        // mAddCDHandler does all UI work.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 closes the response and reports a connection error
                    // (99) without reading the body.
                    if (response.code() != 200) {//HTTP异常
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        String result = null;
                        // An unparseable body sends a failure without arg1, so the handler shows
                        // the generic add/edit failure text rather than a server message.
                        JsonObject jsonObject = Util.getGsonObject(response.body().string());
                        if (jsonObject != null) {
                            result = jsonObject.get("code").getAsString();
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                            return;
                        }
                        // Code "1" means success and "2" means a new login is needed. Any other
                        // code stores the server's message and tags the failure with arg1 2333, so
                        // the handler shows that text.
                        if ("1".equals(result)) {//正确返回数据
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                            mAddCDHandler.sendMessage(msg);
                        } else if ("2".equals(result)) {//重新登录
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = 88;
                            mAddCDHandler.sendMessage(msg);
                        } else {
                            mErrorMsg = jsonObject.get("message").getAsString();
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e0) {//HTTP异常
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /* 编辑步骤*/
    private void editStep() {
        // Same flow as addStep, but it posts to the update endpoint and identifies the record by
        // the lcid and bzid of the step at mNowStep - 1, not by the flow's own lcid.
        showPro(this);
        String str_sign = "";

        // 参数签名
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // As in addStep, the signed map must hold the same fields and values as the form body,
        // except appkey and sign.
        Map<String, String> map = new HashMap();
        map.put("lcid", mCheckBean.getListLcglbzxx().get(mNowStep -1).getLcid());               // 流程id
        map.put("bzid", mCheckBean.getListLcglbzxx().get(mNowStep -1).getBzid());               // 步骤id
        map.put("bzmc", mStepName);                                                             // 步骤名称
        map.put("bzxx", mStepBZXX);                                                             // 步骤信息
        map.put("cxbxbz", mYXHJDM);                                                             // 同下环节
        map.put("dqbz", mNowStep + "");                                                         // 当前步骤
        map.put("zydm", Global.global_zydm);                                                    // 资源代码
        map.put("zyuuid", Global.global_zyuuid);                                                // 资源UUID
        map.put("bmdm", mBMDM);                                                                 // 部门编码
        map.put("fjdz", mAllUrl);
        map.put("timestamp", timeStr);                                                          // 时间戳

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            str_sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("lcid", mCheckBean.getListLcglbzxx().get(mNowStep -1).getLcid())  // 流程id
                .add("bzid", mCheckBean.getListLcglbzxx().get(mNowStep -1).getBzid())  // 步骤id
                .add("bzmc", mStepName)                                               // 步骤名称
                .add("bzxx", mStepBZXX)                                               // 步骤信息
                .add("cxbxbz", mYXHJDM)                                               // 同下环节
                .add("dqbz", mNowStep + "")                                           // 当前步骤
                .add("zydm", Global.global_zydm)                                      // 资源代码
                .add("zyuuid", Global.global_zyuuid)                                  // 资源UUID
                .add("bmdm", mBMDM)                                                   // 部门编码
                .add("fjdz", mAllUrl)
                .add("appkey", Global.global_appkey)                                  // 固定参数
                .add("timestamp", timeStr)                                            // 时间戳
                .add("sign", str_sign)                                                // 签名
                .build();

        Request request = new Request.Builder().url(Constant.updateStepUrl).post(body).build();
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mAddCDHandler.obtainMessage();
                msg.what = 99;
                mAddCDHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {//HTTP异常
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        String result = null;
                        JsonObject jsonObject = Util.getGsonObject(response.body().string());
                        if (jsonObject != null) {
                            result = jsonObject.get("code").getAsString();
                        } else {
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                            return;
                        }
                        if ("1".equals(result)) {             //正确返回数据
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                            mAddCDHandler.sendMessage(msg);
                        } else if ("2".equals(result)) {      //重新登录
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = 88;
                            mAddCDHandler.sendMessage(msg);
                        } else {
                            mErrorMsg = jsonObject.get("message").getAsString();
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e0) {//HTTP异常
                    Message msg = mAddCDHandler.obtainMessage();
                    msg.what = 99;
                    mAddCDHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created during field initialization on the UI thread, so messages are handled there.
     * closePro runs first for every message, ending the progress dialog started by addStep or
     * editStep.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    Bimp.tempSelectBitmap.clear();

                    // Moves on to the next step. The total comes from getLcbz parsed as an int:
                    // with lcbz "3", saving step 3 makes mNowStep 4, which exceeds the total, so
                    // the screen finishes with result 1.
                    mNowStep ++;

                    int allStep = Integer.parseInt(mCheckBean.getLcbz());
                    if (mNowStep <= allStep) {
                        String title = "";
                        // Repeats the initViews prefill for the new step. It uses a fresh mFJList,
                        // so the previous step's attachments are not carried over, and the texts
                        // are applied after the branch.
                        if (mCheckBean.getListLcglbzxx() != null && mCheckBean.getListLcglbzxx().size() >= mNowStep) { // 编辑
                            title = "编辑步骤" + mNowStep;
                            mStepName = mCheckBean.getListLcglbzxx().get(mNowStep -1).getBzmc();
                            mStepBZXX = mCheckBean.getListLcglbzxx().get(mNowStep -1).getBzxx();
                            mYXHJDM = mCheckBean.getListLcglbzxx().get(mNowStep -1).getCxbxbz();
                            mYXHJMC = mYXHJDM.equals("0") ? "串行" : "并行";

                            isEditOrAdd = true;
                            mFJList = new ArrayList<>();
                            // As in initViews, saved attachments are typed as image or file by
                            // their lowercase suffix and left unmarked as local.
                            for (int i = 0; i < mCheckBean.getListLcglbzxx().get(mNowStep -1).getListLcglbzfj().size(); i++) {
                                FlowDetailsBean.ListLcglbzxxBean.ListLcglbzfjBean fjBean = mCheckBean.getListLcglbzxx().get(mNowStep -1).getListLcglbzfj().get(i);
                                FJBean fj = new FJBean();
                                fj.setFileName(fjBean.getFjmc());
                                fj.setFileUrl(fjBean.getFjcclj());

                                String url = fj.getFileUrl();
                                String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
                                if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {  // 图片
                                    fj.setFileType("image/type");
                                } else {
                                    fj.setFileType("file/type");        // 文件
                                }

                                mFJList.add(fj);
                            }

                            if (mFJList.size() > 0) {
                                mlvFJ.setVisibility(View.VISIBLE);
                                mAdapter = new TaskFollowItemFJAdapter(AddStepActivity.this, mFJList, true);
                                mAdapter.setDeleteShow(true);
                                mlvFJ.setAdapter(mAdapter);
                                ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
                            } else {
                                mlvFJ.setVisibility(View.GONE);
                            }

                            // Same five-slot rule as in initViews: the free picks are five minus
                            // the step's saved attachments, floored at 0.
                            if (mFJList.size() > 5) {
                                Bimp.maxSize = 0;
                            } else {
                                Bimp.maxSize = 5 - mFJList.size();
                            }
                        } else {
                            // A blank step clears all inputs and mAllUrl, so nothing from the step
                            // just saved is resent. All five attachment slots become free.
                            title = "添加步骤" + mNowStep;
                            mStepBZXX = "";
                            mStepName = "";
                            mYXHJMC = "";
                            mYXHJDM = "";
                            mAllUrl = "";

                            isEditOrAdd = false;
                            mFJList = new ArrayList<>();
                            mlvFJ.setVisibility(View.GONE);
                            Bimp.maxSize = 5;
                        }

                        mtvTitle.setText(title);
                        metStepBZSX.setText(mStepBZXX);
                        metStepName.setText(mStepName);
                        mtvYXHJ.setText(mYXHJMC);
                    } else {
                        // Result 1 is the only result this screen returns after completing every
                        // step; the back paths return 2.
                        setResult(1);
                        finish();
                    }
                    break;
                case HANDLER_MASSAGE_ADD_LOSE:
                    // 2333 marks a message supplied by the server. Other failures get a generic
                    // text chosen by the current mode.
                    if (msg.arg1 == 2333) {//服务端返回错误信息
                        MsgToast.toast(AddStepActivity.this, mErrorMsg, "s");
                    } else {
                        if (isEditOrAdd) { // 编辑
                            MsgToast.toast(AddStepActivity.this, "编辑流程失败，请稍后重试!", "s");
                        } else {    // 新增
                            MsgToast.toast(AddStepActivity.this, "添加流程失败，请稍后重试!", "s");
                        }
                    }
                    break;
                case 99: //HTTP异常
                    MsgToast.toast(AddStepActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case 88: //重新登录
                    MsgToast.toast(AddStepActivity.this, "登录超时，请重新登录", "s");
                    // Opens the login screen with mark 1 while this activity stays open beneath
                    // it.
                    Intent intent = new Intent(AddStepActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * 相机Item点击效果
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Both buttons end by dismissing the popup, whether or not a camera or album screen was
        // launched.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph:   // 拍照
                    goCamera();
                    break;
                case R.id.btn_user_album:   // 相册
                    int isHave = ContextCompat.checkSelfPermission(AddStepActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (isHave == PackageManager.PERMISSION_GRANTED) {
                        if (mFJList == null) {
                            mFJList = new ArrayList<>();
                        }

                        // Local entries are counted back into the limit because showFJ replaces
                        // them all with the album's picks. For example, 2 server entries and 1
                        // local entry give 5 - 3 + 1 = 3 picks in the album.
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

                        // 跳转到自定义相册
                        Intent intent = new Intent(AddStepActivity.this, AlbumActivity.class);
                        // Request code 3 makes onActivityResult rebuild the list with showFJ.
                        startActivityForResult(intent, 3);
                    } else {
                        MsgToast.toast(AddStepActivity.this, "请开启读取权限", "s");
                        // Request code 2 routes the answer to the storage branch of
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(AddStepActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    break;
            }
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }
        }
    };

    /**
     * 跳转到摄像头
     */
    private void goCamera() {
        // With camera permission, a MediaStore row is inserted whose DATA column is the planned
        // file path, and its content URI becomes EXTRA_OUTPUT, so the photo lands at
        // mPhotoFilePath. Without permission, request code 1 is used.
        int isHave = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) {
            String fileName = FileUtil.getFileName("jpg");
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
            File file = new File(mPhotoFilePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            MsgToast.toast(AddStepActivity.this, "请开启相机权限", "s");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array arrives when the request is interrupted; nothing is done then.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Repeats goCamera's launch once permission is granted. A denial opens this app's
                // system settings page, finishes the activity and ends the process.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String fileName = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    File file = new File(mPhotoFilePath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
                break;
            case 2:
                // Repeats the album path with the same limit formula as itemsOnClick. A denial
                // sends the user to app settings and ends the process, as for the camera.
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
                        Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                    }

                    // 跳转到自定义相册
                    Intent intent = new Intent(AddStepActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    MsgToast.toast(AddStepActivity.this, "请开启读取权限", "s");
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
     * 所有附件上传到OOS服务器后的回调
     * @param allUrl
     */
    public void updateSuccess(final String allUrl) {
        // An empty URL string means the upload gave nothing back, so no request is sent and the
        // progress dialog is not shown.
        if (allUrl == null || allUrl.length() == 0) {
            MsgToast.toast(AddStepActivity.this, "上传附件失败，请重新操作", "s");
        } else {
            mAllUrl = allUrl;
            // In edit mode the surviving server entries are appended after the uploaded ones,
            // giving for example "u1#n1,p/c.pdf#c.pdf". In add mode mFJList holds only local
            // picks, so the uploaded string is sent alone.
            if (isEditOrAdd) {  // 编辑模式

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

                editStep();
            } else {    // 新增模式
                addStep();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // The list is rebuilt after the album closes whatever its result code, since the
                // album may have changed the pending images.
                showFJ();
                break;
            case TAKE_PICTURE:
                // A photo is kept only when the camera returned OK and a free slot remains. It is
                // compressed, written back over the same path, and added as a pending ImageBean
                // before the list is rebuilt.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == RESULT_OK) {
                    Bitmap bm = BitmapUtils.getCompressedBitmap(this, mPhotoFilePath);
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");
                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    Bimp.tempSelectBitmap.add(takePhoto);

                    showFJ();
                } else {
                    // The limit message appears only when a photo was actually taken; a cancelled
                    // camera stays silent.
                    if (resultCode == RESULT_OK) {
                        MsgToast.toast(AddStepActivity.this, "您最多只能添加5个附件", "s");
                    }
                }
                break;
        }
    }

    /**
     * 展示附件
     */
    private void showFJ() {
        if (mFJList == null) {
            mFJList = new ArrayList<>();
        }

        // Removes every local entry through a copy, because the list cannot be modified while it
        // is being iterated. Server entries stay first and in their order.
        if (mFJList != null && mFJList.size() > 0) {
            List<FJBean> temp = new ArrayList<>();
            temp.addAll(mFJList);

            for (FJBean bean : temp) {
                if (bean.isLocationOrInternet()) {
                    mFJList.remove(bean);
                }
            }
        }

        // Re-adds one local entry per pending image, in pick order, so the list always mirrors
        // Bimp.tempSelectBitmap.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageBean bean = Bimp.tempSelectBitmap.get(i);

            FJBean fj = new FJBean();
            fj.setLocationOrInternet(true);
            String path = bean.getPath();
            // The shown name is the text after the last slash of the local path, so "/dir/123.jpg"
            // becomes "123.jpg".
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            fj.setFileName(fileName);
            fj.setFileUrl(path);

            String url = fj.getFileUrl();
            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {  // 图片
                fj.setFileType("image/type");
            } else {
                fj.setFileType("file/type");        // 文件
            }

            mFJList.add(fj);
        }

        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(AddStepActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }
    }

    /**
     * 删除附件
     * @param position
     */
    public void deleteFj(int position) {
        // Works on a copy, then swaps it in, so the adapter gets a new list. A local entry also
        // removes its pending image, matched by path, so a later showFJ or upload does not bring
        // it back.
        List<FJBean> temp = new ArrayList<>();
        temp.addAll(mFJList);

        // 本地文件的话，TempSelectBitmap里面找到对应的，删掉
        if (mFJList.get(position).isLocationOrInternet()) {
            String path = mFJList.get(position).getFileUrl();
            ImageBean imageBean = null;
            // If several pending images share the path, the last match is the one removed.
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                if (Bimp.tempSelectBitmap.get(i).getPath().equals(path)) {
                    imageBean = Bimp.tempSelectBitmap.get(i);
                }
            }

            Bimp.tempSelectBitmap.remove(imageBean);
        }

        temp.remove(position);

        mFJList = temp;
        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(AddStepActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }

        // Recomputes the free picks with the same formula as the album path: five minus all
        // entries, plus the local entries the album will replace.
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

    // 与下环节选择
    private AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks count only while the popup is showing. The chosen bean's name and code
            // replace the pair checked on save.
            if (mSFLXPopwindow != null && mSFLXPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mSFLXPopwindow.getAdapter().getItem(position);
                mYXHJMC = bean.getName();
                mYXHJDM = bean.getBM();
                mSFLXPopwindow.dismiss();
                mtvYXHJ.setText(mYXHJMC);
            }
        }
    };

    /**
     * 获取部门编码
     */
    private void getDBCompanyInformation() {
        // Reads the department code of the logged-in account from the local base_user table. If
        // several rows match, the last one wins. If the table is missing, mBMDM stays empty and is
        // still sent as bmdm.
        DBManager db = new DBManager(AddStepActivity.this);
        if (db.tableIsExist("base_user")) {
            String findSql = "select * from base_user where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    mBMDM =  cursor.getString(cursor.getColumnIndex("bmdm"));    // 部门代码
                }
            }
            cursor.close();
        }

        db.dbHelpClose();
    }

    @Override
    protected void onDestroy() {
        // Removes the layout listener, clears the shared pending images and restores the five-pick
        // limit, so the next screen using Bimp starts fresh.
        super.onDestroy();
        if (onGlobalLayoutListener != null) {
            ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        Bimp.tempSelectBitmap.clear();
        Bimp.setMaxSize(5);
    }

    /**
     * Keeps the form above the soft keyboard by giving the content root a bottom margin equal to
     * the hidden part of the screen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first callback only caches the content root; the margin is adjusted from the
            // next layout pass on.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            }else{
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                // Screen height minus the bottom of the visible frame. For example, 1920 - 1100
                // gives an 820 pixel margin while the keyboard is up, and it falls back to 0 when
                // the keyboard closes.
                int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                // Only relative and linear layout params get the margin; any other type is left
                // unchanged before the layout request.
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0,0,0,heightDifference);
                }else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.setMargins(0,0,0,heightDifference);
                }
                rootView.requestLayout();
            }
        }

        private int getScreenHeight(){
            // Full height of the default display in pixels, the reference against which the
            // visible frame is measured.
            WindowManager windowManager = AddStepActivity.this.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always returns result 2, unlike the back button,
        // which sets it only in edit mode. Other keys are passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.tempSelectBitmap.clear();
            setResult(2);
            finish();
            // Returning true consumes the key, so the default back handling does not run a second
            // time.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSliding() {
        // Each time this hook is called it clears the pending images and sets result 2, then
        // returns true.
        Bimp.tempSelectBitmap.clear();
        setResult(2);
        return true;
    }
}
