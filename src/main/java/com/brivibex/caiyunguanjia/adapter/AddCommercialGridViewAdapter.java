/*
 * Shows a grid of contacts, each cell labelled with the contact's getZYXM text, and tapping a cell
 * removes that contact from the backing list and redraws the grid. The list passed to the
 * constructor is used directly, so removals change the caller's list too. When the last contact is
 * removed, the adapter sets isGXRDelete on the hosting AddCommercialActivity and hides its mrlGXR
 * layout, so the context must be that activity.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddCommercialActivity;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @function: 新建机会  执行人数据适配器
 */

public class AddCommercialGridViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list set here is replaced by whatever the constructor receives, including null.
     */
    private List<ContactsBean> mlist = new ArrayList<ContactsBean>();

    public AddCommercialGridViewAdapter(Context context, List<ContactsBean> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of failing here.
        return mlist != null ? mlist.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_zxr, null);

            viewHolder.rlName = (RelativeLayout) convertView.findViewById(R.id.item_add_task_rl_name);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_add_task_tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind, so a recycled cell always removes the position
        // it currently shows, not the one it was first built for.
        viewHolder.rlName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                List<ContactsBean> strings = mlist;
                // strings is the same reference as mlist, so this removes from the caller's list;
                // for example, removing position 1 from three contacts leaves two, and the next
                // getCount returns 2.
                strings.remove(position);
                mlist = strings;
                notifyDataSetChanged();
                // Only the removal that empties the list hides the section; the cast requires the
                // context to be an AddCommercialActivity.
                if (mlist.size() == 0) {
                    ((AddCommercialActivity)context).isGXRDelete=true;
                    ((AddCommercialActivity)context).mrlGXR.setVisibility(View.GONE);
                }
            }
        });
        // The label is read from the current list at bind time, after any earlier removals.
        viewHolder.tvName.setText(mlist.get(position).getZYXM());
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout rlName;
        public TextView tvName;
    }
}
