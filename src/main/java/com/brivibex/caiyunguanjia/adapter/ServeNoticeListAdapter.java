/*
 * Binds message-notice beans to list_item_serve_notice_list rows, showing the title, send time,
 * content and sender of each. Recycled rows reuse the ViewHolder stored in their tag, so each
 * inflated row looks up its views only once.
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

public class ServeNoticeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MsgNoticeBean> mlist = null;

    public ServeNoticeListAdapter(Context mContext, List<MsgNoticeBean> mlist) {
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
        // The position is used as the id, not a value from the bean.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewholder = null;
        // Inflate and cache views only for a fresh row. Otherwise take the holder from the
        // recycled row's tag.
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_notice_list, null);
            viewholder.tvTXLX = (TextView) view.findViewById(R.id.item_notice_tv_txlx);
            viewholder.tvNR = (TextView) view.findViewById(R.id.item_notice_tv_nr);
            viewholder.tvFSR = (TextView) view.findViewById(R.id.item_serve_notice_tv_name);
            viewholder.tvTime = (TextView) view.findViewById(R.id.item_serve_notice_tv_time);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        // All four texts are set on every bind, so a recycled row keeps nothing from its previous
        // notice.
        MsgNoticeBean bean = mlist.get(position);
        viewholder.tvTXLX.setText(bean.getTXBT());
        viewholder.tvTime.setText(bean.getFSSJ());
        viewholder.tvNR.setText(bean.getXxtxNr());
        // A sender name of length zero is shown as the system label. length() needs a non-null
        // name.
        viewholder.tvFSR.setText(bean.getFSRY_MC().length() == 0 ? "系统" : bean.getFSRY_MC());

        return view;
    }

    public final class ViewHolder {
        public TextView tvTXLX;
        public TextView tvTime;
        public TextView tvNR;
        public TextView tvFSR;
    }
}
