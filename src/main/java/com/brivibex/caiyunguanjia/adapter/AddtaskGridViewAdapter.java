/*
 * Shows a grid of contacts chosen for a new task. Each cell shows the contact's getZYXM name, with
 * "@ " in front when the adapter is built with isAT true. Tapping a cell removes that contact from
 * the caller's list and refreshes the grid. When the list becomes empty, the adapter hides a
 * section on the host activity: addSjgjRlZxr on IntentionToFollowUpNActivity when isAT is true,
 * otherwise mrlZXR on AddTaskActivity. The context type must therefore match the flag.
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
import com.brivibex.caiyunguanjia.activity.AddTaskActivity;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpNActivity;
import com.brivibex.caiyunguanjia.bean.ContactsBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @function:新建待办  执行人、@人
 */

public class AddtaskGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<ContactsBean> mlist = new ArrayList<ContactsBean>();
    /**
     * The two-argument constructor leaves this false, which gives plain names and the
     * AddTaskActivity behaviour.
     */
    private boolean isAT = false;

    public AddtaskGridViewAdapter(Context context, List<ContactsBean> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    public AddtaskGridViewAdapter(Context context, List<ContactsBean> mlist, boolean isAT) {
        this.context = context;
        this.mlist = mlist;
        this.isAT = isAT;
    }

    @Override
    public int getCount() {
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

        // The listener is set again on each bind so a recycled cell removes its current position.
        viewHolder.rlName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                List<ContactsBean> strings = mlist;
                // This removes from the list the caller passed in, since no copy is made; for
                // example, removing position 0 of two contacts leaves one.
                strings.remove(position);
                mlist = strings;
                notifyDataSetChanged();
                if (mlist.size() == 0) {
                    // The flag decides which activity type the context is cast to, so a wrong
                    // pairing fails at this cast when the last contact is removed.
                    if (isAT) {
                        ((IntentionToFollowUpNActivity)context).addSjgjRlZxr.setVisibility(View.GONE);
                    } else {
                        ((AddTaskActivity)context).mrlZXR.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The "@ " prefix appears only in the shown text; the stored contact data is unchanged.
        if (isAT) {
            viewHolder.tvName.setText("@ " + mlist.get(position).getZYXM());
        } else {
            viewHolder.tvName.setText(mlist.get(position).getZYXM());
        }
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout rlName;
        public TextView tvName;
    }
}
