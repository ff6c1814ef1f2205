/*
 * Lists TaskFollowStepBean steps with their name and status text. Steps whose isDQBZ flag is true
 * get the task_follow_true icon and a visible arrow. Nothing here limits that marking to one row,
 * so every flagged step receives it.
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
import com.brivibex.caiyunguanjia.bean.TaskFollowStepBean;

import java.util.List;

/**
 * 任务的步骤列表：步骤名称和办理状态，当前步骤用高亮图标并显示箭头。
 */
public class TaskFollowGroupAdapter extends BaseAdapter {

    private Context mContext;
    private List<TaskFollowStepBean> mlist;

    public TaskFollowGroupAdapter(Context context, List<TaskFollowStepBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_task_follow, null);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.item_tf_img_logo);
            holder.imgNext = (ImageView) convertView.findViewById(R.id.lala_next);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_tf_tv_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.item_tf_tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaskFollowStepBean bean = mlist.get(position);
        // Both branches set the icon and the arrow, so a recycled row never keeps the marking of
        // the step it showed before.
        if (bean.isDQBZ()) {
            holder.imgLogo.setBackgroundResource(R.mipmap.task_follow_true);
            holder.imgNext.setVisibility(View.VISIBLE);
        } else {
            holder.imgLogo.setBackgroundResource(R.mipmap.task_follow_false);
            holder.imgNext.setVisibility(View.GONE);
        }
        holder.tvName.setText(bean.getBzname());
        // The status text is shown exactly as getBlzt returns it, with no mapping.
        holder.tvStatus.setText(bean.getBlzt());
        return convertView;
    }

    /**
     * Caches one row's four child views and is stored in the row's tag.
     */
    public final class ViewHolder {
        public ImageView imgLogo;
        public TextView tvName;
        public TextView tvStatus;
        public ImageView imgNext;
    }
}
