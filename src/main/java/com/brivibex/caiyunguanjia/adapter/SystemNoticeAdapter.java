/*
 * Binds notice beans to list_item_system_notice rows, showing the type name, summary and entry
 * date of each. It uses the same inflate-once pattern as the other adapters here: the ViewHolder
 * is stored in the row's tag and reused when the list recycles the row.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.MsgNoticeBean;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter {

    private Context mContext;
    private List<MsgNoticeBean> mlist = null;

    public SystemNoticeAdapter(Context mContext, List<MsgNoticeBean> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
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
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewholder = null;
        // Views are looked up only when a row is first inflated.
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_system_notice, null);
            viewholder.tvGG = (TextView) view.findViewById(R.id.notice_tv_mc);
            viewholder.tvJJ = (TextView) view.findViewById(R.id.notice_tv_jj);
            viewholder.tvLX = (TextView) view.findViewById(R.id.notice_tv_lx);
            viewholder.tvTime = (TextView) view.findViewById(R.id.notice_tv_time);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        MsgNoticeBean bean = mlist.get(position);
        // The first and third text views are both filled from getXxlxMc.
        viewholder.tvGG.setText(bean.getXxlxMc());
        viewholder.tvJJ.setText(bean.getXxtxJj());
        viewholder.tvLX.setText(bean.getXxlxMc());
        // The entry date is shown as the bean returns it, with no date formatting here.
        viewholder.tvTime.setText(bean.getLRRQ());

        return view;
    }

    public final class ViewHolder {
        public TextView tvGG;
        public TextView tvJJ;
        public TextView tvLX;
        public TextView tvTime;
    }
}
