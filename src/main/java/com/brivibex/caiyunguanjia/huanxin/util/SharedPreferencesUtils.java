package com.brivibex.caiyunguanjia.huanxin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读取（文件 share_data）
 */
public class SharedPreferencesUtils {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    /**
     * 读取 key 对应的字符串，没有时返回 defaultObject
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
