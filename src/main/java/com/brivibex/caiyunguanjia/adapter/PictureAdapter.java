/*
 * Shows each photo in the shared static Bimp.tempSelectBitmap list as one grid cell, with no extra
 * cells. The count and every cell are read from Bimp at call time, so any change there needs
 * notifyDataSetChanged before the grid shows it.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;

/**
 * 已选照片的九宫格，数据取自 Bimp.tempSelectBitmap，没有“添加照片”格（添加由页面上的按钮负责）。
 * 格子点击由页面处理。
 */
public class PictureAdapter extends BaseAdapter {

    private Context mContext;

    public PictureAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return Bimp.tempSelectBitmap.size();
    }

    @Override
    public Object getItem(int position) {
        // The list is read live rather than from a snapshot, so the position must be below its
        // current size.
        return Bimp.tempSelectBitmap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picture, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_picture_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled cell never keeps the previous photo.
        holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
        return convertView;
    }

    public final class ViewHolder {
        public ImageView image;
    }
}
