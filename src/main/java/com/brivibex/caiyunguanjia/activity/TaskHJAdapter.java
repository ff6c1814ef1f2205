/*
 * Lists the stages of a task for a ListView and marks each one relative to the current stage
 * number dqxh. A stage whose number equals dqxh gets the "true" logo; every other stage gets the
 * "false" logo. The next arrow shows for the current stage and earlier ones and is hidden for
 * later ones. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.Rwhjxx;

import java.util.List;

class TaskHJAdapter extends BaseAdapter {

    private Context mContext;
    private List<Rwhjxx.HjListBean> mlist = null;
    /**
     * Current stage number as a string. It is compared as text to each stage number, and it is
     * also parsed as an int, so a non-numeric value makes getView throw NumberFormatException.
     */
    private String dqxh;

    public TaskHJAdapter(Context mContext, List<Rwhjxx.HjListBean> mlist, String dqxh) {
        this.mContext = mContext;
        this.mlist = mlist;
        this.dqxh = dqxh;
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_task_follow, null);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.item_tf_img_logo);
            holder.imgNext = (ImageView) convertView.findViewById(R.id.lala_next);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_tf_tv_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.item_tf_tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Rwhjxx.HjListBean bean = mlist.get(position);

        // The int stage number is turned into a string for the equality test. For example, with
        // dqxh "3", stage 3 matches, gets the true logo and shows the arrow.
        if ((bean.getHjxh() + "").equals(dqxh)) {
            holder.imgNext.setVisibility(View.VISIBLE);
            holder.imgLogo.setBackgroundResource(R.mipmap.task_follow_true);
        } else {
            holder.imgLogo.setBackgroundResource(R.mipmap.task_follow_false);
        }

        // With dqxh "3", stages 1 and 2 show the arrow and stage 4 hides it. The three comparisons
        // cover every case, so a recycled row's arrow visibility is always reset.
        if (bean.getHjxh() < Integer.parseInt(dqxh)) {
            holder.imgNext.setVisibility(View.VISIBLE);
        }

        if (bean.getHjxh() > Integer.parseInt(dqxh)) {
            holder.imgNext.setVisibility(View.GONE);
        }

        holder.tvName.setText(bean.getHjmc());

        return convertView;
    }

    public final class ViewHolder {
        public ImageView imgLogo;
        public TextView tvName;
        public TextView tvStatus;
        public ImageView imgNext;
    }
}
