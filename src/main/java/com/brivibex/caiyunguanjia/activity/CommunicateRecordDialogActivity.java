/*
 * Collects a communication note, a chosen time and optional photo attachments, then posts them as
 * a signed form to the server, either as a new record or as a reply to an existing one. onCreate
 * picks the mode from the intent extras and copies the reply fields. Camera and album picks go
 * into the static Bimp.tempSelectBitmap, and showFJ mirrors that list into mFJList for display.
 * Bimp.maxSize is recomputed so the album stays within five attachments. Save sends at once when
 * nothing is pending; otherwise the request goes out only from updateSuccess with the uploaded URL
 * string, and network results reach the UI through mAddCDHandler.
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
import android.view.Display;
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
import com.brivibex.caiyunguanjia.bean.ClientBean;
import com.brivibex.caiyunguanjia.bean.CommunicateRecord;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.ImageBean;
import com.brivibex.caiyunguanjia.bean.NumberPickerBean;
import com.brivibex.caiyunguanjia.dialog.DateTimeDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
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

//添加沟通和回复

public class CommunicateRecordDialogActivity extends BaseActivity {

    /**
     * Message codes for mAddCDHandler: 0 is failure and 1 is success. The handler also uses the
     * bare values 99 for a connection or HTTP error and 88 for an expired login, and arg1 2333
     * marks a failure whose text is in mErrorMsg.
     */
    private static final int HANDLER_MASSAGE_ADD_LOSE = 0;
    private static final int HANDLER_MASSAGE_ADD_SUCCESS = 1;
    /**
     * Request code for the camera intent; the album uses request code 3, and permission requests
     * use 1 (camera) and 2 (storage).
     */
    private static final int TAKE_PICTURE = 8;
    /**
     * mBean and mBean2 come from the "bean_follow" and "bean_follow2" extras. If either is present
     * the screen is in reply mode and its fields fill the reply parameters.
     */
    private CommunicateRecord.DataBeanXX mBean;
    private CommunicateRecord.DataBeanXX.ListBean mBean2;
    /**
     * Supplies khbm and gsmc for the request, so addCommunacate needs the "bean" extra to be
     * non-null.
     */
    private ClientBean mClientBean;

    /**
     * Written on the OkHttp thread just before a failure message with arg1 2333 is sent, and read
     * by the handler on the main thread.
     */
    private String mErrorMsg = "";
    private String putEd = "";
    /**
     * Sent as fjUrl. It is cleared to "" when no photos are pending, and it is set from
     * updateSuccess after an upload.
     */
    private String mAllUrl = "";

    /**
     * Attachments shown in mlvFJ, created lazily. Entries whose isLocationOrInternet is true
     * mirror Bimp.tempSelectBitmap and are rebuilt from it by showFJ.
     */
    private List<FJBean> mFJList = null;
    /**
     * Set just before the camera is launched and read again in onActivityResult, so both steps
     * refer to the same file.
     */
    private String mPhotoFilePath = "";

    private TaskFollowItemFJAdapter mAdapter = null;
    private LinearLayout mllAll;
    private TextView mrlFinish;
    private TextView mrlSave;
    private ImageView mivTimeClick;
    private ImageView mivFujianClick;
    private TextView tvGTTime;
    private EditText mGTed;
    private ListView mlvFJ;

    private PicPopupWindow mPicWindow;
    private DateTimeDialog mDateDlg;
    /**
     * Formatted time sent as "sj". It starts as Util.getTime() and is replaced by the date dialog;
     * save refuses to run while it is empty.
     */
    private String timeChoose;

    private MiniPopWindow miniWindow;

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity and runs
     * each network outcome on the UI thread. closePro runs first for every message, so the
     * progress shown by addCommunacate is hidden whatever the result.
     */
    private Handler mAddCDHandler = new Handler() {

        public void handleMessage(Message msg) {
            closePro();
            switch (msg.what) {
                case HANDLER_MASSAGE_ADD_LOSE:
                    // 2333 means the server answered with its own message, which is shown as is;
                    // otherwise a generic text is chosen by mode.
                    if (msg.arg1 == 2333) {
                        MsgToast.toast(CommunicateRecordDialogActivity.this, mErrorMsg, "s");
                    } else {
                        if (isAdd) {
                            MsgToast.toast(CommunicateRecordDialogActivity.this, "添加沟通失败，请重试!", "s");
                        } else {
                            MsgToast.toast(CommunicateRecordDialogActivity.this, "回复失败，请重试!", "s");
                        }
                    }
                    break;
                case HANDLER_MASSAGE_ADD_SUCCESS:
                    if (isAdd) {
                        MsgToast.toast(CommunicateRecordDialogActivity.this, "添加沟通成功", "s");
                    } else {
                        MsgToast.toast(CommunicateRecordDialogActivity.this, "回复成功", "s");
                    }

                    // The picked photos live in a static list, so it is emptied before leaving;
                    // otherwise they would reappear in the next screen that uses Bimp.
                    Bimp.tempSelectBitmap.clear();
                    // Returns result code 0 with an empty intent to the caller, then closes.
                    setResult(0, new Intent());
                    CommunicateRecordDialogActivity.this.finish();

                    break;
                case 99:
                    MsgToast.toast(CommunicateRecordDialogActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                // Reached when the server returns code "2"; LoginActivity is opened with mark 1
                // and this screen stays underneath.
                case 88:
                    MsgToast.toast(CommunicateRecordDialogActivity.this, "登录超时，请重新登录", "s");
                    Intent intent = new Intent(CommunicateRecordDialogActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Defaults for add mode; onCreate overwrites all of these in reply mode except where the bean
     * values are themselves empty.
     */
    private boolean isAdd = true;
    private String hfid = "0";
    private String hfxm = "";
    private String hfzydm = "";
    private String ssid = "0";
    /**
     * Taken from Global when the activity object is built, so it reflects the global value at that
     * moment, not at send time.
     */
    private String dljgbm = Global.global_dljgbm;
    private String hflx = "";
    private String id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_record_dialog);
        // Registered before the views are set up and removed in onDestroy; it keeps the layout
        // above the soft keyboard.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);
        mBean = (CommunicateRecord.DataBeanXX) getIntent().getSerializableExtra("bean_follow");
        mBean2 = (CommunicateRecord.DataBeanXX.ListBean) getIntent().getSerializableExtra("bean_follow2");
        mClientBean = (ClientBean) getIntent().getSerializableExtra("bean");

        initViews();
        onClick();
        // Must follow initViews, because tvGTTime is null until then.
        timeChoose = Util.getTime();
        tvGTTime.setText(timeChoose);
        // No reply bean means a new record with hflx "001"; otherwise a reply with "002". If both
        // extras are present, mBean wins.
        if (mBean == null && mBean2 == null) {
            isAdd = true;
            hflx = "001";
        } else {
            isAdd = false;
            hflx = "002";
            if (mBean != null) {
                hfid = mBean.getHfid();
                hfzydm = mBean.getLrry();
                hfxm = mBean.getLrmc();
                ssid = mBean.getSsid();
                dljgbm = mBean.getDljg_bm();
                // Concatenating with "" turns the id into the string the form needs.
                id = mBean.getId() + "";
            } else if (mBean2 != null) {
                hfid = mBean2.getHfid();
                hfzydm = mBean2.getLrry();
                hfxm = mBean2.getLrmc();
                ssid = mBean2.getSsid();
                dljgbm = mBean2.getDljg_bm();
                id = mBean2.getId() + "";
            }
        }
    }

    private void initViews() {
        mllAll = (LinearLayout) findViewById(R.id.intention_to_ll_all);
        mrlFinish = (TextView) findViewById(R.id.intention_to_follow_up_dialog_back);
        mrlSave = (TextView) findViewById(R.id.intention_to_follow_up_dialog_tv_save);
        tvGTTime = (TextView) findViewById(R.id.intention_to_follow_up_dialog_time);
        mivTimeClick = (ImageView) findViewById(R.id.intention_to_follow_up_dialog_time_click);
        mivFujianClick = (ImageView) findViewById(R.id.intention_to_follow_up_dialog_fujian_click);
        mGTed = (EditText) findViewById(R.id.intention_to_follow_up_dialog_ed);
        mlvFJ = (ListView) findViewById(R.id.intention_to_follow_up_dialog_listview);
    }

    private void onClick() {

        // A tap on the empty background closes the soft keyboard.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //取消键盘提问框
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
            }
        });

        //返回
        mrlFinish.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        //选择时间
        mivTimeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        //添加附件
        mivFujianClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消键盘提问框
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
                }
                //弹出两个类型的选择
                mPicWindow = new PicPopupWindow(CommunicateRecordDialogActivity.this, mllAll, itemsOnClick);
            }
        });

        //回复
        mrlSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read before the time check, so an empty note is still sent as "gtxx".
                putEd = mGTed.getText().toString().trim();
                if (!TextUtils.isEmpty(timeChoose)) {

                    // When photos are pending, the request is not sent here: the upload starts,
                    // and addCommunacate runs later from updateSuccess. With no photos, mAllUrl is
                    // reset so an old upload URL is not resent.
                    if (Bimp.tempSelectBitmap.size() > 0) {
                        final UpdateOss update = new UpdateOss(CommunicateRecordDialogActivity.this);
                        // Upload folder is the communicate image path followed by the global
                        // dljgbm.
                        String servePath = Constant.OOS_COMMUNICATE_IMAGE_PATH + Global.global_dljgbm;
                        update.initOSS(servePath);//上传路径
                    } else {
                        mAllUrl = "";
                        addCommunacate();
                    }
                } else {
                    MsgToast.toast(CommunicateRecordDialogActivity.this, "请选择沟通时间", "s");
                }
            }
        });
    }


    //添加沟通
    private void addCommunacate() {
        // The progress opened here is closed by mAddCDHandler on every outcome, including failure.
        showPro(CommunicateRecordDialogActivity.this);
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // This map feeds only the signature. The form body carries the same fields plus appkey and
        // sign, so a field added to the body is covered by the sign only if it is also added here.
        Map<String, String> map = new HashMap<>();
        map.put("khbm", mClientBean.getKhbm());
        map.put("khmc", mClientBean.getGsmc());
        map.put("id", id);
        map.put("sj", timeChoose);
        map.put("hflx", hflx);
        map.put("gtxx", putEd);
        map.put("hfid", hfid);
        map.put("hfxm", hfxm);
        map.put("hfzydm", hfzydm);
        map.put("ssid", ssid);
        map.put("dljgbm", dljgbm);
        map.put("if_hf", "1");
        map.put("if_tx", "1");
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("zymc", Global.global_yhmc);
        map.put("fjUrl", mAllUrl);
        map.put("timestamp", timeStr);

        try {
            // The token is passed as a prefix to SignToken.createSign. If encoding fails, md5Str
            // stays "" and the request is still sent with an empty sign.
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody body = new FormBody.Builder()
                .add("khbm", mClientBean.getKhbm())
                .add("khmc", mClientBean.getGsmc())
                .add("id", id)
                .add("sj", timeChoose)
                .add("hflx", hflx)
                .add("gtxx", putEd)
                .add("hfid", hfid)
                .add("hfxm", hfxm)
                .add("hfzydm", hfzydm)
                .add("ssid", ssid)
                .add("if_hf", "1")
                .add("if_tx", "1")
                .add("dljgbm", dljgbm)
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("zymc", Global.global_yhmc)
                .add("fjUrl", mAllUrl)
                .add("appkey",Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder().url(Constant.addClientCommunicateUrl).post(body)
                .build();

        // Callbacks run on an OkHttp worker thread, so every result is passed to mAddCDHandler
        // instead of touching views here.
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
                    // Any status other than 200 is reported as a connection error (99), and the
                    // response is closed since its body is never read.
                    if (response.code() != 200) {
                        response.close();
                        Message msg = mAddCDHandler.obtainMessage();
                        msg.what = 99;
                        mAddCDHandler.sendMessage(msg);
                    } else {
                        // Reads and parses the body; a null result is reported as a generic
                        // failure.
                        JsonObject json = Util.getGsonObject(response.body()
                                .string());
                        if (json != null){
                            // Code "1" means success and "2" means the login expired; any other
                            // code shows the server's "message". A missing field or a parse error
                            // throws and lands in the catch as a generic failure.
                            String result = json.get("code").getAsString();
                            if ("1".equals(result)){
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = HANDLER_MASSAGE_ADD_SUCCESS;
                                mAddCDHandler.sendMessage(msg);
                            }else if ("2".equals(result)){
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.what = 88;
                                mAddCDHandler.sendMessage(msg);
                            }else{
                                mErrorMsg = json.get("message").getAsString();
                                Message msg = mAddCDHandler.obtainMessage();
                                msg.arg1 = 2333;
                                msg.what = HANDLER_MASSAGE_ADD_LOSE;
                                mAddCDHandler.sendMessage(msg);
                            }
                        }else{
                            Message msg = mAddCDHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_ADD_LOSE;
                            mAddCDHandler.sendMessage(msg);
                        }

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
     * The dialog always opens at the current date and time, not at the previously chosen value.
     */
    private void showDateDialog() {
        final int setYear = Util.getYear();
        final int setMonth = Util.getMonth();
        final int setDay = Util.getDay();
        final int setHour = Util.getHour();
        final int setMin = Util.getMin();
        mDateDlg = new DateTimeDialog(this,
                R.style.CustomDialog, setYear, setMonth, setDay, setHour, setMin);
        mDateDlg.show();

        RelativeLayout rlTitle = (RelativeLayout) mDateDlg
                .findViewById(R.id.dialog_xftj_date_rl_title);
        // Hides the dialog's own title row.
        rlTitle.setVisibility(View.GONE);

        Button btnOk = (Button) mDateDlg.findViewById(R.id.date_btn_ok);
        Button btnCancel = (Button) mDateDlg.findViewById(R.id.date_btn_cancel);

        btnOk.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // A null picker bean leaves timeChoose unchanged, but the dialog is still
                // dismissed below.
                NumberPickerBean numberPickerBean = mDateDlg.getNumberPickerBean();
                if (numberPickerBean != null) {
                    int year = mDateDlg.getYear();
                    int month = mDateDlg.getMonth();
                    int day = mDateDlg.getDate();
                    int hour = mDateDlg.getHour();
                    int min = mDateDlg.getMin();
                    // Clamps the day to the month's length. For example, month 4 with day 31
                    // becomes day 30, and month 2 in a year not divisible by 4 with day 30 becomes
                    // day 28.
                    if (month == 4 || month == 6 || month == 9 || month == 11) {
                        if (day > 30) {
                            day = 30;
                        }
                    } else if (month == 2) {
                        int ys = year % 4;
                        if (ys == 0) {//闰年
                            if (day > 29) {
                                day = 29;
                            }
                        } else {
                            if (day > 28) {
                                day = 28;
                            }
                        }
                    }
                    // Month and day are 1-based and index their tables minus one, while hour and
                    // minute index from 0. Month 3, day 5, 9:07 reads SJDY[2], SJDY_DAY[4],
                    // SJDY_Hour[9] and SJDY_Min[7].
                    String timeStart = year + "-" + Constant.SJDY[month - 1];
                    timeChoose = timeStart + "-" + Constant.SJDY_DAY[day - 1] + " " + Constant.SJDY_Hour[hour] + ":" + Constant.SJDY_Min[min];
                    tvGTTime.setText(timeChoose);
                }

                if (mDateDlg != null && mDateDlg.isShowing()) {
                    mDateDlg.dismiss();
                }
                // Cleared so the next tap builds a fresh dialog.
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
     * Inserts a MediaStore row whose DATA is the target file and passes that Uri as EXTRA_OUTPUT,
     * so the camera writes the full image to mPhotoFilePath. Without camera permission it asks
     * with request code 1 and continues in onRequestPermissionsResult.
     */
    private void goCamera() {
        //检查权限
        int isHave = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (isHave == PackageManager.PERMISSION_GRANTED) {    //有权限,执行具体的操作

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
            MsgToast.toast(CommunicateRecordDialogActivity.this, "请开启相机权限", "s");
            ActivityCompat.requestPermissions(CommunicateRecordDialogActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // Camera grant repeats goCamera's capture steps. A denial opens this app's settings
            // page, closes the screen and ends the process.
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意权限申请
                    String fileName = FileUtil.getFileName("jpg");
                    mPhotoFilePath = Constant.CHECK_PHOTO_PATH + "/" + fileName;
                    File file = new File(mPhotoFilePath);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                } else { //拒绝权限申请
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
                break;
            // Storage grant sets the album limit and opens AlbumActivity with request code 3; a
            // denial opens app settings and ends the process.
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意权限申请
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
                        // Local entries are rebuilt from Bimp after picking, so only the other
                        // entries count against the five. With 3 entries of which 1 is local,
                        // maxSize is 5 - 3 + 1 = 3. Past 5 entries the limit is 0.
                        Bimp.maxSize = 5 - mFJList.size() + isLocalFileNum;
                    }

                    Intent intent = new Intent(this, AlbumActivity.class);
                    startActivityForResult(intent, 3);
                } else { //拒绝权限申请
                    MsgToast.toast(CommunicateRecordDialogActivity.this, "请开启读取权限", "s");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album result code is ignored; showFJ rebuilds from whatever Bimp now holds.
        switch (requestCode) {
            case 3: //选择图片库
                showFJ();
                break;
            case TAKE_PICTURE:
                // A photo is kept only while fewer than
                // Bimp.maxSize images are pending; past that, only the toast is shown.
                if (Bimp.tempSelectBitmap.size() < Bimp.maxSize && resultCode == RESULT_OK) {
                    // Shrinks the image the camera wrote and saves it back over the same path, so
                    // uploads use the smaller file.
                    Bitmap bm = BitmapUtils.getCompressedBitmap(CommunicateRecordDialogActivity.this, mPhotoFilePath);
                    FileUtil.saveBitmap(bm, mPhotoFilePath, "");    //将图片保存到路径

                    ImageBean takePhoto = new ImageBean();
                    takePhoto.setBitmap(bm);
                    takePhoto.setPath(mPhotoFilePath);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    showFJ();
                } else if (resultCode == RESULT_OK) {
                    MsgToast.toast(CommunicateRecordDialogActivity.this, "您最多只能添加5个附件", "s");
                }

                break;
        }
    }

    //展示附件
    private void showFJ() {
        // Drops every local entry and re-adds one per Bimp image, so repeated calls do not
        // duplicate photos. Entries with isLocationOrInternet false are kept.
        if (mFJList == null) {
            mFJList = new ArrayList<>();
        }
        if (mFJList != null && mFJList.size() > 0) {
            List<FJBean> temp = new ArrayList<>();
            temp.addAll(mFJList);
            for (FJBean bean : temp) {
                if (bean.isLocationOrInternet()) {
                    mFJList.remove(bean);
                }
            }
        }

        //将附件放入
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageBean bean = Bimp.tempSelectBitmap.get(i);
            FJBean fj = new FJBean();
            fj.setLocationOrInternet(true);
            String path = bean.getPath();
            // For "dir/x.jpg" the name is "x.jpg" and the suffix is "jpg", which is typed as
            // image. The comparison is case-sensitive, so "JPG" falls to file/type.
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());//截取出文件名
            fj.setFileName(fileName);
            fj.setFileUrl(path);
            String url = fj.getFileUrl();
            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
            if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
                fj.setFileType("image/type");//png,gif,jpg,jpeg
            } else {
                fj.setFileType("file/type");
            }
            mFJList.add(fj);
        }
        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            // A new adapter is built on each refresh; its delete buttons are turned on.
            mAdapter = new TaskFollowItemFJAdapter(CommunicateRecordDialogActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }

        // Builds a new MiniPopWindow only when none is showing, then dismisses it at once.
        if (miniWindow == null || !miniWindow.isShowing()) {
            miniWindow = new MiniPopWindow(CommunicateRecordDialogActivity.this, mrlSave, null);
            miniWindow.dismiss();
        }
    }

    /**
     * Takes an index into mFJList. A local entry is also removed from Bimp by matching its path,
     * with the last match used if paths repeat. The list is edited on a copy, then swapped in and
     * redrawn, and the album limit is recomputed as in onRequestPermissionsResult.
     */
    public void deleteFj(int position) {
        List<FJBean> temp = new ArrayList<>();
        temp.addAll(mFJList);

        //判断是否是本地的图片
        if (mFJList.get(position).isLocationOrInternet()) {
            String path = mFJList.get(position).getFileUrl();
            ImageBean imageBean = null;
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                if (Bimp.tempSelectBitmap.get(i).getPath().equals(path)) {
                    imageBean = Bimp.tempSelectBitmap.get(i);
                }
            }
            Bimp.tempSelectBitmap.remove(imageBean);//删除要删除的路径对象
        }
        temp.remove(position);
        mFJList = temp;

        if (mFJList != null && mFJList.size() > 0) {
            mlvFJ.setVisibility(View.VISIBLE);
            mAdapter = new TaskFollowItemFJAdapter(CommunicateRecordDialogActivity.this, mFJList, true);
            mAdapter.setDeleteShow(true);
            mlvFJ.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(mlvFJ);
        } else {
            mlvFJ.setVisibility(View.GONE);
        }

        if (miniWindow == null || !miniWindow.isShowing()) {
            miniWindow = new MiniPopWindow(CommunicateRecordDialogActivity.this, mrlSave, null);
            miniWindow.dismiss();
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
    }

    /**
     * Receives the uploaded URL string. A non-empty value sends the record with it as fjUrl; null
     * or empty only shows a toast, and no request is made.
     */
    public void updateSuccess(String allUrl) {
        if (allUrl != null && allUrl.length() != 0) {
            mAllUrl = allUrl;
            addCommunacate();
        } else {
            MsgToast.toast(CommunicateRecordDialogActivity.this, "上传附件失败，请重新操作", "s");
        }

    }

    //选择附件来源（拍照或相册）点击事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_photograph:
                    //打开相机
                    goCamera();
                    break;
                case R.id.btn_user_album:
                    // With read permission the album limit is set and AlbumActivity opens for
                    // request code 3; without it, permission is requested with code 2 and the flow
                    // resumes in onRequestPermissionsResult.
                    int isHave = ContextCompat.checkSelfPermission(CommunicateRecordDialogActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (isHave == PackageManager.PERMISSION_GRANTED) {    //有读取权限,执行具体的操作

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

                        Intent intent = new Intent(CommunicateRecordDialogActivity.this, AlbumActivity.class);
                        startActivityForResult(intent, 3);
                    } else {
                        MsgToast.toast(CommunicateRecordDialogActivity.this, "请开启读取权限", "s");
                        ActivityCompat.requestPermissions(CommunicateRecordDialogActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }

                    break;
            }
            if (mPicWindow != null && mPicWindow.isShowing()) {
                mPicWindow.dismiss();
            }
        }

    };

    //键盘弹出时调整根布局底部边距
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private View rootView = null;

        public void onGlobalLayout() {
            if (null == this.rootView) {
                this.rootView = findViewById(android.R.id.content);
            } else {
                Rect r = new Rect();
                CommunicateRecordDialogActivity.this.getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(r);
                int screenHeight = getScreenHeight();
                int heightDifference = screenHeight - r.bottom;
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (((ViewGroup.MarginLayoutParams) rootView.getLayoutParams()).bottomMargin == heightDifference) {
                    return;
                }
                if (this.rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) this.rootView
                            .getLayoutParams();
                    p.setMargins(0, 0, 0, heightDifference);
                } else if (this.rootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.rootView
                            .getLayoutParams();
                    p.setMargins(0, 0, 0, heightDifference);
                }
                this.rootView.requestLayout();
            }
        }

        // Full display height from the default display's metrics, the reference that the visible
        // frame is measured against.
        private int getScreenHeight() {
            WindowManager manager = CommunicateRecordDialogActivity.this.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = manager.getDefaultDisplay();
            display.getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    };

    private class GetDataTask extends AsyncTask<Void, Void, LinearLayout> {

        @Override
        protected LinearLayout doInBackground(Void... arg0) {

            try {
                // 模拟耗时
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

        // Removes the layout listener registered in onCreate so it is not called after the
        // activity is gone.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView()
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        // Bimp is static, so the selection is emptied and the limit reset to 5 to keep later
        // screens from inheriting this screen's state.
        Bimp.tempSelectBitmap.clear();
        Bimp.setMaxSize(5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the picked photos and closes; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.tempSelectBitmap.clear();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean enableSliding() {
        // Empties the shared photo selection each time the base class calls this, then returns
        // true.
        Bimp.tempSelectBitmap.clear();
        return true;
    }

}
