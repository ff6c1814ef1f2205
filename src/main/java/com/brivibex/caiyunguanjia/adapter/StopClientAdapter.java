/*
 * Shows the name of each CommonBean in the list as one text row. Nothing else from the bean is
 * displayed, and no click handling is set here.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommonBean;

import java.util.List;

/**
 * 客户名称列表（HuanXinContactsActivity），每行显示 CommonBean 的 name（公司名），BM 为客户编码。
 */
public class StopClientAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so the caller's changes appear after notifyDataSetChanged.
     */
    private List<CommonBean> mlist;

    public StopClientAdapter(Context context, List<CommonBean> list) {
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
            // The holder is created once per inflated row and reused through the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stop_client, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_stop_client_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled row shows the current bean's name.
        holder.tvName.setText(mlist.get(position).getName());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvName;
    }
}
