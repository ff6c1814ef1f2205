/*
 * Builds a full-size, centre-cropped ImageView and starts Glide loading the URL into it; the view
 * is returned at once, and the picture appears when the load finishes.
 */
package com.brivibex.caiyunguanjia.view.cycleViewPager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 轮播图的页面：用 Glide 加载网络图片的 ImageView
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(url).into(imageView);
        return imageView;
    }
}
