/*
 * Mutable holder for one attachment, filled through setters rather than parsing, that can describe
 * either a file on the device or one at a network address.
 */
package com.brivibex.caiyunguanjia.bean;

import java.io.Serializable;

/**
 * 附件：文件名、地址和类型（"image/png"、"file/pdf" 这类 MIME 形式）。
 * Serializable，因为 TaskFollowStepItemBean 持有 List<FJBean> 并随 Intent 传递。
 */
public class FJBean implements Serializable {

    private String fileName;
    /**
     * Read together with locationOrInternet: a device path when that flag is true, otherwise a
     * network address.
     */
    private String fileUrl;
    // "类型/扩展名"，用时按 '/' 拆开
    private String fileType;
    // true = 本地文件，false = 网络地址
    private boolean locationOrInternet;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Defaults to false, so a new bean counts as a network attachment until
     * setLocationOrInternet(true) is called.
     */
    public boolean isLocationOrInternet() {
        return locationOrInternet;
    }

    public void setLocationOrInternet(boolean locationOrInternet) {
        this.locationOrInternet = locationOrInternet;
    }
}
