/*
 * Shows and edits a company profile. On creation it posts a signed form request for the company
 * record, parses the JSON on an OkHttp thread into the string fields, and passes control back
 * through mCompanyHandler, which writes the record to the local database and fills the views. Row
 * taps open edit screens with startActivityForResult, and onActivityResult copies the returned
 * values into fields and views. Changing the logo chains a camera or gallery pick, a 300x300 crop,
 * a save to the external cache, an OSS upload and then a signed request that records the new URL.
 * Network callbacks only set fields and post message codes; the handler ignores them after
 * onDestroy.
 */
package com.brivibex.caiyunguanjia.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 企业信息设置界面。
 * 显示企业信息：头像，名称，税号，地址，电话等
 */

public class CompanyFileActivity extends BaseActivity {

    /**
     * Message codes posted from network and OSS callbacks and dispatched in
     * mCompanyHandler.handleMessage; the numbers only need to be distinct from each other.
     */
    private final static int HANDLER_MASSAGE_CHANGE_SUCCESS = 1;          //获取公司信息成功
    private final static int HANDLER_MASSAGE_CHANGE_LOSE = 2;             //获取公司信息失败
    private final static int HANDLER_MESSAGE_HTTP_ERROR = 99;             //http请求错误
    private final static int HANDLER_MASSAGE_TIMEOUT = 88;                //登录超时
    private final static int HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS = 5;     //修改公司头像成功
    private final static int HANDLER_MASSAGE_UPDATE_LOGO_LOSE = 6;        //修改公司头像失败
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * extra to read and which view to update.
     */
    private static final int RESULTCOMPANYNAME = 66;
    private static final int RESULTTEL = 55;
    private static final int RESULTNSRSBHCODE = 110;
    private static final int RESULTYYZZBH = 111;
    private static final int REQUEST_REGION_PICK_ADDRESS = 11;//详细地址

    private static final int REQUEST_CODE_USER_ALBUM = 7;//选择相册(头像)
    private static final int REQUEST_CODE_TAKE_PHOTO = 8;//拍照
    private static final int REQUEST_CODE_CUT_PHOTO = 9;//裁剪
    private static final int REQUEST_REGION_PICK_INDUSTRY = 10;//所属行业

    private static final int MSG_VISIBLE = 15;
    private static final int MSG_ERROR = 16;

    /**
     * Cropped logo bitmap from the crop result; it is shown as a preview, saved to disk, and
     * recycled in onDestroy.
     */
    private Bitmap mLocalBitmap;

    /**
     * Profile fields are written by the network thread, by the database read and by
     * onActivityResult, and read by setDefaultShow and saveCompanyInformation.
     */
    private String mCompanyName = "";//公司名称
    private String mNSRSBH = "";//纳税人识别号
    private String mFaRenSFZH = "";
    private String mBGDH = "";
    private String mTelephoneNumber = "";//电话
    private String mCZHM = "";//传真号码
    private String mQQ = "";
    private String mEmail = "";
    private String mYYZZBH = "";
    private String mFaRen = "";
    private String mIndustry = "";//所属行业
    private String mAddress = "";
    /**
     * Server message for a failed fetch; it is set before the CHANGE_LOSE message carrying arg1
     * 2333 is posted, so the handler can show it.
     */
    private String mErrorMsg = "";
    /**
     * Set together with mFileName by cutPhoto after the bitmap is saved; uploadLogo reads both, so
     * they must be set before any upload.
     */
    private String mLocalFilePath = "";//本地头像地址
    private String mFileName = "";//文件名
    /**
     * Comes from the server, the database or a finished upload; setDefaultShow loads it with Glide
     * only when it is non-empty.
     */
    private String mLogoUrl = "";
    /**
     * Only the camera branch assigns this path; the upload success callback deletes the file it
     * names.
     */
    private String mTempPhoto = "";//拍照头像路径
    /**
     * MediaStore URI the camera writes to; on REQUEST_CODE_TAKE_PHOTO it is handed to the crop
     * screen instead of the result Intent.
     */
    private Uri mPhotoUri;

    /**
     * Opened in onCreate and closed in onDestroy; saveCompanyInformation uses it from a worker
     * thread.
     */
    private DBManager db;//数据库管理类
    /**
     * Replaced on each logo tap and dismissed by picPopupItemsOnClick after any item is pressed.
     */
    private PicPopupWindow mPopupWindow;//上传头像PopupWindow
    /**
     * One client is shared by the company fetch and the logo update request.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Built anew on each call to uploadLogo.
     */
    private OSS oss = null;
    /**
     * Set in onDestroy so that handler messages arriving later are dropped before they touch
     * views.
     */
    private boolean mDestroyed = false;

    private LinearLayout mllAll;
    private LinearLayout mllPop;
    private RelativeLayout mrlBack;
    private RelativeLayout mrlLogo;
    private RelativeLayout mrlCompanyName;
    private RelativeLayout mrlCompanyCode;
    private RelativeLayout mrlCompanyNumber;
    private RelativeLayout mrlCompanyAddress;
    private RelativeLayout mrlCompanyHY;
    private RelativeLayout mrlCompanyFR;
    private ImageView mimgLogo;
    private ImageView company_tv_name_canchange;
    private ImageView company_tv_code_canchange;
    private ImageView company_tv_number_canchange;
    private MarqueeTextView mtvCompanyName;
    private TextView mtvNSRSBH;
    private TextView mtvYYZZBM;
    private MarqueeTextView mtvAddress;
    private TextView mtvIndustry;
    private TextView mtvPhone;

    /**
     * db must exist before getCompanyFile, because a successful fetch saves to it. Views are found
     * before onClick attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_file);

        //初始化数据库管理类
        db = new DBManager(this);

        initViews();

        onClick();

        //加载数据
        getCompanyFile();
    }

    /**
     * Binds the layout views to fields; onClick and setDefaultShow depend on these references
     * being set.
     */
    private void initViews() {
        mllPop = (LinearLayout) findViewById(R.id.company_pop_layout);
        mllAll = (LinearLayout) findViewById(R.id.company_ll_all);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlLogo = (RelativeLayout) findViewById(R.id.company_rl_logo);
        mrlCompanyName = (RelativeLayout) findViewById(R.id.company_rl_name);
        mrlCompanyCode = (RelativeLayout) findViewById(R.id.company_rl_code);
        mrlCompanyNumber = (RelativeLayout) findViewById(R.id.company_rl_number);
        mrlCompanyHY = (RelativeLayout) findViewById(R.id.company_rl_hangye);
        mrlCompanyAddress = (RelativeLayout) findViewById(R.id.company_rl_address);
        mimgLogo = (ImageView) findViewById(R.id.company_img_logo);
        company_tv_name_canchange = (ImageView) findViewById(R.id.company_tv_name_canchange);
        company_tv_code_canchange = (ImageView) findViewById(R.id.company_tv_code_canchange);
        company_tv_number_canchange = (ImageView) findViewById(R.id.company_tv_number_canchange);
        mtvCompanyName = (MarqueeTextView) findViewById(R.id.company_tv_name);
        mtvNSRSBH = (TextView) findViewById(R.id.company_tv_code);
        mtvYYZZBM = (TextView) findViewById(R.id.company_tv_number);
        mtvAddress = (MarqueeTextView) findViewById(R.id.company_tv_address);
        mtvPhone = (TextView) findViewById(R.id.company_tv_tel);
    }

    /**
     * Attaches tap handlers. Edit rows pass the current values as extras, and each result returns
     * to onActivityResult under its own request code.
     */
    private void onClick() {
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A tap on the page background closes the soft keyboard for that window.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // The logo row and the logo image both open the same picture popup, whose buttons are
        // handled by picPopupItemsOnClick.
        mrlLogo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mPopupWindow = new PicPopupWindow(CompanyFileActivity.this, mllPop, picPopupItemsOnClick);
            }
        });
        mimgLogo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mPopupWindow = new PicPopupWindow(CompanyFileActivity.this, mllPop, picPopupItemsOnClick);
            }
        });
        mrlCompanyName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The name editor gets the code, logo and phone along with the name; it returns
                // the new value under the "name" key.
                startActivityForResult(new Intent(CompanyFileActivity.this, ChangeCompanyNameActivity.class).putExtra("company_name", mCompanyName)
                        .putExtra("nsrsbh", mNSRSBH).putExtra("logo", mLogoUrl).putExtra("tel", mTelephoneNumber), RESULTCOMPANYNAME);
            }
        });
        mrlCompanyCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The code editor returns its value under "nsrsbh", which is read back in the
                // RESULTNSRSBHCODE case.
                startActivityForResult(new Intent(CompanyFileActivity.this, ChangeCompanyCodeActivity.class).putExtra("nsrsbh", mNSRSBH)
                        .putExtra("name", mCompanyName).putExtra("logo", mLogoUrl).putExtra("tel", mTelephoneNumber), RESULTNSRSBHCODE);
            }
        });
        mrlCompanyNumber.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The result comes back under "yyzzbh"; onActivityResult also saves it locally so
                // other edit screens read the new value.
                startActivityForResult(new Intent(CompanyFileActivity.this, ChangeCompanyCodeTwoActivity.class).putExtra("yyzzbh", mYYZZBH)
                        .putExtra("nsrsbh", mNSRSBH).putExtra("name", mCompanyName).putExtra("logo", mLogoUrl).putExtra("tel", mTelephoneNumber), RESULTYYZZBH);
            }
        });
        mrlCompanyAddress.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // No extras are sent; the address screen returns an "address" extra that is shown
                // but not saved or uploaded here.
                startActivityForResult(new Intent(CompanyFileActivity.this, ChangeAddressActivity.class), REQUEST_REGION_PICK_ADDRESS);
            }
        });
    }

    /**
     * Uploads the file at mLocalFilePath to OSS under OOS_HEADIMG_PATH plus mFileName. On success
     * it builds a public URL and calls changeLogo; on failure it posts an error code. Any failure
     * ends in a handler message, which closes the spinner that cutPhoto opened.
     */
    private void uploadLogo() {

        //获取文件在OOS上的路径
        final String serveFilePath = Constant.OOS_HEADIMG_PATH + mFileName;

        // Signs requests with the key pair from OSSConfigure.
        OSSCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider(OSSConfigure.accessKeyId, OSSConfigure.accessKeySecret);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // 以 IP 地址为 endpoint 时 SDK 只在 Host 头里写 bucket，须给出（"<bucket>.<endpoint>"）
        conf.setIpWithHeader(OSSConfigure.bucketName + "." + Uri.parse(OSSConfigure.endpoint).getAuthority());
        // A new client is built for every upload, with the endpoint and the configuration above.
        oss = new OSSClient(getApplicationContext(), OSSConfigure.endpoint, credentialProvider, conf);

        //上传本地文件到oos
        PutObjectRequest put = new PutObjectRequest(OSSConfigure.bucketName, serveFilePath, mLocalFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Progress is not reported; the callback is left empty.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The result callbacks run off the UI thread, so they only set fields, delete files and
        // post messages. mLogoUrl is assigned before changeLogo runs, so the request carries the
        // new address.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //获取上传到oos上的文件访问的url
                // presignPublicObjectURL 会丢掉 endpoint 的端口，公开地址按 accessUrl 拼（在阿里云上两者相同）
                mLogoUrl = OSSConfigure.accessUrl + "/" + serveFilePath;

                //删除缓存文件
                File localUpdateFile = new File(mLocalFilePath);
                // Removes the cropped JPEG from the cache once it is stored remotely.
                if (localUpdateFile.exists()) {
                    localUpdateFile.delete();
                }

                //删除缓存文件
                File localTempPhoto = new File(mTempPhoto);
                // Removes the full-size camera photo as well; this file exists only when the photo
                // came from the camera.
                if (localTempPhoto.exists()) {
                    localTempPhoto.delete();
                }

                // Sends the address to the server only when it is non-empty.
                if (mLogoUrl != null && mLogoUrl.length() > 0) {
                    //上传到服务器上
                    changeLogo();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A client error maps to UPDATE_LOGO_LOSE and a service error to HTTP_ERROR. When
                // both are present, the service code wins because it is assigned second.
                Message msg = mCompanyHandler.obtainMessage();
                // 请求异常
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                }

                if (serviceException != null) {
                    msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                }

                mCompanyHandler.sendMessage(msg);
            }
        });
    }

    /**
     * ********************************************************************************
     * **********修改企业LOGO
     * ********************************************************************************
     */
    private void changeLogo() {
        // Records mLogoUrl as the new logo through a signed POST. The signed map holds dljgbm,
        // dljguuid, txlj and timestamp, with the token as a prefix; the form sends the same values
        // plus appkey and sign. If signing throws, sign is sent as an empty string.
        String md5Str = "";
        //获取系统当前时间(单位: 毫秒)
        long time = System.currentTimeMillis();
        // The same millisecond timestamp goes into the signed map and into the form, so the server
        // can recompute a matching sign.
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("txlj", mLogoUrl);
        map.put("timestamp", timeStr);
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("dljgbm", Global.global_dljgbm)//代理机构编码
                .add("dljguuid", Global.global_dljguuid)
                .add("txlj", mLogoUrl)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.changlogo)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on its own thread, so results reach the UI only through
        // mCompanyHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCompanyHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                mCompanyHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // A non-200 response has its body closed without being read and is reported as
                    // an HTTP error.
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mCompanyHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCompanyHandler.sendMessage(msg);
                    } else {
                        JsonObject jsonResponse = Util.getGsonObject(response.body().string());
                        if (jsonResponse != null) {
                            String result = jsonResponse.get("code").getAsString();
                            // The code "1" means success: Global.global_grtx is updated so other
                            // screens use the new logo. "2" sends the user to login, and any other
                            // code counts as a failed upload.
                            if ("1".equals(result)) {
                                Global.global_grtx = mLogoUrl;

                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS;
                                mCompanyHandler.sendMessage(msg);
                            } else if ("2".equals(result)) {
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCompanyHandler.sendMessage(msg);
                            } else {
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                                mCompanyHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCompanyHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                            mCompanyHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mCompanyHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_UPDATE_LOGO_LOSE;
                    mCompanyHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * ********************************************************************************
     * **********获取企业信息
     * ********************************************************************************
     */
    private void getCompanyFile() {
        // Shows the spinner; closePro in the handler hides it again when any result message
        // arrives. The signed map holds dljgbm, dljguuid and timestamp, with the token prefix.
        showPro(this);
        String md5Str = "";
        //获取系统当前时间(单位: 毫秒)
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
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
                .add("dljgbm", Global.global_dljgbm)//代理机构编码
                .add("dljguuid", Global.global_dljguuid)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();
        Request request = new Request.Builder()
                .url(Constant.getDbCompanyInfo)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Posts exactly one handler message on every path, whether success, error, timeout or
        // exception, so the spinner never stays open.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCompanyHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                mCompanyHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code() != 200) {
                        response.body().close();
                        Message msg = mCompanyHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCompanyHandler.sendMessage(msg);
                    } else {
                        JsonObject json = Util.getGsonObject(response.body().string());
                        if (json != null) {
                            String result = json.get("code").getAsString();
                            // On "1", every field is read from "data". A missing key makes Gson
                            // return null and getAsString throw, so the catch below turns a
                            // partial record into CHANGE_LOSE.
                            if ("1".equals(result)) {
                                JsonObject jsonData = json.getAsJsonObject("data");
                                if (jsonData != null) {
                                    // The fields are assigned on the network thread before the
                                    // success message is sent, so the handler sees the complete
                                    // values.
                                    mLogoUrl = jsonData.get("logo").getAsString();
                                    mCompanyName = jsonData.get("name").getAsString();
                                    mTelephoneNumber = jsonData.get("sjhm").getAsString();
                                    mNSRSBH = jsonData.get("nsrsbh").getAsString();
                                    mYYZZBH = jsonData.get("yyzz").getAsString();
                                    mAddress = jsonData.get("xxdz").getAsString();
                                    mEmail = jsonData.get("email").getAsString();

                                    Message msg = mCompanyHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_CHANGE_SUCCESS;
                                    mCompanyHandler.sendMessage(msg);
                                } else {
                                    Message msg = mCompanyHandler.obtainMessage();
                                    msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                    mCompanyHandler.sendMessage(msg);
                                }
                            } else if ("2".equals(result)) {
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_TIMEOUT;
                                mCompanyHandler.sendMessage(msg);
                            } else {
                                // Keeps the server text, and arg1 2333 tells the handler to show
                                // it; other CHANGE_LOSE messages fail silently.
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mCompanyHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                                msg.arg1 = 2333;
                                mCompanyHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = mCompanyHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                            mCompanyHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Message msg = mCompanyHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_CHANGE_LOSE;
                    mCompanyHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Built during construction on the main thread, so it handles messages on the main looper and
     * may touch views.
     */
    private Handler mCompanyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Views may already be gone after onDestroy, so late messages do nothing.
            if (mDestroyed) {
                return;
            }
            // Every message ends the spinner, whichever request started it.
            closePro();
            switch (msg.what) {
                //获取公司默认数据成功
                case HANDLER_MASSAGE_CHANGE_SUCCESS:
                    //保存在数据库中
                    saveCompanyInformation();

                    setDefaultShow();
                    break;
                // Only failures that carry a server message are shown; network failures and bad
                // data give no feedback.
                case HANDLER_MASSAGE_CHANGE_LOSE:
                    //服务器返回了错误信息
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(CompanyFileActivity.this, mErrorMsg, "s");
                    }
                    break;
                //修改LOGO
                case HANDLER_MASSAGE_UPDATE_LOGO_SUCCESS:
                    //刷新logo
                    setDefaultShow();

                    //保存在数据库中
                    saveCompanyInformation();
                    break;
                case HANDLER_MASSAGE_UPDATE_LOGO_LOSE:
                    MsgToast.toast(CompanyFileActivity.this, "图片上传失败！请重试！", "s");
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(CompanyFileActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                // Opens the login screen with mark 1, while this screen stays on the back stack.
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(CompanyFileActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(CompanyFileActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 取出本地数据库中的数据
     */
    private void getDBCompany() {

        //判断数据库中是否存在这个表
        boolean resule = db.tableIsExist("company_information");
        if (resule) {

            //在数据库中查询
            String findSql = "select * from company_information where user_account= ? ";
            Cursor cursor = db.find(findSql, new String[]{Global.global_user_account});

            // With zero rows the fields keep their previous values, and setDefaultShow below shows
            // them as they are.
            if (cursor.getCount() != 0) {

                while (cursor.moveToNext()) {
                    mLogoUrl = cursor.getString(cursor.getColumnIndex("logo"));
                    mCompanyName = cursor.getString(cursor.getColumnIndex("name"));
                    mNSRSBH = cursor.getString(cursor.getColumnIndex("nsrsbh"));
                    mTelephoneNumber = cursor.getString(cursor.getColumnIndex("sjhm"));
                    mAddress = cursor.getString(cursor.getColumnIndex("xxdz"));
                    mYYZZBH = cursor.getString(cursor.getColumnIndex("yyzz"));
                }
            }
            cursor.close();
        } else {//数据库中不存在这个表的话，就去服务器取数据

            // The fetch is asynchronous, so setDefaultShow below first shows the current fields;
            // the success message fills the views again later.
            if (Global.global_zydm.length() != 0) {
                getCompanyFile();
            }
        }

        setDefaultShow();
    }

    /**
     * 保存在数据库中
     */
    private void saveCompanyInformation() {

        // Writes to the database on a worker thread so the UI thread is not blocked. The fields
        // are read when the thread runs, not when the method is called.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A positional array (id, telephone, name, code, logo, phone, address, an empty
                // string, licence) and a ContentValues of six named columns are both handed to
                // db.saveCompanyDB.
                Object[] ogjInsert = new Object[]{
                        Global.global_id,
                        Global.global_telephone,
                        mCompanyName,
                        mNSRSBH,
                        mLogoUrl,
                        mTelephoneNumber,
                        mAddress,
                        "",
                        mYYZZBH
                };

                ContentValues value = new ContentValues();
                value.put("name", mCompanyName);
                value.put("nsrsbh", mNSRSBH);
                value.put("logo", mLogoUrl);
                value.put("sjhm", mTelephoneNumber);
                value.put("xxdz", mAddress);
                value.put("yyzz", mYYZZBH);

                //存储在数据库中
                db.saveCompanyDB(ogjInsert, value);

            }
        }).start();

    }

    /**
     * 将数据显示在列表
     */
    private void setDefaultShow() {

        //显示logo
        if (mLogoUrl != null && mLogoUrl.length() > 0) {
            // Clears the placeholder background so the image Glide loads is not drawn over it.
            mimgLogo.setBackgroundResource(0);
            Glide.with(this).load(mLogoUrl).into(mimgLogo);
        }

        //显示其他
        mtvCompanyName.setText(mCompanyName);
        mtvNSRSBH.setText(mNSRSBH);
        mtvPhone.setText(mTelephoneNumber);
        mtvYYZZBM.setText(mYYZZBH);
        mtvAddress.setText(mAddress);

        // Hides the markers on the name, code and licence rows on every refresh.
        company_tv_name_canchange.setVisibility(View.INVISIBLE);
        company_tv_code_canchange.setVisibility(View.INVISIBLE);
        company_tv_number_canchange.setVisibility(View.INVISIBLE);
    }

    /**
     * 头像处理点击事件
     */
    private View.OnClickListener picPopupItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The camera button needs the CAMERA permission and mounted external storage. The
            // photo is written to a MediaStore entry whose DATA column is a new file under
            // CHECK_PHOTO_PATH, and that URI is passed as EXTRA_OUTPUT. Without the permission it
            // asks for it with request code 1.
            switch (v.getId()) {
                case R.id.btn_photograph:

                    //判断打开相机权限是否已开启
                    int isHave = ContextCompat.checkSelfPermission(CompanyFileActivity.this, Manifest.permission.CAMERA);
                    //已经开启
                    if (isHave == PackageManager.PERMISSION_GRANTED) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

                            //储存路径
                            mTempPhoto = Constant.CHECK_PHOTO_PATH + File.separator + FileUtil.getFileName("jpg");
                            File file = new File(mTempPhoto);
                            ContentValues contentValues = new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                            startActivityForResult(getImageByCamera, REQUEST_CODE_TAKE_PHOTO);
                        } else {

                            MsgToast.toast(getApplicationContext(), "请确认插入内存卡", "s");
                        }
                    } else {
                        //没有权限，请求授予
                        MsgToast.toast(CompanyFileActivity.this, "请开启相机权限", "s");
                        // The camera is started again from onRequestPermissionsResult once the
                        // user answers.
                        ActivityCompat.requestPermissions(CompanyFileActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 1);
                    }
                    break;
                // The gallery pick returns an Intent that doPhoto handles, under
                // REQUEST_CODE_USER_ALBUM.
                case R.id.btn_user_album:
                    //相册选图
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_CODE_USER_ALBUM);
                    break;
                default:
                    break;
            }

            // The popup closes after any button, including ids the switch does not handle.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the camera permission asked for in picPopupItemsOnClick. An empty
        // result, as when the dialog is cancelled, is ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length == 0) {
                    break;
                }
                // If granted, it repeats the camera launch from the popup handler, including the
                // new mTempPhoto path and mPhotoUri.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

                        //储存路径
                        mTempPhoto = Constant.CHECK_PHOTO_PATH + File.separator + FileUtil.getFileName("jpg");
                        File file = new File(mTempPhoto);
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        startActivityForResult(getImageByCamera, REQUEST_CODE_TAKE_PHOTO);
                    } else {

                        MsgToast.toast(getApplicationContext(), "请确认插入内存卡", "s");
                    }
                } else {
                    // Permission Denied
                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    localIntent.setData(uri);
                    startActivity(localIntent);
                    finish();
                    System.exit(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //点击返回，关闭加载动画
        if (resultCode == 0) {
            closePro();
        } else {
            switch (requestCode) {
                //拍照
                case REQUEST_CODE_TAKE_PHOTO:
                    // The camera wrote to mPhotoUri, so the result Intent is not read.
                    startPhotoZoom(mPhotoUri);
                    break;
                //相册选图
                case REQUEST_CODE_USER_ALBUM:
                    doPhoto(data);
                    break;
                case REQUEST_CODE_CUT_PHOTO:
                    // The crop screen was asked for return-data, so the cropped bitmap arrives in
                    // the extras.
                    if (data != null) {
                        cutPhoto(data);
                    } else {
                        closePro();
                    }
                    break;
                case REQUEST_REGION_PICK_INDUSTRY:
                    if (data != null) {
                        mIndustry = data.getStringExtra("industry");
                        if (mIndustry != null && mIndustry.length() > 0) {
                            mtvIndustry.setText(mIndustry);
                        }
                    }
                    break;
                // The address is shown but not saved, unlike the licence number below.
                case REQUEST_REGION_PICK_ADDRESS:
                    if (data != null) {
                        mAddress = data.getStringExtra("address");
                        if (mAddress != null && mAddress.length() > 0) {
                            mtvAddress.setText(mAddress);
                        }
                    }
                    break;
                // A null or empty name is stored in the field but does not replace the text on
                // screen; the same applies to the other cases.
                case RESULTCOMPANYNAME:
                    if (data != null) {
                        mCompanyName = data.getExtras().getString("name");
                        if (mCompanyName != null && mCompanyName.length() > 0) {
                            mtvCompanyName.setText(mCompanyName);
                        }
                    }
                    break;
                case RESULTNSRSBHCODE:
                    if (data != null) {
                        mNSRSBH = data.getExtras().getString("nsrsbh");
                        if (mNSRSBH != null && mNSRSBH.length() > 0) {
                            mtvNSRSBH.setText(mNSRSBH);
                        }
                    }
                    break;
                case RESULTYYZZBH:
                    if (data != null) {
                        mYYZZBH = data.getExtras().getString("yyzzbh");
                        if (mYYZZBH != null && mYYZZBH.length() > 0) {
                            mtvYYZZBM.setText(mYYZZBH);
                            // 其他修改页从本地库取执照编号一并提交，须先存下新值，否则会把它改回去
                            saveCompanyInformation();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 对拍照获取的头像进行裁剪及处理
     */
    private void cutPhoto(Intent data) {
        // Opens the spinner, saves the cropped bitmap to the external cache under a new jpg name
        // and starts the upload. A failed save closes the spinner at once; otherwise the upload's
        // handler message closes it.
        showPro(this);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The "data" extra holds the bitmap returned by the crop screen.
                mLocalBitmap = (Bitmap) data.getExtras().get("data");
                //缓存目录
                String saveDir = this.getExternalCacheDir().getPath();
                //图文件名称
                mFileName = FileUtil.getFileName("jpg");
                //头像文件完整路径
                mLocalFilePath = saveDir + File.separator + mFileName;

                File baseFile = new File(mLocalFilePath);
                if (baseFile == null) {
                    Toast.makeText(this, "SD卡不存在，请插入SD卡", Toast.LENGTH_SHORT).show();
                } else {
                    //保存到SD卡
                    boolean isSuccess = FileUtil.saveBitmap(mLocalBitmap, saveDir, mFileName);
                    if (isSuccess) {
                        //上传到服务器
                        uploadLogo();
                    } else {
                        closePro();
                    }

                    // The local bitmap is shown at once, even when the save failed.
                    mimgLogo.setBackground(null);
                    mimgLogo.setImageBitmap(mLocalBitmap);
                }
            } else {
                closePro();
            }
        }
    }

    /**
     * 选择图库图片
     */
    private void doPhoto(Intent data) {
        // A gallery result usually carries a content URI that can be cropped directly. If it has
        // only a bitmap in its extras, the bitmap is first inserted into MediaStore to get a URI
        // for the crop screen. A null Intent is ignored.
        if (data != null) {

            Uri mImageCaptureUri = data.getData();
            if (mImageCaptureUri != null) {
                startPhotoZoom(mImageCaptureUri);
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap imageBitmap = (Bitmap) extras.get("data");

                    // 外界的程序访问ContentProvider所提供数据 可以通过ContentResolver接口
                    ContentResolver cr = this.getContentResolver();
                    Uri mImageCaptureUri1 = Uri.parse(MediaStore.Images.Media.insertImage(cr, imageBitmap, null, null));

                    startPhotoZoom(mImageCaptureUri1);
                }
            }
        }
    }

    /**
     * 图片裁剪
     */
    public void startPhotoZoom(Uri uri) {
        // Starts the system crop activity on the image: a 1:1 aspect, 300x300 output, and the
        // bitmap returned in the result extras, which cutPhoto reads under REQUEST_CODE_CUT_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 开启裁剪：打开的Intent所显示的View可裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪输出大小
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag and the cleared queue together stop network callbacks from updating views after
        // destruction; the bitmap is then freed and the database closed.
        mDestroyed = true;
        mCompanyHandler.removeCallbacksAndMessages(null);
        if (mLocalBitmap != null && !mLocalBitmap.isRecycled()) {
            mLocalBitmap.recycle();
        }
        if (db != null) {
            db.SQLiteClose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;    //true代表自行处理
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
