/*
 * Loads one staff member's profile from the server and, if it is the logged-in user's own profile,
 * lets them edit name, gender and phone on separate screens and replace the avatar. onCreate
 * settles the zydm, locks the editable rows and calls getUserInfo, which posts a signed form
 * through the shared OkHttp client. Network and upload callbacks run off the main thread: they
 * write the m* fields, then post a code to mUserInfoHandler, which calls closePro and updates
 * views or shows a MsgToast. An avatar change runs popup, camera or album, system crop, cutPhoto,
 * uploadLogo to object storage and finally changeLogo.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.db.DBManager;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.popwindow.PicPopupWindow;
import com.brivibex.caiyunguanjia.util.FileUtil;
import com.brivibex.caiyunguanjia.util.OSSConfigure;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 个人信息界面
 */
public class PersonalActivity extends BaseActivity {

    /**
     * Request code for ChangeTelephoneActivity; onActivityResult reads the "phone" extra under it
     * and stores it in mTel.
     */
    private static final int RESULTPHONE = 110;

    /**
     * Request code whose result onActivityResult reads as the "dzyx" extra and writes into
     * mtvEmail.
     */
    private static final int REQUESTEMAIL = 44;

    /**
     * Request code for ChangGenderActivity; the returned "xb" extra is shown as text as it is, and
     * mGender is not changed.
     */
    private static final int RESULTTEXTVIEW = 33;

    /**
     * Request code for ChangeNameActivity; the returned "name" extra replaces mUserName, so later
     * taps on the name and gender rows pass the new name.
     */
    private static final int RESULTCHANGEPERSONAL = 100;
    //上传头像失败
    private static final int HANDLER_MASSAGE_UPDATE_LOGO_LOSE = 55;
    //得到用户信息失败
    private static final int HANDLER_MASSAGE_GET_LIST_LOSE = 77;
    //与服务器连接错误
    private static final int HANDLER_MESSAGE_HTTP_ERROR = 88;
    //修改用户信息失败
    private static final int HANDLER_MASSAGE_CHANGE_LOSE = 66;
    //修改用户信息成功
    private static final int HANDLER_MASSAGE_CHANGE_SUCCESS = 200;
    //修改用户头像信息成功
    private static final int HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS = 201;
    //登录超时
    private static final int HANDLER_MASSAGE_TIMEOUT = 99;

    /**
     * Server error text saved by getUserInfo's callback before it sends a message with arg1 2333;
     * the handler reads it only in that case, and the write happens before sendMessage, so the
     * main thread sees it.
     */
    private String mErrorMsg = "";
    //标头
    private RelativeLayout mrlBack;
    //从服务器获取到的个人信息
    private String mUserName = "";
    private String mTel = "";
    /**
     * Raw xbdm value from the server; setDefaultShow shows "女" for 1 and "男" for every other
     * value, e.g. 0 or 2.
     */
    private int mGender;
    private String mAccount = "";
    private String mAddress = "";
    /**
     * The cyrq value from the server formatted as yyyy-MM-dd, shown in the work time row.
     */
    private String mFromDataOn = "";
    private String mSection = "";
    private String mEmail = "";

    /**
     * Name, gender and tel rows start disabled in initViews; only setDefaultShow enables them, and
     * only for the user's own profile.
     */
    private RelativeLayout mrlName;
    private RelativeLayout mrlGender;
    private RelativeLayout mrlTel;
    private RelativeLayout mrlAccount;
    private RelativeLayout mrlEmail;
    private RelativeLayout mrlAddress;
    private RelativeLayout mrlSection;
    private RelativeLayout mrlWorkTime;

    private TextView mtvName;
    private TextView mtvGender;
    private TextView mtvTel;
    private TextView mtvAccount;
    private TextView mtvEmail;
    private MarqueeTextView mtvAddress;
    private TextView mtvSection;
    private TextView mtvWorkTime;

    /**
     * Opened in onCreate and closed with SQLiteClose in onDestroy.
     */
    private DBManager db;
    //头像
    private ImageView mimgLogo;
    /**
     * Generated jpg name used twice: as the file name in the external cache dir and as the tail of
     * the object key that uploadLogo builds.
     */
    private String mFileName = "";
    /**
     * Cropped avatar written by cutPhoto, read by uploadLogo's put request, and deleted once that
     * put succeeds.
     */
    private String mLocalFilePath = "";
    //拍照时的临时文件路径
    private String mTempPhoto = "";
    /**
     * Replaced by a new client on each uploadLogo call.
     */
    private OSS oss = null;
    /**
     * Avatar URL: set from ygtx by getUserInfo, replaced by the public object URL after an upload,
     * sent as txlj by changeLogo and loaded into mimgLogo by setDefaultShow when not empty.
     */
    private String mLogoUrl = "";
    /**
     * Assigned the same value as mLogoUrl each time mLogoUrl is set from the server or from an
     * upload.
     */
    private String mOldLogoUrl = "";
    //是否可以修改的标识
    private ImageView personal_img_logo_canchange;
    private ImageView personal_tv_name_canchange;
    private ImageView personal_tv_gender_canchange;
    private ImageView personal_tv_tel_canchange;
    //当前登录用户的职员代码
    private String mZYDM = "";
    //弹出窗口
    private PicPopupWindow mPopupWindow;
    //弹窗的布局
    private LinearLayout mllpop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must run before getUserInfo, because initViews replaces a
        // missing zydm extra with Global.global_zydm, and getUserInfo signs and posts mZYDM; the
        // views must also be bound before the handler can fill them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        db = new DBManager(this);
        //获得传递过来的zydm
        mZYDM = getIntent().getStringExtra("zydm");
        initViews();
        onClick();
        getUserInfo();

    }

    /**
     * Binds every view, applies the zydm fallback, then locks editing: the three rows and the
     * avatar are disabled and their change markers hidden until setDefaultShow has the loaded
     * profile.
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllpop = (LinearLayout) findViewById(R.id.personal_pop_layout);
        mrlName = (RelativeLayout) findViewById(R.id.personal_rl_name);
        mrlGender = (RelativeLayout) findViewById(R.id.personal_rl_gender);
        mrlTel = (RelativeLayout) findViewById(R.id.personal_rl_tel);
        mrlAccount = (RelativeLayout) findViewById(R.id.personal_rl_account);
        mrlAddress = (RelativeLayout) findViewById(R.id.personal_rl_address);
        mrlSection = (RelativeLayout) findViewById(R.id.personal_rl_section);
        mrlWorkTime = (RelativeLayout) findViewById(R.id.personal_rl_work_time);

        mtvName = (TextView) findViewById(R.id.personal_tv_name);
        mtvGender = (TextView) findViewById(R.id.personal_tv_gender);
        mtvTel = (TextView) findViewById(R.id.personal_tv_tel);
        mtvAccount = (TextView) findViewById(R.id.personal_tv_account);

        mtvAddress = (MarqueeTextView) findViewById(R.id.personal_tv_address);
        mtvSection = (TextView) findViewById(R.id.personal_tv_section);
        mtvWorkTime = (TextView) findViewById(R.id.personal_tv_work_time);
        mimgLogo = (ImageView) findViewById(R.id.personal_img_logo);
        //是否可修改标志
        personal_img_logo_canchange = (ImageView) findViewById(R.id.personal_img_logo_canchange);
        personal_tv_name_canchange = (ImageView) findViewById(R.id.personal_tv_name_canchange);
        personal_tv_gender_canchange = (ImageView) findViewById(R.id.personal_tv_gender_canchange);
        personal_tv_tel_canchange = (ImageView) findViewById(R.id.personal_tv_tel_canchange);

        // With no "zydm" extra the screen shows the logged-in user, so mZYDM equals
        // Global.global_zydm and setDefaultShow's equality check later unlocks editing; a
        // different zydm keeps everything locked.
        if (mZYDM == null) {
            mZYDM = Global.global_zydm;
        }
        // Disabling keeps taps from opening an edit screen before data arrives, when the profile
        // is someone else's, or when loading fails and setDefaultShow never runs.
        mrlName.setEnabled(false);
        mrlGender.setEnabled(false);
        mrlTel.setEnabled(false);
        mimgLogo.setEnabled(false);

        personal_img_logo_canchange.setVisibility(View.INVISIBLE);
        personal_tv_name_canchange.setVisibility(View.INVISIBLE);
        personal_tv_gender_canchange.setVisibility(View.INVISIBLE);
        personal_tv_tel_canchange.setVisibility(View.INVISIBLE);
    }

    /**
     * Wires the back row and the four edit targets; the edit screens are started for a result, and
     * their request codes are dispatched in onActivityResult.
     */
    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mrlName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, ChangeNameActivity.class);
                intent.putExtra("name", mUserName);
                startActivityForResult(intent, RESULTCHANGEPERSONAL);
            }
        });
        mrlGender.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The gender screen gets the current name and phone; the bundle passed to
                // putExtras is new and empty, so it contributes no extras.
                Intent intent = new Intent(PersonalActivity.this, ChangGenderActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("name", mUserName);
                intent.putExtra("tel", mTel);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULTTEXTVIEW);
            }
        });
        mrlTel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //修改联系电话
                Intent intent = new Intent(PersonalActivity.this, ChangeTelephoneActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("yddh", mTel);
                intent.putExtras(bundle);
                startActivityForResult(intent, RESULTPHONE);
            }
        });
        mimgLogo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A new PicPopupWindow is made on each tap, attached to mllpop; its button clicks
                // go to picPopupItemsOnClick, which also dismisses it.
                mPopupWindow = new PicPopupWindow(PersonalActivity.this, mllpop, picPopupItemsOnClick);
            }
        });
    }

    /**
     * 上传用户头像地址
     */
    private void changeLogo() {

        // Last step of an avatar change, called only from uploadLogo's success callback on an SDK
        // thread. imgBase64 is filled by cutPhoto just after it starts that asynchronous upload,
        // and changeLogo reads it from here.
        showPro(PersonalActivity.this);
        String md5 = "";
        // The same millisecond timestamp string goes into both the signed map and the form, so the
        // signed values and the posted values match field for field.
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //加密的集合
        Map<String, String> map = new HashMap<>();
        //1.获得dlzh
        map.put("dlzh", Global.global_user_account);
        //2.获得用户头像
        map.put("txlj",mLogoUrl);
        //3.获得要上传的imgBase64
        map.put("imgBase64",imgBase64);
        //4.获得时间戳
        map.put("timestamp", timestamp);

        // The sign covers the four map entries with the "token=<token>&" prefix; if createSign
        // throws UnsupportedEncodingException, md5 stays "" and the request is still sent with an
        // empty sign.
        try {
            String string = "token=" + Global.global_token + "&";
            md5 = SignToken.createSign(map, true, string);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // appkey and sign are posted but are not part of the signed map.
        RequestBody formBody = new FormBody.Builder()
                //1.从当前登录用户信息中获得当前用户dlzh
                .add("dlzh", Global.global_user_account)
                .add("txlj",mLogoUrl)
                .add("imgBase64",imgBase64)
                //2.appkey
                .add("appkey", Global.global_appkey)
                //3.添加时间戳
                .add("timestamp", timestamp)
                //4.md5
                .add("sign", md5)
                .build();

        Request request = new Request.Builder()
                .url(Constant.getUserLogo)
                .post(formBody)
                .build();

        // enqueue runs the callback on an OkHttp worker thread, so nothing in it touches views;
        // each outcome becomes a message for mUserInfoHandler.
        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mUserInfoHandler.obtainMessage();
                // 上传头像失败
                message.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                mUserInfoHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Outcomes: non-200 gives HTTP_ERROR; code "1" caches the URL in
                // Global.global_grtx and gives UPDATE_LOGO_SUCCESS; "2" gives TIMEOUT; any other
                // code, an unparsable body or any exception (such as a missing "code", which makes
                // get() return null) gives UPDATE_LOGO_LOSE.
                try {
                    if (response.code() != 200) {
                        // Closed here because the body is not read on this path; on the 200 path
                        // body().string() reads and closes it.
                        response.close();
                        Message message = mUserInfoHandler.obtainMessage();
                        // 连接失败
                        message.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mUserInfoHandler.sendMessage(message);
                    } else {
                        String str = response.body().string();
                        JsonObject object = Util.getGsonObject(str);
                        if (object != null) {
                            String result = object.get("code").getAsString();
                            if ("1".equals(result)) {
                                //接口返回成功
                                //缓存数据
                                Global.global_grtx = mLogoUrl;
                                //更新View
                                Message message = mUserInfoHandler.obtainMessage();
                                // The handler has no case for this code, so it only calls
                                // closePro; the new picture is already on screen from cutPhoto.
                                message.what = HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS;
                                mUserInfoHandler.sendMessage(message);
                            }else if ("2".equals(result)) {
                                Message message = mUserInfoHandler.obtainMessage();
                                // 登录超时
                                message.what = HANDLER_MASSAGE_TIMEOUT;
                                mUserInfoHandler.sendMessage(message);
                            } else {
                                Message message = mUserInfoHandler.obtainMessage();
                                // 上传头像失败
                                message.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                                mUserInfoHandler.sendMessage(message);
                            }
                        } else {
                            Message message = mUserInfoHandler.obtainMessage();
                            // 上传头像失败
                            message.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                            mUserInfoHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = mUserInfoHandler.obtainMessage();
                    // 上传头像失败
                    message.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                    mUserInfoHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Signs zydm and timestamp the same way changeLogo does, then posts to Constant.getUserInfo.
     * On code "1" the callback copies the data fields into the m* fields on the worker thread and
     * then sends CHANGE_SUCCESS, so setDefaultShow reads them on the main thread only after they
     * are written.
     */
    private void getUserInfo() {
        showPro(PersonalActivity.this);
        String md5 = "";
        long time = System.currentTimeMillis();
        String timestamp = String.valueOf(time);
        //加密的集合
        Map<String, String> map = new HashMap<>();
        //1.获得当前用户职员代码
        map.put("zydm", mZYDM);
        //2.获得时间戳
        map.put("timestamp", timestamp);

        try {
            String string = "token=" + Global.global_token + "&";
            md5 = SignToken.createSign(map, true, string);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody formBody = new FormBody.Builder()
                //1.从当前登录用户信息中获得当前用户zydm
                .add("zydm", mZYDM)
                //2.appkey
                .add("appkey", Global.global_appkey)
                //3.添加时间戳
                .add("timestamp", timestamp)
                //4.md5
                .add("sign", md5)
                .build();

        Request request = new Request.Builder()
                .url(Constant.getUserInfo)
                .post(formBody)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mUserInfoHandler.obtainMessage();
                // 获取用户信息失败
                message.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mUserInfoHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.close();
                        Message message = mUserInfoHandler.obtainMessage();
                        // 连接失败
                        message.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mUserInfoHandler.sendMessage(message);
                    } else {
                        String str = response.body().string();
                        JsonObject object = Util.getGsonObject(str);
                        if (object != null) {
                            String result = object.get("code").getAsString();
                            if ("1".equals(result)) {
                                JsonObject data = object.getAsJsonObject("data");
                                if (data != null) {
                                    // A missing key makes get() return null and a JSON null makes
                                    // getAsString throw; either lands in the catch below as a
                                    // silent CHANGE_LOSE, leaving any fields set before the
                                    // failure changed.
                                    mLogoUrl = data.get("ygtx").getAsString();
                                    mOldLogoUrl = mLogoUrl;
                                    mUserName = data.get("name").getAsString();
                                    mGender = data.get("xbdm").getAsInt();
                                    mTel = data.get("yddh").getAsString();
                                    mAccount = data.get("userAccount").getAsString();
                                    mSection = data.get("bmmc").getAsString();
                                    mAddress = data.get("lxdz").getAsString();
                                    // cyrq goes through Util.getNullKeyLong instead of a direct
                                    // get(), then is formatted by Util.getDateTime with the
                                    // yyyy-MM-dd pattern.
                                    long serverSec = Util.getNullKeyLong(data, "cyrq");
                                    mFromDataOn = Util.getDateTime(serverSec, "yyyy-MM-dd");
                                    Message message = mUserInfoHandler.obtainMessage();
                                    //设置默认状态下的显示数据
                                    message.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                                    mUserInfoHandler.sendMessage(message);
                                } else {
                                    Message message = mUserInfoHandler.obtainMessage();
                                    // 获取用户信息失败
                                    message.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                    mUserInfoHandler.sendMessage(message);
                                }
                            } else if ("2".equals(result)) {
                                Message message = mUserInfoHandler.obtainMessage();
                                // 登录超时
                                message.what = HANDLER_MASSAGE_TIMEOUT;
                                mUserInfoHandler.sendMessage(message);
                            } else {
                                // arg1 2333 tells the handler to show mErrorMsg; every other
                                // CHANGE_LOSE path leaves arg1 at 0 and shows nothing.
                                mErrorMsg = object.get("message").getAsString();
                                Message message = mUserInfoHandler.obtainMessage();
                                // 获取失败，显示服务器返回的错误信息
                                message.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                message.arg1 = 2333;
                                mUserInfoHandler.sendMessage(message);
                            }
                        } else {
                            Message message = mUserInfoHandler.obtainMessage();
                            message.what = HANDLER_MASSAGE_CHANGE_LOSE;
                            mUserInfoHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = mUserInfoHandler.obtainMessage();
                    message.what = HANDLER_MASSAGE_CHANGE_LOSE;
                    mUserInfoHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Created as a field with the no-argument constructor, so it runs on the Looper of the thread
     * building the activity, the main thread. closePro runs first for every message, including
     * codes with no case, such as UPDATE_LOGO_SUCCESS and a what of 0.
     */
    private Handler mUserInfoHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            closePro();
            switch (message.what) {

                case HANDLER_MASSAGE_CHANGE_LOSE:
                    // Only the server-message path sets arg1 to 2333; for example, a network
                    // failure reaches here with arg1 0 and shows nothing.
                    if (message.arg1 == 2333)
                        MsgToast.toast(PersonalActivity.this, mErrorMsg, "s");
                    break;
                case HANDLER_MASSAGE_CHANGE_SUCCESS:
                    setDefaultShow();
                    break;
                case HANDLER_MASSAGE_UPDATE_LOGO_LOSE:
                    MsgToast.toast(PersonalActivity.this, "图片上传失败！请重试！", "s");
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(PersonalActivity.this, "登录超时，请重新登录", "s");
                    // Opens LoginActivity with "mark" set to 1; this activity is not finished and
                    // stays in the back stack.
                    Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(PersonalActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                default:
                    break;
            }
        }
    };

    /*
    * 更新VIEW视图
    * */
    private void setDefaultShow() {
        // When the URL is empty no image is loaded and mimgLogo keeps its layout background.
        if (mLogoUrl != null && mLogoUrl.length() > 0) {
            //因为设置了背景，之前的背景会被覆盖，所以在这里请将背景设置为空
            mimgLogo.setBackgroundResource(0);
            Glide.with(this).load(mLogoUrl).into(mimgLogo);
        }
        mtvName.setText(mUserName);
        // An empty yddh falls back to Global.global_telephone for display only; mTel itself stays
        // empty and is what the phone screen receives.
        mtvTel.setText(mTel.length() > 0 ? mTel : Global.global_telephone);
        if (mGender == 1) {
            mtvGender.setText("女");
        } else {
            mtvGender.setText("男");
        }
        mtvAccount.setText(mAccount);
        mtvAddress.setText(mAddress);
        mtvSection.setText(mSection);
        mtvWorkTime.setText(mFromDataOn);
        // Only the logged-in user's own profile can be edited; the edit pages change that user.
        if (mZYDM.equals(Global.global_zydm)) {
            // Enabling only happens here and nothing in this class disables these rows again after
            // a successful load.
            mrlName.setEnabled(true);
            mrlGender.setEnabled(true);
            mrlTel.setEnabled(true);
            mimgLogo.setEnabled(true);
            personal_img_logo_canchange.setVisibility(View.VISIBLE);
            personal_tv_name_canchange.setVisibility(View.VISIBLE);
            personal_tv_gender_canchange.setVisibility(View.VISIBLE);
            personal_tv_tel_canchange.setVisibility(View.VISIBLE);
        }
    }

    //裁剪后头像的Base64字符串
    private String imgBase64 = "";

    /**
     * 修改头像：上传到OSS后再提交头像地址
     */
    private void uploadLogo() {
        // The key is Constant.OOS_HEADIMG_PATH followed directly by mFileName with no separator
        // added, and the same key is later joined to OSSConfigure.accessUrl to form the public
        // URL.
        String serveFilePath = Constant.OOS_HEADIMG_PATH + mFileName;
        // The plain-text provider signs requests with the access key id and secret held in
        // OSSConfigure.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSSConfigure.accessKeyId, OSSConfigure.accessKeySecret);

        /**
         * connectionTimeout:连接超时时间
         * socketTimeout:Socket超时时间
         */
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // 以 IP 地址为 endpoint 时 SDK 只在 Host 头里写 bucket，须给出（"<bucket>.<endpoint>"）
        conf.setIpWithHeader(OSSConfigure.bucketName + "." + Uri.parse(OSSConfigure.endpoint).getAuthority());
        //实例化OSS客户端
        oss = new OSSClient(getApplicationContext(), OSSConfigure.endpoint, credentialProvider, conf);
        //本地文件路径
        PutObjectRequest put = new PutObjectRequest(OSSConfigure.bucketName, serveFilePath, mLocalFilePath);
        // The progress callback is empty; no upload progress is shown.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // Both callbacks run on an SDK background thread: success chains straight into changeLogo,
        // failure reports through mUserInfoHandler.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //上传成功，获取文件的公开访问地址
                // presignPublicObjectURL 会丢掉 endpoint 的端口，公开地址按 accessUrl 拼（在阿里云上两者相同）
                mLogoUrl = OSSConfigure.accessUrl + "/" + serveFilePath;
                mOldLogoUrl = mLogoUrl;
                // 删除本地头像
                File file1 = new File(mLocalFilePath);
                // Removes the cropped cache file and the camera temp file; after an album pick
                // mTempPhoto is still "", new File("") does not exist, and nothing is deleted for
                // it.
                if (file1.exists()) {
                    file1.delete();
                }
                File file2 = new File(mTempPhoto);
                if (file2.exists()) {
                    file2.delete();
                }

                //调用修改用户头像地址
                if (mLogoUrl != null && mLogoUrl.length() > 0)
                    changeLogo();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // If both exceptions are set, serviceException is checked second and wins with
                // HTTP_ERROR; if neither is set, what stays 0 and the handler only calls closePro.
                Message message = mUserInfoHandler.obtainMessage();
                // 上传头像失败
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    message.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                }
                if (serviceException != null) {
                    // 服务异常
                    message.what = HANDLER_MESSAGE_HTTP_ERROR;
                }
                mUserInfoHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取权限后的处理方法
     *
     * @param requestCode  请求权限时的 requestCode
     * @param grantResults 两种状态，PERMISSION_GRANTED 和 PERMISSION_DENIED
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the CAMERA request made by picPopupItemsOnClick. An empty grantResults
        // array does nothing. A grant repeats the popup's camera launch; a denial opens this app's
        // settings page, then finishes and ends the process.
        switch (requestCode) {
            //拍照的请求标志
            case 1:
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // SDCard已挂载
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)
                            ) {

                        Intent getImageByCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes into a MediaStore entry created for CHECK_PHOTO_PATH
                        // plus a new jpg name; mPhotoUri keeps that entry for the crop step in
                        // onActivityResult.
                        mTempPhoto = Constant.CHECK_PHOTO_PATH + File.separator + FileUtil.getFileName("jpg");
                        File file = new File(mTempPhoto);
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA,file.getAbsolutePath());
                        mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        getImageByCamera.putExtra(
                                MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        startActivityForResult(
                                getImageByCamera, REQUEST_CODE_TAKE_PHOTO);
                    } else {
                        MsgToast.toast(getApplicationContext(), "请确认插入内存卡", "s");
                    }
                } else {
                    //用户拒绝权限，引导用户手动开启权限。
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    // System.exit(0) runs after the settings screen has been started, ending this
                    // app's process while the settings page stays open.
                    finish();
                    System.exit(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request codes 7, 8 and 9 must stay distinct from 33, 44, 100 and 110 and from each other,
     * because onActivityResult tells every result apart by code alone.
     */
    private static final int REQUEST_CODE_USER_ALBUM = 7;
    private static final int REQUEST_CODE_TAKE_PHOTO = 8;
    private static final int REQUEST_CODE_CUT_PHOTO = 9;
    /**
     * Bitmap returned by the crop screen, shown in mimgLogo and recycled in onDestroy.
     */
    private Bitmap mLocalBitmap;
    /**
     * MediaStore Uri the camera writes to; the TAKE_PHOTO result ignores its Intent and crops this
     * Uri.
     */
    private Uri mPhotoUri;

    /*
     * 处理拍照、相册、裁剪及各修改页面返回的结果
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result, whatever its code, just calls closePro. Otherwise the avatar chain
        // continues: album goes to doPhoto, camera goes straight to crop, crop goes to cutPhoto;
        // the edit-screen codes update single fields.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            closePro();
        } else {
            switch (requestCode) {
                case REQUEST_CODE_USER_ALBUM:
                    doPhoto(data);
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    // The camera result Intent is not read; the photo was written to mPhotoUri
                    // through EXTRA_OUTPUT.
                    startPhotoZoom(mPhotoUri);
                    break;
                case REQUEST_CODE_CUT_PHOTO:
                    if (data != null) {
                        cutPhoto(data);
                    } else {
                        closePro();
                    }
                    break;
                case RESULTTEXTVIEW:
                    if (data != null) {
                        String gender = data.getExtras().getString("xb");
                        mtvGender.setText(gender);
                    }
                    break;
                case RESULTPHONE:
                    if (data != null) {
                        // mTel is updated, not just the view, so the next tap on the tel or gender
                        // row passes the new number.
                        mTel = data.getExtras().getString("phone");
                        mtvTel.setText(mTel);
                    }
                    break;
                case REQUESTEMAIL:
                    if (data != null) {
                        String resultemail = data.getExtras().getString("dzyx");
                        mtvEmail.setText(resultemail);
                    }
                    break;
                case RESULTCHANGEPERSONAL:
                    if (data != null) {
                        mUserName = data.getExtras().getString("name");
                        mtvName.setText(mUserName);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 裁剪图片
     *
     * @param data
     */
    private void cutPhoto(Intent data) {
        // The crop screen was asked for return-data, so the bitmap arrives in the "data" extra. It
        // is saved as a jpg in the external cache dir and uploaded; whether or not the save
        // succeeds, the bitmap is shown and converted to imgBase64.
        showPro(this);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                mLocalBitmap = (Bitmap) data.getExtras().get("data");
                //输出头像
                String sdcardPath = getExternalCacheDir().getPath();
                mFileName = FileUtil.getFileName("jpg");
                mLocalFilePath = sdcardPath + File.separator + mFileName;
                File baseFile = new File(mLocalFilePath);
                if (baseFile == null) {
                    Toast.makeText(this, "SD卡不存在，请插入SD卡", Toast.LENGTH_SHORT).show();
                } else {
                    //将图片保存到本地
                    boolean isSuccess = FileUtil.saveBitmap(mLocalBitmap, sdcardPath, mFileName);
                    if (isSuccess) {
                        //开始上传头像
                        uploadLogo();
                    } else {
                        mUserInfoHandler.sendEmptyMessage(HANDLER_MASSAGE_UPDATE_LOGO_LOSE);
                    }
                    mimgLogo.setBackground(null);
                    // Assigned after uploadLogo has started its asynchronous put; changeLogo reads
                    // it later from that put's success callback.
                    imgBase64 = bitmapToBase64(mLocalBitmap);
                    mimgLogo.setImageBitmap(mLocalBitmap);
                }
            } else {
                // No extras means no bitmap came back, so closePro is called and nothing is
                // uploaded.
                closePro();
            }
        }
    }

    /**
     * 处理从相册选取的图片
     *
     * @param data
     */
    private void doPhoto(Intent data) {
        // A content Uri from the picker is preferred; otherwise a bitmap in the "data" extra is
        // first inserted into MediaStore so the crop screen gets a Uri. With neither, nothing
        // happens.
        if (data != null) {
            Uri mImageCaptureUri = data.getData();
            if (mImageCaptureUri != null) {
                startPhotoZoom(mImageCaptureUri);
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    mImageCaptureUri = Uri.parse(
                            MediaStore.Images.Media .insertImage(
                                    getContentResolver(), imageBitmap, null,
                                    null)
                    );

                    startPhotoZoom(mImageCaptureUri);
                }
            }
        }
    }


    /**
     * Asks the crop screen for a square 1:1 selection scaled to 300 by 300 and, because
     * return-data is true, for the bitmap inside the result Intent, which cutPhoto reads from its
     * "data" extra.
     */
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        //设置Uri和类型
        intent.setDataAndType(uri, "image/*");
        //宽高的比例
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        //设置输出剪切的图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // 返回的数据是bitmap类型
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);

    }

    /**
     * 释放位图并关闭数据库
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps recycle from running twice on the same bitmap.
        if (mLocalBitmap != null && !mLocalBitmap.isRecycled()) {
            mLocalBitmap.recycle();
        }

        if (db != null) {
            db.SQLiteClose();
        }
    }

    /**
     * 监听控制返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the event, so the default back handling does not run after
            // finish.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将本地的位图转换为字符串
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Returns null for a null bitmap or when an IOException is caught. The bitmap is
        // compressed to JPEG at quality 100, and Base64.DEFAULT inserts line breaks into the text,
        // which are then part of the signed and posted imgBase64 value.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes, and the second close in finally does nothing either.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /*
     * 实现点击弹出框的点击事件的接口
     * */
    private View.OnClickListener picPopupItemsOnClick = new View.OnClickListener() {

        // The camera button checks the CAMERA permission: if granted, it launches the camera
        // exactly as onRequestPermissionsResult does; if not, it asks with request code 1 and that
        // callback takes over. The album button picks an image from external storage.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photograph:

                    int isHave = ContextCompat.checkSelfPermission(PersonalActivity.this, Manifest.permission.CAMERA);
                    if(isHave == PackageManager.PERMISSION_GRANTED) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)
                                ) {

                            Intent getImageByCamera = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            mTempPhoto = Constant.CHECK_PHOTO_PATH + File.separator + FileUtil.getFileName("jpg");
                            File file = new File(mTempPhoto);
                            ContentValues contentValues = new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA,file.getAbsolutePath());
                            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            getImageByCamera.putExtra(
                                    MediaStore.EXTRA_OUTPUT, mPhotoUri );
                            startActivityForResult(
                                    getImageByCamera, REQUEST_CODE_TAKE_PHOTO);
                        } else {
                            MsgToast.toast(getApplicationContext(), "请确认插入内存卡", "s");
                        }
                    }
                    else{
                        MsgToast.toast(PersonalActivity.this, "请开启相机权限", "s");
                        // Request code 1 must match the case in onRequestPermissionsResult, or a
                        // granted permission would not start the camera.
                        ActivityCompat.requestPermissions(PersonalActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    }
                    break;

                case R.id.btn_user_album:
                    //本地相册
                    Intent intentPic = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intentPic.setType("image/*");
                    startActivityForResult(intentPic,
                            REQUEST_CODE_USER_ALBUM);
                    break;

                default:
                    break;
            }

            // Dismisses the popup after any click, including ids with no case.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };


}
