package com.brivibex.caiyunguanjia.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class StringVerifyUtil {

    // 手机号：1 开头的 11 位数字
    private static final String REGEX_TEL = "^1[3-9]\\d{9}$";
    // 固定电话：可带 3-4 位区号（可用 "-" 分隔），号码 7-8 位，可带 "-" 分机号
    private static final String REGEX_PHONE = "^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$";
    // 电子邮箱
    private static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    // QQ 号：非 0 开头的 5-11 位数字
    private static final String REGEX_QQ = "^[1-9]\\d{4,10}$";
    // 密码：6-32 位，必须同时包含大写字母、小写字母和数字
    private static final String REGEX_PWD = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{6,32}$";
    // 姓名：只能是汉字或字母
    private static final String REGEX_NAME = "^[\\u4e00-\\u9fa5A-Za-z]+$";
    // 纳税人识别号：15、17、18 或 20 位数字和大写字母
    private static final String REGEX_NSRSBH = "^([0-9A-Z]{15}|[0-9A-Z]{17}|[0-9A-Z]{18}|[0-9A-Z]{20})$";

    /**
     * 按 type（tel、phone、email、qq、pwd、name、nsrsbh）校验 value；未知 type 或 value 为 null 时返回 false
     */
    public static boolean strVerify(String type, String value) {
        if (value == null) {
            return false;
        }
        String regex;
        switch (type) {
            case "tel":
                regex = REGEX_TEL;
                break;
            case "phone":
                regex = REGEX_PHONE;
                break;
            case "email":
                regex = REGEX_EMAIL;
                break;
            case "qq":
                regex = REGEX_QQ;
                break;
            case "pwd":
                regex = REGEX_PWD;
                break;
            case "name":
                regex = REGEX_NAME;
                break;
            case "nsrsbh":
                regex = REGEX_NSRSBH;
                break;
            default:
                return false;
        }
        return Pattern.matches(regex, value);
    }
}
