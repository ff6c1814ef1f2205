/*
 * Shows the photos held in the shared static Bimp.tempSelectBitmap list as grid cells. While fewer
 * than Bimp.maxSize photos are chosen, one extra cell for adding a photo follows them. Every
 * method reads Bimp directly at call time, so whoever changes that list must call
 * notifyDataSetChanged for the grid to follow.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.view.CheckPhoto.Bimp;

/**
 * 已选照片的九宫格，数据取自 Bimp.tempSelectBitmap。照片后面多一格“添加照片”
 * （位置 == 已选张数），已选满 Bimp.maxSize 张时不再显示。格子点击由页面处理。
 */
public class OldPictureAdapter extends BaseAdapter {

    private Context mContext;

    public OldPictureAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Example: with 3 photos and room for more, the count is 4 and position 3 is the add cell.
        // Once size reaches maxSize, no position equals size, so no add cell appears.
        if (Bimp.tempSelectBitmap.size() >= Bimp.maxSize) {
            return Bimp.tempSelectBitmap.size();
        }
        return Bimp.tempSelectBitmap.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < Bimp.tempSelectBitmap.size()) {
            return Bimp.tempSelectBitmap.get(position);
        }
        // The add cell has no backing item, so callers get null for it.
        return null;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_old_picture, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_old_picture_img);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.item_old_picture_tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The add cell sits exactly at index size, after all photos.
        if (position == Bimp.tempSelectBitmap.size()) {
            // 添加照片格
            holder.image.setImageBitmap(null);
            holder.image.setVisibility(View.GONE);
            holder.tvAdd.setVisibility(View.VISIBLE);
        } else {
            holder.tvAdd.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
        }
        return convertView;
    }

    public final class ViewHolder {
        public ImageView image;
        public TextView tvAdd;
    }
}
