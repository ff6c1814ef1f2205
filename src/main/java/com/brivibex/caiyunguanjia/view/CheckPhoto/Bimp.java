/*
 * Keeps the selected-photo list and the selection limit in static fields, so every screen reads
 * and changes one list shared for the whole process; getTempSelectBitmap hands out that same list.
 */
package com.brivibex.caiyunguanjia.view.CheckPhoto;

import com.brivibex.caiyunguanjia.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选照片的静态存放处：拍照、相册选择和大图删除都改这里，各页面的九宫格从这里取数据
 */
public class Bimp {

    /**
     * 最多可选的照片数，tempSelectBitmap 的大小不超过它
     */
    public static int maxSize = 5;

    /**
     * 已选的照片
     */
    public static ArrayList<ImageBean> tempSelectBitmap = new ArrayList<ImageBean>();

    public static void setMaxSize(int size) {
        maxSize = size;
    }

    public static List<ImageBean> getTempSelectBitmap() {
        return tempSelectBitmap;
    }
}
