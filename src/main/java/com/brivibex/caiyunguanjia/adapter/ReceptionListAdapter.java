/*
 * Shows reception records in list_item_reception rows, each with a check mark that the user
 * toggles by tapping the check area. The check state lives in each bean's ischeck flag.
 * oldCheckIndex remembers the position last seen as checked, so a tap on another row can clear the
 * earlier choice. Every bind inflates a fresh row, so each click listener captures its own
 * position, bean and holder.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ReceptionInfoBean;

import java.util.List;

/**
 *  接待记录详情适配器
 */
public class ReceptionListAdapter extends BaseAdapter {

    private List<ReceptionInfoBean> mlist = null;
    private Context mContext;

    /**
     * -1 means no checked row is known. It is updated while binding, whenever a checked bean is
     * drawn, and on every tap.
     */
    private int oldCheckIndex = -1;

    public ReceptionListAdapter() {

    }

    /**
     * Keeps the caller's list, so check changes made here are written into those beans.
     */
    public ReceptionListAdapter(List<ReceptionInfoBean> mlist, Context mContext) {
        this.mlist = mlist;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewholder = null;
        // rows are always inflated anew, recycled views are not reused
        if (true) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_reception, null);
            viewholder.mRLcheck = (RelativeLayout) view.findViewById(R.id.cm_rl_check);
            viewholder.misCheck = (ImageView) view.findViewById(R.id.item_cm_img_check);
            viewholder.mCompanyName = (TextView) view.findViewById(R.id.item_task_manager_tv_task_name);
            viewholder.mReceptionType = (TextView) view.findViewById(R.id.item_task_manager_tv_task_start_time);
            viewholder.mReceptionTime = (TextView) view.findViewById(R.id.item_task_manager_tv_task_status);
            viewholder.mUserName = (TextView) view.findViewById(R.id.item_task_manager_tv_task_user_name);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        final ReceptionInfoBean receptionInfoBean = mlist.get(position);
        viewholder.mCompanyName.setText(receptionInfoBean.getCompanyName());
        viewholder.mReceptionType.setText(receptionInfoBean.getReceptionType());
        viewholder.mReceptionTime.setText(receptionInfoBean.getTime());
        viewholder.mUserName.setText(receptionInfoBean.getUserName());

        // Binding a checked bean records its position. If several beans are checked, the last one
        // bound is remembered.
        boolean isCheck = receptionInfoBean.ischeck();
        if (isCheck) {
            oldCheckIndex = position;
            viewholder.misCheck.setBackgroundResource(R.mipmap.check_on);
        } else {
            viewholder.misCheck.setBackgroundResource(R.mipmap.check_off);
        }
        final ViewHolder finalViewholder = viewholder;
        viewholder.mRLcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Case for tapping a different row while another is checked: clear the old bean,
                // toggle this one and redraw the whole list, because the old row's image must
                // change too. Example: row 2 is checked and row 5 is tapped, so bean 2 becomes
                // false, bean 5 becomes true and oldCheckIndex becomes 5.
                if (oldCheckIndex != position && oldCheckIndex != -1) {
                    ReceptionInfoBean oldChoseBean = mlist.get(oldCheckIndex);
                    oldChoseBean.setIscheck(false);
                    receptionInfoBean.setIscheck(!receptionInfoBean.ischeck());
                    oldCheckIndex = position;
                    notifyDataSetChanged();
                } else {
                    // Case for tapping the same row, or any row when none is checked: toggle it
                    // and update only this row's image, with no full redraw. Unchecking resets the
                    // index to -1.
                    receptionInfoBean.setIscheck(!receptionInfoBean.ischeck());
                    if (receptionInfoBean.ischeck()) {
                        oldCheckIndex = position;
                        finalViewholder.misCheck.setBackgroundResource(R.mipmap.check_on);
                    } else {
                        oldCheckIndex = -1;
                        finalViewholder.misCheck.setBackgroundResource(R.mipmap.check_off);
                    }
                }
            }
        });
        return view;
    }

    public final class ViewHolder {
        public RelativeLayout mRLcheck;
        public ImageView misCheck;
        public TextView mCompanyName;
        public TextView mReceptionType;
        public TextView mReceptionTime;
        public TextView mUserName;
    }
}
