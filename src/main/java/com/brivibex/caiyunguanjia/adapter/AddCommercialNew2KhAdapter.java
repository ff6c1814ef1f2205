/*
 * Turns a list of Khxx.DataBean into rows that show GSMC, LXRMC and SJHM in three text views, one
 * row per entry in list order. Inflated rows are reused through a ViewHolder kept in the view's
 * tag. getItem returns the bean at a position, which a click handler can use to pick the chosen
 * record.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.Khxx;

import java.util.List;

/**
 * 按电话号码查到的已有客户列表。行点击由 AddCommercialNew2Activity 处理。
 */
public class AddCommercialNew2KhAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stored by reference; changes to the list appear after notifyDataSetChanged.
     */
    private List<Khxx.DataBean> mlist;

    public AddCommercialNew2KhAdapter(Context context, List<Khxx.DataBean> list) {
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
            // Inflating with a null parent drops the root layout params from the row XML, so the
            // row falls back to the list's default sizing.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_commercial_new2_kh, null);
            holder.tvGsmc = (TextView) convertView.findViewById(R.id.item_kh_tv_gsmc);
            holder.tvLxrmc = (TextView) convertView.findViewById(R.id.item_kh_tv_lxrmc);
            holder.tvSjhm = (TextView) convertView.findViewById(R.id.item_kh_tv_sjhm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Khxx.DataBean bean = mlist.get(position);
        // All three texts are set on each call, overwriting whatever a recycled row showed before.
        holder.tvGsmc.setText(bean.getGSMC());
        holder.tvLxrmc.setText(bean.getLXRMC());
        holder.tvSjhm.setText(bean.getSJHM());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvGsmc;
        public TextView tvLxrmc;
        public TextView tvSjhm;
    }
}
