package com.brivibex.caiyunguanjia.util;

public class OSSConfigure {

    public static String endpoint = "http://oss-cn-beijing.aliyuncs.com";
    public static String accessKeyId = "YOUR_ACCESS_KEY_ID";
    public static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

    public static String bucketName = "cloud-manager";//上传的空间名

    /**
     * Built from bucketName at class load, so reassigning bucketName later leaves this URL
     * unchanged.
     */
    public static String accessUrl = "http://"+OSSConfigure.bucketName+".oss-cn-beijing.aliyuncs.com";
    public static String remoteFilePath = "test/_img/";

    public static String subPath_null = "img";


}
