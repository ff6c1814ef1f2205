/*
 * Shows and adds follow-up records for either a lead (dtjlly "001") or a customer (dtjlly "004"),
 * as chosen by the launch intent. onCreate reads the ids, sets gl_uuid and loads the existing
 * records with gluuid(), while the bottom form collects text, a follow-up type, chosen people and
 * at most five attachments. Selected photos live in the static Bimp.tempSelectBitmap and are
 * mirrored into mFJList for display, so showFJ, deleteFj and the album and camera paths keep both
 * lists and Bimp.maxSize in step. Saving either posts at once through addDtjl or first starts an
 * UpdateOss upload, after which updateSuccess posts. A successful post resets the form and reloads
 * the list.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.AddtaskGridViewAdapter;
import com.brivibex.caiyunguanjia.adapter.TaskFollowItemFJAdapter;
import com.brivibex.caiyunguanjia.bean.CommonBean;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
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
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Nearly all state lives in fields shared by the click handlers, the network callbacks and
 * onActivityResult. The selection in Bimp is static, so it outlives this screen unless one of the
 * clearing paths near the end runs.
 */
public class IntentionToFollowUpNActivity extends BaseActivity {


    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.empty)
    TextView empty;
    @BindView(R.id.follow_up_lv)
    ListView followUpLv;
    @BindView(R.id.intention_to_follow_up_dialog_listview)
    ListView mlvFJ;
    @BindView(R.id.intention_to_follow_up_new_et_follow_content)
    EditText intentionToFollowUpNewEtFollowContent;
    @BindView(R.id.intention_to_follow_up_new_tv_blzt_click)
    TextView intentionToFollowUpNewTvBlztClick;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.add_sjgj_gridview)
    GridView addSjgjGridview;
    @BindView(R.id.add_sjgj_rl_zxr)
    public RelativeLayout addSjgjRlZxr;
    @BindView(R.id.add_show)
    LinearLayout addShow;

    /**
     * Request code for the camera result, checked in onActivityResult. It is distinct from 3
     * (album) and 4 (contact picker).
     */
    private static final int TAKE_PICTURE = 8;
    private CommonPopwindow mCommonPopwindow;
    private PicPopupWindow mPicWindow;
    private Gluuid gluuid;
    /**
     * Display names for the follow-up type popup. They pair by index with mTypeDMArgs, and
     * onCreate loops over this array's length, so both arrays must stay the same length.
     */
    private String[] mTypeArgs = {"日常沟通", "财务检查", "汇缴沟通", "风险沟通", "客户上门", "投诉","其它"};
    private String[] mTypeDMArgs = {"001", "002", "003", "004", "005", "006","007"};
    private List<CommonBean> mCommonList = null;
    /**
     * Code of the chosen follow-up type, sent as dtjllx. It starts as "001", the code paired with
     * the first entry, and contractListItemOnclick replaces it.
     */
    private String YY = "001";
    /**
     * Target file of the current camera capture, set just before the camera starts. The
     * TAKE_PICTURE result reads it back, so it must not change while the camera is open.
     */
    private String mPhotoFilePath = "";
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
    private static final int HANDLER_MASSAGE_ADD_LOSE = 2;
    /**
     * Attachment rows shown in mlvFJ. Entries flagged by isLocationOrInternet() are rebuilt from
     * Bimp.tempSelectBitmap, while unflagged entries are kept as they are.
     */
    private List<FJBean> mFJList = null;
    /**
     * Address string sent as fjdz. It stays empty unless updateSuccess receives a non-empty value,
     * and it is reset after a successful save.
     */
    private String mAllUrl = "";
    private TaskFollowItemFJAdapter mAdapter = null;
    /**
     * Every message first closes the progress dialog. what 88 shows a login-timeout toast and
     * opens LoginActivity with mark 1, what 99 shows the connection-error string, and any other
     * value only closes the dialog.
     */
    private Handler mAddCDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case 88:
                    MsgToast.toast(IntentionToFollowUpNActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(IntentionToFollowUpNActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case 99:
                    MsgToast.toast(IntentionToFollowUpNActivity.this, getString(R.string.http_connection_error),
                            "s");
                    break;
            }
        }
    };

    /**
     * Form and request values shared by onCreate, initAT, addDtjl and gluuid(). nr holds the
     * trimmed text, jsry the encoded recipients, dtjlly the source kind, and gl_uuid the id whose
     * records are listed and saved against.
     */
    private String nr = "";
    private String sjuuid = "";
    private String khuuid = "";
    private String cp = "";
    private String jsry = "";
    private String dtjlly = "";
    private String dtjllyxx = "";
    private String gl_uuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intention_to_follow_up_new);
        ButterKnife.bind(this);
        //监听键盘弹出或关闭，对底部控件做处理
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // A null extra here would make the string switch below throw, so callers must always pass
        // dtjlly.
        dtjlly = getIntent().getStringExtra("dtjlly");
        // Only "001" and "004" fill the ids and the title. For "002", "003" or any other value,
        // gl_uuid stays empty and the title is left unchanged.
        switch (dtjlly) {
            case "001":
                titleTv.setText("商机跟进");
                sjuuid = getIntent().getStringExtra("sjuuid");
                gl_uuid = sjuuid;
                khuuid = getIntent().getStringExtra("khuuid");
                cp = getIntent().getStringExtra("cp");
                // Builds the source description from the signed-in user's name and the cp extra,
                // joined by a double dash.
                dtjllyxx = Global.global_yhmc + "——" + cp;
                break;
            case "002":
                break;
            case "003":
                break;
            case "004":
                titleTv.setText("客户跟进");
                khuuid = getIntent().getStringExtra("khuuid");
                String khmc = getIntent().getStringExtra("khmc");
                if (khmc != null) {
                    dtjllyxx = khmc + "——" + "客户详情";
                } else {
                    dtjllyxx = "客户详情";
                }
                gl_uuid = khuuid;
                break;
        }
        // Without canGenjin=true the add form stays hidden, and the screen only lists records.
        boolean canGenjin = getIntent().getBooleanExtra("canGenjin", false);
        if (canGenjin) {
            addShow.setVisibility(View.VISIBLE);
        } else {
            addShow.setVisibility(View.GONE);
        }
        //获取页面总数据
        gluuid();
        // Builds the popup's items in order. For example, index 4 gives name 客户上门 with code "005".
        mCommonList = new ArrayList<>();
        for (int i = 0; i < mTypeArgs.length; i++) {
            CommonBean bean = new CommonBean();
            bean.setName(mTypeArgs[i]);
            bean.setBM(mTypeDMArgs[i]);
            mCommonList.add(bean);
        }
    }

    @OnClick({R.id.back, R.id.intention_to_follow_up_dialog_fujian_click, R.id.intention_to_follow_up_new_tv_blzt_click, R.id.intention_to_follow_up_dialog_a_click, R.id.intention_to_follow_up_new_tv_save_click})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.intention_to_follow_up_dialog_fujian_click:
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            0);
                }
                // The keyboard is hidden first, and then the photo/album popup is built on llAll
                // with itemsOnClick as its handler.
                mPicWindow = new PicPopupWindow(this, llAll, itemsOnClick);
                break;
            case R.id.intention_to_follow_up_new_tv_blzt_click:
                // A tap while the type popup is already showing does nothing, so only one popup
                // exists at a time.
                if (mCommonPopwindow != null && mCommonPopwindow.isShowing()) {
                    return;
                } else {
                    mCommonPopwindow = new CommonPopwindow(IntentionToFollowUpNActivity.this, intentionToFollowUpNewTvBlztClick,
                            contractListItemOnclick, mCommonList);
                }
                break;
            case R.id.intention_to_follow_up_dialog_a_click:
                //添加执行人
                Intent intent = new Intent(IntentionToFollowUpNActivity.this, ContactsBookActivity.class);
                intent.putExtra("can_check", true);
                intent.putExtra("mark", "add_task_more_check");
                // Request code 4 sends the picked contacts back to onActivityResult under the
                // "more" extra.
                startActivityForResult(intent, 4);
                break;
            case R.id.intention_to_follow_up_new_tv_save_click:
                //保存新建跟进内容
                nr = intentionToFollowUpNewEtFollowContent.getText().toString().trim();
                // Empty or whitespace-only text is refused with a toast, and nothing is sent.
                if (!nr.equals("")) {
                    // With selected photos the upload runs first, and initAT and addDtjl wait for
                    // updateSuccess. Without photos, both run at once and mAllUrl keeps its
                    // current value.
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        //上传附件
                        UpdateOss update = new UpdateOss(this);
                        // The upload folder is scoped to the agency id held in Global.
                        String servePath = "archives/" + Global.global_dljguuid + "/communication";
                        update.initOSS(servePath);
                    } else {
                        initAT();
                        addDtjl();
                    }
                } else {
                    MsgToast.toast(this, "请输入跟进内容", "s");
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Describe 初始化用户选择信息 (@某人)
     */
    private String initAT() {
        // Encodes mChoseList as comma-separated id#ZYXM pairs. For example, two contacts (a, Wang)
        // and (b, Li) give "a#Wang,b#Li". A null or empty list gives "". The result is stored in
        // jsry as well as returned.
        jsry = "";
        if (mChoseList != null && mChoseList.size() != 0) {
            for (int i = 0; i < mChoseList.size(); i++) {
                if (i == 0 || jsry.length() == 0) {
                    jsry = mChoseList.get(i).getId() + "#" + mChoseList.get(i).getZYXM();
                } else {
                    jsry = jsry + "," + mChoseList.get(i).getId() + "#" + mChoseList.get(i).getZYXM();
                }
            }
        } else {
            jsry = "";
        }
        return jsry;
    }

    /**
     * @Describe 保存跟进记录
     */
    private void addDtjl() {
        // The follow-up time is the phone's current time, formatted as yyyy-MM-dd HH:mm:ss.
        String gjsj = Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        showPro(this);
        // If signing throws, the request still goes out, with an empty sign.
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("gluuid", gl_uuid);
        map.put("zymc", Global.global_yhmc);//执跟人名称
        map.put("xxnr", nr);//内容
        map.put("khuuid", khuuid);//客户ID
        map.put("gjsj", gjsj);//跟进时间，格式：yyyy-MM-dd HH:mm:ss
        map.put("jsry", jsry);//职员uuid#职员姓名，多个职员时用英文,做分隔符
        map.put("dtjlly", dtjlly);
        map.put("dtjllx", YY);//跟进类型
        map.put("sfxtjl", "1");//是否系统执行，取值0，1
        map.put("dtjllyxx", dtjllyxx);
        map.put("fjdz", mAllUrl);
        // The same timestamp is both signed and sent, so the server can check the sign against the
        // timestamp it receives.
        map.put("timestamp", timestamp);
        // The signed map holds every sent field except appkey and sign. Any field added to params
        // must also go into map, or the sign will not match.
        try {
            String token = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("gluuid", gl_uuid);
        params.put("zymc", Global.global_yhmc);//执跟人名称
        params.put("xxnr", nr);//内容
        params.put("khuuid", khuuid);//客户ID
        params.put("gjsj", gjsj);//跟进时间，格式：yyyy-MM-dd HH:mm:ss
        params.put("jsry", jsry);//职员uuid#职员姓名，多个职员时用英文,做分隔符
        params.put("dtjlly", dtjlly);
        params.put("dtjllx", YY);//跟进类型
        params.put("sfxtjl", "1");//是否系统执行，取值0，1
        params.put("dtjllyxx", dtjllyxx);
        params.put("fjdz", mAllUrl);
        // appkey is sent but is not part of the signed map.
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timestamp);
        params.put("sign", md5Str);
        // The callbacks update views directly. closePro runs on success, on a non-"1" code and on
        // failure.
        NetRequest.postFormRequest(Constant.addDtjl, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    // Code "1" means the record was stored. Any other code keeps all form input so
                    // the user can retry.
                    if ("1".equals(code)) {
                        //保存成功，刷新页面
                        nr = "";
                        intentionToFollowUpNewEtFollowContent.setText("");
                        if (mChoseList != null && mChoseList.size() > 0) {
                            mChoseList.clear();
                        }
                        jsry = "";
                        addSjgjRlZxr.setVisibility(View.GONE);
                        mPhotoFilePath = "";
                        if (mFJList != null && mFJList.size() > 0) {
                            mFJList.clear();
                        }
                        mAllUrl = "";
                        mlvFJ.setVisibility(View.GONE);
                        // Clearing the static selection and putting the cap back to 5 keeps the
                        // saved photos from reappearing in the next attachment pick.
                        Bimp.tempSelectBitmap.clear();
                        Bimp.setMaxSize(5);
                        MsgToast.toast(IntentionToFollowUpNActivity.this, "跟进保存成功", "s");
                        // Reloads the record list so the new entry shows.
                        gluuid();
                    } else {
                        MsgToast.toast(IntentionToFollowUpNActivity.this, "操作失败,请稍后重试", "s");
                    }
                }
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(IntentionToFollowUpNActivity.this, "连接服务器失败", "s");
            }
        });
    }

    /**
     * @Describe 获取页面总数据
     */
    private void gluuid() {
        // Signs only the identity fields, gl_uuid and the timestamp, using the same token-prefixed
        // scheme as addDtjl.
        showPro(this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("gluuid", gl_uuid);
        map.put("timestamp", timestamp);
        try {
            String token = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("zydm", Global.global_zydm);
        params.put("zyuuid", Global.global_zyuuid);
        params.put("dljgbm", Global.global_dljgbm);
        params.put("dljguuid", Global.global_dljguuid);
        params.put("gluuid", gl_uuid);
        params.put("appkey", Global.global_appkey);
        params.put("timestamp", timestamp);
        params.put("sign", md5Str);
        NetRequest.postFormRequest(Constant.gluuid, params, new NetRequest.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                JsonObject json = Util.getGsonObject(result);
                if (json != null) {
                    String code = json.get("code").getAsString();
                    String s = json.toString();
                    if ("1".equals(code)) {
                        // The whole response JSON is parsed into Gluuid, and a fresh adapter is
                        // set on each load.
                        gluuid = GsonUtil.GsonToBean(s, Gluuid.class);
                        // An empty data list swaps the ListView for the empty view, and a
                        // non-empty one does the reverse.
                        if (gluuid.getData().size() > 0) {
                            empty.setVisibility(View.GONE);
                            followUpLv.setVisibility(View.VISIBLE);
                            GluuidListAdapter ListAdapter = new GluuidListAdapter(IntentionToFollowUpNActivity.this, gluuid.getData());
                            followUpLv.setAdapter(ListAdapter);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                            followUpLv.setVisibility(View.GONE);
                        }
                    } else {
                        MsgToast.toast(IntentionToFollowUpNActivity.this, "获取跟进信息失败", "s");
                    }
                } else {
                    MsgToast.toast(IntentionToFollowUpNActivity.this, "获取跟进信息失败", "s");
                }
                // A null JSON object still reaches closePro after the failure toast.
                closePro();
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                closePro();
                MsgToast.toast(IntentionToFollowUpNActivity.this, "连接服务器失败", "s");
            }
        });
    }


    /**
     * 动态监听软键盘高度变化
     */

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Cached content root whose bottom margin tracks the keyboard height. It is looked up
        // lazily on the first layout pass.
        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first pass only caches the view. Margin changes start from the second pass on.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                //获取、计算根视图和当前可视区域的高度差(键盘高度)
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getScreenHeight();
                // The keyboard height is screen height minus the bottom of the visible frame. For
                // example, 1920 − 1200 = 720 px of bottom margin, and with the keyboard closed the
                // bottom nears the screen height, so the margin drops toward 0.
                int heightDifference = screenHeight - rect.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                //兼容不同的父容器处理
                //解决键盘弹起后，底部按钮和输入框位置变化问题
                if (rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                    p.setMargins(0, 0, 0, heightDifference);
                } else if (rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rootView.getLayoutParams();
                    p.setMargins(0, 0, 0, heightDifference);
                }
                rootView.requestLayout();
            }

        }

        //通过WindowManager获取
        private int getScreenHeight() {
            // Uses the default display's full pixel height as the base for the keyboard-height
            // difference.
            WindowManager wm = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    //跟进类型选择监听
    private AdapterView.OnItemClickListener contractListItemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mCommonPopwindow != null && mCommonPopwindow.isShowing()) {
                CommonBean bean = (CommonBean) mCommonPopwindow.getAdapter().getItem(position);
                // Stores the picked item's code for dtjllx and shows its name on the trigger
                // TextView.
                YY = bean.getBM();
                mCommonPopwindow.dismiss();
                intentionToFollowUpNewTvBlztClick.setText(bean.getName());
            }
        }
    };

    //为弹出窗口实现监听
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph://拍照
                    goCamera();
                    break;
                case R.id.btn_user_album://相册
                    // The album opens only with storage read permission. Otherwise, request code 2
                    // is used and onRequestPermissionsResult carries on.
                    int isHaveAlbum = ContextCompat.checkSelfPermission(IntentionToFollowUpNActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (isHaveAlbum == PackageManager.PERMISSION_GRANTED) {
                        if (mFJList == null) {
                            mFJList = new ArrayList<>();
                        }
                        // Counts the rows rebuilt from Bimp so that the album cap ignores them.
                        // For example, two server rows and one local row give 5 − 3 + 1 = 3, so at
                        // most five attachments exist in total.
                        int isLocalFileNum = 0;
                        for (FJBean fjBean : mFJList) {
                            if (fjBean.isLocationOrInternet()) {
                                isLocalFileNum++;
                            }
                        }
                        // More than five rows leaves no room, so the cap is 0 rather than
                        // negative.
                        if (mFJList.size() > 5) {
                            Bimp.maxSize = 0;
                        } else {
                            Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                        }
                        Intent intent = new Intent(IntentionToFollowUpNActivity.this, AlbumActivity.class);
                        // Request code 3. Its result is handled by showFJ, whatever the result
                        // code.
                        startActivityForResult(intent, 3);
                    } else {
                        MsgToast.toast(IntentionToFollowUpNActivity.this, "请开启读取权限", "s");
                        ActivityCompat.requestPermissions(IntentionToFollowUpNActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                    break;
                default:
                    break;
            }
            // The popup closes after either option and on any other click.
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }

        }
    };

    //去拍照
    private void goCamera() {
        // Without camera permission, request code 1 is sent, and onRequestPermissionsResult starts
        // the camera once permission is granted.
        int isHaveAlbum = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (isHaveAlbum == PackageManager.PERMISSION_GRANTED) {
            //有权限
            String name = FileUtil.getFileName("jpg");
            // Builds a new file name under CHECK_PHOTO_PATH, so each capture gets its own file.
            mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + name;
            File vFile = new File(mPhotoFilePath);
            // 跳转到系统照相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Registers the target path in MediaStore and hands the returned Uri to the camera as
            // EXTRA_OUTPUT, so the full-size image goes to mPhotoFilePath.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, vFile.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE);

        } else {
            MsgToast.toast(this, "请开启相机权限", "s");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is decided.
        if (grantResults.length == 0) {
            return;
        }
        // Code 1 repeats the goCamera launch, and code 2 repeats the album launch with the same
        // cap math. Edits to either must be made in both places.
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String name = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + name;
                    File vFile = new File(mPhotoFilePath);
                    // 跳转到系统照相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, vFile.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else {
                    // Denial opens this app's settings page, finishes the screen and ends the
                    // whole process with System.exit(0).
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
                break;
            case 2:
                // Same cap rule as the album click: 5 minus all rows plus local rows, or 0 when
                // there are more than five rows.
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
                    Intent intent = new Intent(this, AlbumActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    MsgToast.toast(this, "请开启读取权限", "s");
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
     * @Describe 展示文件
     */
    private void showFJ() {
        // Ensures a list exists, so that server rows and local rows can share it.
        if (mFJList == null) {
            mFJList = new ArrayList<>();
        }
        //先删除本地文件
        if (mFJList != null && mFJList.size() > 0) {
            // Removes from a copy while iterating over the original, avoiding a
            // ConcurrentModificationException. Unflagged rows stay in place.
            List<FJBean> temp = new ArrayList<>();
            temp.addAll(mFJList);
            for (FJBean bean : temp) {
                //如果是本地或相册操作的，需要先删除
                if (bean.isLocationOrInternet()) {
                    mFJList.remove(bean);
                }
            }
        }

        // Appends one flagged row per Bimp entry, in selection order, so local rows always come
        // after the kept rows.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageBean bean = Bimp.tempSelectBitmap.get(i);
            FJBean fj = new FJBean();
            //类型标识
            fj.setLocationOrInternet(true);
            //文件名
            String path = bean.getPath();
            // The name is the text after the last slash. For example, "/a/b/IMG_1.jpg" gives
            // "IMG_1.jpg".
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            fj.setFileName(name);
            //文件地址
            fj.setFileUrl(path);
            //文件类型
            String url = fj.getFileUrl();
            // The suffix is the text after the last dot. A path with no dot yields the whole path,
            // which is then typed as a file.
            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
            // The match is case-sensitive, so "JPG" or "PNG" are typed as file/type.
            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                fj.setFileType("image/type");
            } else {
                fj.setFileType("file/type");
            }
            mFJList.add(fj);
        }
        // A new adapter is set on each call, and the ListView height is fixed to fit all rows.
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
     * @param position 删除文件
     */
    public void deleteFj(int position) {
        // Works on a copy and then replaces mFJList with it, so earlier references to the old list
        // are not changed.
        List<FJBean> temp = new ArrayList<>();
        temp.addAll(mFJList);
        // For a local row, the Bimp entry with the same path is dropped too, so the next showFJ
        // does not restore it. If several entries match, the last one is used.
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
        // Removes by index. The position must be valid for mFJList.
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
        //重新设置最多选中图片的张数
        int isLocalFileNum = 0;
        // After the removal the cap is recomputed with the same rule, which frees one album slot
        // for a server row.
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
     * @Describe OSS上传附件成功
     */
    public void updateSuccess(String allUrl) {
        // A non-empty address string is stored for fjdz, and then the same initAT and addDtjl pair
        // is run as on a save without photos. An empty or null value only shows an upload-failed
        // toast.
        if (allUrl != null && allUrl.length() != 0) {
            mAllUrl = allUrl;
            initAT();
            addDtjl();
        } else {
            MsgToast.toast(this, "上传附件失败，请重新操作", "s");
        }
    }

    /**
     * Contacts picked in ContactsBookActivity, read by initAT and cleared after a successful save.
     */
    private List<ContactsBean> mChoseList = null;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is only guarded for code 4, because case 3 and the camera case do not read
        // the intent.
        if (data == null && requestCode == 4) {
            return;
        }
        switch (requestCode) {
            // Runs even when the album was cancelled, so the list is simply rebuilt from the
            // current Bimp selection.
            case 3:
                //相册回调，显示在附件栏
                showFJ();
                break;
            case 4:
                //选择执行人
                List<ContactsBean> tempList = (List<ContactsBean>) data.getSerializableExtra("more");
                // A non-empty pick replaces the list and shows the grid, while an empty pick
                // clears the list and hides the grid.
                if (tempList != null && tempList.size() > 0) {
                    mChoseList = tempList;
                    addSjgjRlZxr.setVisibility(View.VISIBLE);
                } else {
                    if (mChoseList != null) {
                        mChoseList.clear();
                    }
                    addSjgjRlZxr.setVisibility(View.GONE);
                }
                AddtaskGridViewAdapter adpter = new AddtaskGridViewAdapter(IntentionToFollowUpNActivity.this, mChoseList, true);
                addSjgjGridview.setAdapter(adpter);
                break;
            /**
             * 拍照
             */
            case TAKE_PICTURE:
                // The cap is checked before adding, so the sixth photo
                // is refused with a toast. A cancelled capture shows nothing.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == RESULT_OK) {
                    // The capture is compressed and written back to the same path, so the upload
                    // sends the smaller file.
                    Bitmap bm = BitmapUtils.getCompressedBitmap(IntentionToFollowUpNActivity.this, mPhotoFilePath);
                    //保存压缩后图片到文件
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");
                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    // The new photo joins the shared selection, and showFJ then rebuilds the local
                    // rows from it.
                    Bimp.tempSelectBitmap.add(takePhoto);
                    showFJ();
                } else {
                    if (resultCode == RESULT_OK) {
                        MsgToast.toast(IntentionToFollowUpNActivity.this, "您最多只能添加5个附件", "s");
                    }
                }
                break;
        }
    }

    /**
     * Clears the shared photo selection whenever this is queried, and always allows sliding.
     */
    @Override
    protected boolean enableSliding() {
        //清除临时图片
        Bimp.tempSelectBitmap.clear();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back discards the unsaved selection before finishing, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //清除临时图片
            Bimp.tempSelectBitmap.clear();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the keyboard listener so it does not outlive this screen's views.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        //清除临时图片
        Bimp.tempSelectBitmap.clear();
        // Resets the static selection and cap so the next screen that uses Bimp starts with five
        // free slots.
        Bimp.setMaxSize(5);
    }

}
