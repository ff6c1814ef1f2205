package com.brivibex.caiyunguanjia.util;

import com.google.gson.Gson;

/**
 * Gson 转换
 */
public class GsonUtil {

    private static Gson gson = new Gson();

    /**
     * json 字符串转成 cls 类型的对象
     */
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }
}
