package com.brivibex.caiyunguanjia;

import com.brivibex.caiyunguanjia.bean.PhoneInfoBean;

import okhttp3.OkHttpClient;

/**
 * 全局变量
 */

public class Global {

    /**
     * Always "1", the platform code for android.
     */
    public final static String global_sjlx = "1";  //userPlatform	平台类型	0：ios 1：android

    /**
     * These fields start as empty strings, not null, so reading one before it is assigned returns
     * "" instead of throwing.
     */
    public static String global_appkey = ""; // 程序appkey（必填）

    public static String global_token = "";  //getToken	token（必填）

    public static String global_user_account = ""; // userAccount 用户帐号 (必填)

    public static String global_nsrsbh = ""; // nsrsbh 纳税人识别号 (必填)

    public static String global_dljgbm = ""; // dljgbm 代理机构编码 (必填)

    public static String global_yhmc = ""; // yhmc 用户昵称 (必填)

    public static String global_id = ""; // JSESSIONID

    /**
     * Defaults to "0", so the user is treated as a non-manager until this is set.
     */
    public static String global_if_manager = "0"; // if_manager 是否管理员 (必填)0-否，1-是

    public static String global_bmqxdm = ""; // bmqxdm 部门权限代码集合( 区分管理员和专员需要判断代码是否包含-9) 格式1-5-2-9

    public static String global_telephone = ""; // 电话

    public static String global_gsmc = ""; // 公司名称

    public static String global_grtx = ""; // 个人头像

    public static String global_zydm = ""; // 专员代码，如果是专员，可以直接用此字段作为代理机构编码

    public static String global_dljguuid = ""; // 代理机构uuid

    public static String global_zyuuid = ""; // 专员UUID

    public static String global_jsdm = ""; // 角色代码 getJsdm


    public static boolean isOtherActivity = true;  //isOtherActivity设置为否，不用进行手势密码和指纹验证   忘记密码-true
    public static boolean isClientHandClick = false; //手指开启/关闭

    /**
     * OKHTTP相关参数
     *
     */
    public static OkHttpClient mOkHttpClient = null;

    /**
     * 获取手机信息
     */
    public static PhoneInfoBean mPhoneInfo = new PhoneInfoBean();


    public static boolean isForeground = false;

}
