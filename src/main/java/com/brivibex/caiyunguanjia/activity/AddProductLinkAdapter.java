/*
 * Consists only of a constructor that hands the link list to ProductDetailsLinkAdapter together
 * with a fresh empty file list, so every row renders with no attachments and all drawing is
 * inherited. The class is package-private.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;

import com.brivibex.caiyunguanjia.adapter.ProductDetailsLinkAdapter;
import com.brivibex.caiyunguanjia.bean.Viewinfomation;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增/编辑产品页的环节列表：与产品详情页同样的环节行（ProductDetailsLinkAdapter），编辑页没有环节附件，传空列表。
 * 行点击（打开 AddLinkActivity 编辑）由页面处理。
 */
class AddProductLinkAdapter extends ProductDetailsLinkAdapter {

    public AddProductLinkAdapter(Context context, List<Viewinfomation.ProductLinkInfoBean> list) {
        super(context, list, new ArrayList<Viewinfomation.ProductLinkFileBean>());
    }
}
