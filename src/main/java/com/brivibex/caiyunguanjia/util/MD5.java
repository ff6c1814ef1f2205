package com.brivibex.caiyunguanjia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 字符串按 UTF-8 编码后做 MD5，返回 32 位小写十六进制
     */
    public static String getMD5ForUTF8(String str) throws UnsupportedEncodingException {
        byte[] bytes = str.getBytes("UTF-8");
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都必须提供 MD5
            throw new IllegalStateException(e);
        }
        byte[] md = digest.digest(bytes);
        char[] hex = new char[md.length * 2];
        for (int i = 0; i < md.length; i++) {
            hex[i * 2] = HEX_DIGITS[(md[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX_DIGITS[md[i] & 0x0f];
        }
        return new String(hex);
    }
}
