package com.brivibex.caiyunguanjia.util;

/**
 * 极光推送相关的小工具
 */
public class ExampleUtil {

    /**
     * null 或只含空白时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
