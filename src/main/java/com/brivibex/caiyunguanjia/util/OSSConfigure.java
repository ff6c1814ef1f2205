/*
 * Holds static object-storage settings. The endpoint equals Constant.BASE_URL, and accessUrl is
 * built once at class load from BASE_URL plus bucketName, so reassigning bucketName later leaves
 * accessUrl unchanged.
 */
package com.brivibex.caiyunguanjia.util;

import com.brivibex.caiyunguanjia.Constant;

public class OSSConfigure {

    // 对象存储与接口同在 Constant.BASE_URL 的服务器上
    public static String endpoint = Constant.BASE_URL;
    public static String accessKeyId = "YOUR_ACCESS_KEY_ID";
    public static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

    public static String bucketName = "cloud-manager";//上传的空间名

    public static String accessUrl = Constant.BASE_URL + OSSConfigure.bucketName;
    public static String remoteFilePath = "test/_img/";

    public static String subPath_null = "img";


}
