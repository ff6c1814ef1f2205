/*
 * Holds one named group of ImageBean entries and their count, all as public mutable fields.
 */
package com.brivibex.caiyunguanjia.view.CheckPhoto;

import com.brivibex.caiyunguanjia.bean.ImageBean;

import java.util.List;

public class ImageBucket {
	/**
	 * 图片的数量
	 */
    public int count = 0;
	
	/**
	 * 图片集名称
	 */
	public String bucketName;
	/**
	 * 图片集里的图片集合
	 */
	public List<ImageBean> imageList;
}
