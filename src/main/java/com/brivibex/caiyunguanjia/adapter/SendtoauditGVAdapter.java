/*
 * Renders each Sendtoaudit.MessageBean as a grid cell with a year-month caption and an amount
 * followed by 元. The list is held by reference, so the caller's later changes appear after
 * notifyDataSetChanged.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.Sendtoaudit;
import com.brivibex.caiyunguanjia.util.Util;

import java.util.List;

/**
 * 本次收取的各月收费项九宫格：每格显示收费年月和应收款。
 */
public class SendtoauditGVAdapter extends BaseAdapter {

    private Context mContext;
    private List<Sendtoaudit.MessageBean> mlist;

    public SendtoauditGVAdapter(Context context, List<Sendtoaudit.MessageBean> list) {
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
            // Inflating against the parent without attaching keeps the item layout's size
            // attributes for the grid cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sendtoaudit_gv, parent, false);
            holder.tvNY = (TextView) convertView.findViewById(R.id.item_sendtoaudit_tv_ny);
            holder.tvYSK = (TextView) convertView.findViewById(R.id.item_sendtoaudit_tv_ysk);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Sendtoaudit.MessageBean bean = mlist.get(position);
        // Built by plain concatenation, so the getters' values are printed as they are; a getter
        // returning a null reference puts the text null into the caption.
        holder.tvNY.setText(bean.getSfnf() + "年" + bean.getSfyf() + "月份");
        // Formatting of the amount is left to Util.doubleToString; this line only appends the 元
        // suffix.
        holder.tvYSK.setText(Util.doubleToString(bean.getYsk()) + "元");
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvNY;
        public TextView tvYSK;
    }
}
