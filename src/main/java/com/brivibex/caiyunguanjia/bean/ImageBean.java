/*
 * Pairs an in-memory Bitmap for display with a file path; the bitmap keeps its pixel memory for as
 * long as the bean is referenced.
 */
package com.brivibex.caiyunguanjia.bean;

import android.graphics.Bitmap;

/**
 * 选中的一张照片：缩略图和文件路径。Bimp.tempSelectBitmap 的元素。
 */
public class ImageBean {

    private Bitmap bitmap;
    private String path;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
