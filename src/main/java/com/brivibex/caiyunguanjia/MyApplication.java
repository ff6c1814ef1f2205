/*
 * Runs once per process before any activity. It stores itself in a static field for getInstance(),
 * gives Global one shared OkHttpClient, fills Global.mPhoneInfo from the device, creates the
 * LocationService kept in a public field and starts JPush. A getInstance() call made before
 * onCreate has run returns null.
 */
package com.brivibex.caiyunguanjia;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.brivibex.caiyunguanjia.service.LocationService;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

/**
 * 应用入口：创建全局 OkHttpClient、读取手机信息、创建定位服务、初始化极光推送
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public LocationService locationService;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so that getInstance() already works for everything
        // started below.
        instance = this;

        // 全局网络请求客户端
        Global.mOkHttpClient = new OkHttpClient();

        // 手机信息
        initPhoneInfo();

        // 百度定位
        locationService = new LocationService(getApplicationContext());

        // 极光推送
        JPushInterface.init(this);
    }

    /**
     * 填写 Global.mPhoneInfo：设备标识、厂商、型号、系统版本、分辨率（宽*高）
     */
    private void initPhoneInfo() {
        // 表单字段不能为 null，取不到设备标识时留空
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Global.mPhoneInfo.setSjxlh(androidId == null ? "" : androidId);
        Global.mPhoneInfo.setSjpp(Build.MANUFACTURER);
        Global.mPhoneInfo.setSjjx(Build.MODEL);
        Global.mPhoneInfo.setSjxt(Build.VERSION.RELEASE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width comes first, so a 1080 by 2340 portrait screen gives "1080*2340"; DisplayMetrics
        // reports the current orientation, so in landscape the numbers swap.
        Global.mPhoneInfo.setSjfbl(dm.widthPixels + "*" + dm.heightPixels);
    }
}
