/*
 * Shows one grid cell per string in the list, handing each string to Glide as an image source and
 * cropping it to fill the cell. The list is kept by reference, so the caller changes it and calls
 * notifyDataSetChanged to refresh.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.R;

import java.util.List;

/**
 * 接待记录的图片附件九宫格，每格用 Glide 加载一个地址。
 */
public class ReceptionFJAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mlist;

    public ReceptionFJAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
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
            // Passing the parent with attachToRoot false lets the item layout's own size
            // attributes apply while the grid still adds the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reception_fj, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_reception_fj_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Glide ties the request to the ImageView, so a recycled cell loads the new address in
        // place of the old one.
        Glide.with(mContext).load(mlist.get(position)).centerCrop().into(holder.image);
        return convertView;
    }

    public final class ViewHolder {
        public ImageView image;
    }
}
