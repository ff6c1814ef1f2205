package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.Viewinfomation;

import java.util.List;

/**
 * 新增/编辑产品页的环节列表：环节序号、名称和描述。行点击（打开 AddLinkActivity 编辑）由页面处理。
 */
class AddProductLinkAdapter extends BaseAdapter {

    private Context mContext;
    private List<Viewinfomation.ProductLinkInfoBean> mlist;

    public AddProductLinkAdapter(Context context, List<Viewinfomation.ProductLinkInfoBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_product_link, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_add_product_link_tv_name);
            holder.tvHjms = (TextView) convertView.findViewById(R.id.item_add_product_link_tv_hjms);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Viewinfomation.ProductLinkInfoBean bean = mlist.get(position);
        // 序号按列表位置，与点击时传给 AddLinkActivity 的 hjxh 一致
        holder.tvName.setText((position + 1) + ". " + bean.getHjmc());
        holder.tvHjms.setText(bean.getHjms());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvName;
        public TextView tvHjms;
    }
}
