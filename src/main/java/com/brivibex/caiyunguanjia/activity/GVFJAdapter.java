/*
 * Supplies grid cells from a list of GluuidFJ, one cell per entry in list order. Glide loads each
 * entry's URL center-cropped into the cell's ImageView. Cells are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.R;

import java.util.ArrayList;

/**
 * 一条跟进记录的图片附件九宫格，每格用 Glide 加载 GluuidFJ 的地址。
 */
class GVFJAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied; a change to it shows only after notifyDataSetChanged.
     */
    private ArrayList<GluuidFJ> mlist;

    public GVFJAdapter(Context context, ArrayList<GluuidFJ> list) {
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
            // Inflating with the parent but attachToRoot false keeps the grid's layout params
            // while leaving attachment to the grid.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gvfj, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.item_gvfj_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GluuidFJ fj = mlist.get(position);
        Glide.with(mContext).load(fj.getUrl()).centerCrop().into(holder.image);
        return convertView;
    }

    public final class ViewHolder {
        public ImageView image;
    }
}
