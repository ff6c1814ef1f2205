/*
 * Draws the steps of a task follow-up as a vertical timeline. Each row shows the person, status,
 * date-time and content, with a round marker, a connector line and an optional nested list of
 * attachments. The row at position 0 is drawn in blue and all other rows in gray, and the row at
 * the last position hides its connector so the line stops at the final step. Attachments use a new
 * TaskFollowItemFJAdapter in an inner ListView, which is then sized by
 * ViewUtil.setListViewHeightBasedOnChildren.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.TaskFollowStepItemBean;
import com.brivibex.caiyunguanjia.util.ViewUtil;

import java.util.List;

/**
 *任务跟追item适配器
 */
public class TaskFollowItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<TaskFollowStepItemBean> mlist = null;

    public TaskFollowItemAdapter(Context mContext, List<TaskFollowStepItemBean> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        // Also used below to find the last position, which hides the connector line.
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewholder = null;
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_task_follow_item, null);
            viewholder.tvName = (TextView) view.findViewById(R.id.item_fd_tv_name);
            viewholder.tvStatus = (TextView) view.findViewById(R.id.item_fd_tv_status);
            viewholder.tvTime = (TextView) view.findViewById(R.id.item_fd_tv_time);
            viewholder.tvContent = (TextView) view.findViewById(R.id.item_fd_tv_content);
            viewholder.tvRound = (TextView) view.findViewById(R.id.round_tv_done);
            viewholder.tvLine = (TextView) view.findViewById(R.id.item_fd_tv_line);
            viewholder.lvFile = (ListView) view.findViewById(R.id.item_business_listview_file);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        TaskFollowStepItemBean bean = mlist.get(position);
        List<FJBean> fjList = bean.getFjList();
        // A null or empty attachment list hides the inner list. This also hides attachments left
        // over from the bean a recycled row showed before.
        if (fjList != null && fjList.size() > 0) {
            viewholder.lvFile.setVisibility(View.VISIBLE);
            // A new inner adapter is built on every bind, so the inner list always shows this
            // bean's attachments.
            TaskFollowItemFJAdapter adapter = new TaskFollowItemFJAdapter(mContext, fjList);
            viewholder.lvFile.setAdapter(adapter);
            // Called after setAdapter, because the height is computed from the items the new
            // adapter supplies.
            ViewUtil.setListViewHeightBasedOnChildren(viewholder.lvFile);
        } else {
            viewholder.lvFile.setVisibility(View.GONE);
        }
        // Only the first position gets the blue marker and blue text.
        if (position == 0) {
            int color = mContext.getResources().getColor(R.color.blue);
            // mutate() gives this row its own copy of the background drawable state. Without it,
            // setting the color could recolor the markers of other rows that share the same
            // background resource.
            GradientDrawable myGrad = (GradientDrawable) viewholder.tvRound.getBackground().mutate();
            myGrad.setColor(color);
            viewholder.tvName.setTextColor(color);
            viewholder.tvStatus.setTextColor(color);
            viewholder.tvTime.setTextColor(color);
            viewholder.tvContent.setTextColor(color);
        } else {
            int pointColor = mContext.getResources().getColor(R.color.text_gray_3);
            GradientDrawable myGrad = (GradientDrawable) viewholder.tvRound.getBackground().mutate();
            myGrad.setColor(pointColor);
            int color = mContext.getResources().getColor(R.color.gray);
            viewholder.tvName.setTextColor(color);
            viewholder.tvStatus.setTextColor(color);
            viewholder.tvTime.setTextColor(color);
            viewholder.tvContent.setTextColor(color);
        }
        // With 4 steps, only position 3 hides the line, and positions 0 to 2 show it.
        if (getCount() - 1 == position) {
            viewholder.tvLine.setVisibility(View.GONE);
        } else {
            viewholder.tvLine.setVisibility(View.VISIBLE);
        }
        viewholder.tvName.setText(bean.getRymc());
        viewholder.tvStatus.setText(bean.getBlztmc());
        // Date and time are joined with a single space.
        String time = bean.getRq() + " " + bean.getSj();
        viewholder.tvTime.setText(time);
        viewholder.tvContent.setText(bean.getNr());
        return view;
    }

    public final class ViewHolder {
        public ListView lvFile;
        public TextView tvRound;
        public TextView tvName;
        public TextView tvStatus;
        public TextView tvTime;
        public TextView tvContent;
        public TextView tvLine;
    }
}
