/*
 * Base screen that every activity here extends, adding a transparent status bar, slide-to-close,
 * activity registration and a shared progress dialog. It also tracks when the app enters and
 * leaves the foreground. On resume, the first screen to come forward records the start time and
 * sets Global.isForeground. On pause or stop, once the process is no longer in the foreground, it
 * records the end time, clears the flag and posts both times with device details to the server.
 * Because Global.isForeground is shared by all screens, moving between screens neither resets the
 * start time nor triggers a post.
 */
package com.brivibex.caiyunguanjia.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.dialog.ProgressBarDialog;
import com.brivibex.caiyunguanjia.util.CoreUtils;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.StatusBarUtil;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.SlidingLayout;
import com.hyphenate.easeui.ui.EaseBaseActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Subclasses inherit all of this lifecycle behaviour and call showPro and closePro around their
 * own network requests.
 */
public class BaseActivity extends EaseBaseActivity {

    /**
     * 进度 Model
     */
    private ProgressBarDialog mProgress;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Escape close the screen and consume the event; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar change runs before any subclass calls setContentView, because subclasses
        // call super.onCreate first.
        StatusBarUtil.transparencyBar(this);
        // 在这里添加 activity 到 名单中
        CoreUtils.addAppActivity(this);
        // Sliding is on by default; a subclass that overrides enableSliding to return false keeps
        // a plain root view.
        if (enableSliding()) {
            SlidingLayout rootView = new SlidingLayout(this);
            rootView.bindActivity(this);
        }
    }

    /**
     * 判断App是否前台
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        // A null process list is treated as being in the background, which lets leaveIfBackground
        // record the end time.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the switch from background to foreground writes qdkssj; later resumes while the
        // flag is still true keep the first start time.
        if (!Global.isForeground) {
            Global.mPhoneInfo.setQdkssj(Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            Global.isForeground = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        leaveIfBackground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Home pauses the screen while the process is still in the foreground, so check again here.
        leaveIfBackground();
    }

    private void leaveIfBackground() {
        // Pausing one screen to open another leaves the process in the foreground, so nothing is
        // sent then; only leaving the app records the end time and posts, once.
        if (Global.isForeground && !isAppOnForeground()) {
            //后台
            Global.isForeground = false;
            // 计算
            Global.mPhoneInfo.setQdjssj(Util.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            // 提交服务器
            appStartNum();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreUtils.removeAppActivity(this);
    }

    /**
     * Hook for subclasses; onCreate reads it once, so changing it later has no effect on a screen
     * that already exists.
     */
    protected boolean enableSliding() {
        return true;
    }

    /**
     * 小菊花
     */
    public void showPro(Context context) {
        // A non-null mProgress blocks a new dialog, so a second showPro before closePro shows
        // nothing more, and the context given the first time is the one that is used.
        if (mProgress == null) {
            mProgress = new ProgressBarDialog(context, R.style.CustomDialog);
            mProgress.show();
        }
    }

    /**
     * 关闭小菊花
     */
    public void closePro() {
        // mProgress is reset only here and only while the dialog is showing, so the next showPro
        // can create a new one.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * 服务器提交 开机统计
     */
    private void appStartNum() {

        // If signing throws, sign stays empty and the request is still sent with that empty value.
        String sign = "";
        long tsLong = System.currentTimeMillis();
        String ts = String.valueOf(tsLong);
        // The map must hold the same values as the form body, apart from appkey and sign, because
        // the sign is computed over these entries.
        Map<String,String> map = new HashMap<>();
        map.put("sjxlh",Global.mPhoneInfo.getSjxlh());
        map.put("qdcs",Global.mPhoneInfo.getQdcs());
        map.put("qdkssj",Global.mPhoneInfo.getQdkssj());
        map.put("qdjssj", Global.mPhoneInfo.getQdjssj());
        map.put("sjpp",Global.mPhoneInfo.getSjpp());
        map.put("sjjx",Global.mPhoneInfo.getSjjx());
        map.put("sjxt",Global.mPhoneInfo.getSjxt());
        map.put("sjfbl",Global.mPhoneInfo.getSjfbl());
        map.put("lrry",Global.global_yhmc);
        map.put("applx",Global.mPhoneInfo.getApplx());
        map.put("sjlx",Global.mPhoneInfo.getSjlx());
        map.put("timestamp",ts);
        try {
            String token = "token="+Global.global_token+"&";
            // The token goes into the signature input through the prefix string but is never sent
            // as a form field.
            sign = SignToken.createSign(map,true,token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = new FormBody.Builder()
                .add("sjxlh", Global.mPhoneInfo.getSjxlh())
                .add("qdcs", Global.mPhoneInfo.getQdcs())
                .add("qdkssj", Global.mPhoneInfo.getQdkssj())
                .add("qdjssj", Global.mPhoneInfo.getQdjssj())
                .add("sjpp", Global.mPhoneInfo.getSjpp())
                .add("sjjx", Global.mPhoneInfo.getSjjx())
                .add("sjxt", Global.mPhoneInfo.getSjxt())
                .add("sjfbl", Global.mPhoneInfo.getSjfbl())
                .add("lrry", Global.global_yhmc)
                .add("applx", Global.mPhoneInfo.getApplx())
                .add("sjlx", Global.mPhoneInfo.getSjlx())
                .add("appkey",Global.global_appkey)
                .add("timestamp",ts)
                .add("sign",sign)
                .build();
        Request request =new Request.Builder().url(Constant.appStartUrl).post(requestBody).build();
        Call call = Global.mOkHttpClient.newCall(request);
        // The post is sent off the UI thread, and its outcome is never reported; a failure simply
        // loses this count.
        call.enqueue( new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.code()==200){
                        // The body is read and parsed only on a 200, and the parsed result is not
                        // used.
                        Util.getGsonObject(response.body().string());
                    }
                }catch (Exception e){
                } finally {
                    // The finally block closes the body on every path, including when reading or
                    // parsing throws.
                    response.body().close();
                }
            }
        });
    }
}
