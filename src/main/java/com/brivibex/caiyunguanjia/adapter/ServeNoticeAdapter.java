package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.MsgNoticeBean;

import java.util.List;

import q.rorbin.badgeview.QBadgeView;

/**
 * Shows notice categories with a type logo, a title, a time and an optional unread badge.
 */
public class ServeNoticeAdapter extends BaseAdapter {

    private Context mContext;
    private List<MsgNoticeBean> mlist = null;
    /**
     * Kept as a field but rebuilt for every row in getView.
     */
    private String url = "";

    public ServeNoticeAdapter(Context mContext, List<MsgNoticeBean> mlist) {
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
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        String subUrl = Constant.BASE_URL + "agency_app/message/";
        String subUrl2 = ".png";
        ViewHolder viewholder = null;
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_serve_notice, null);
            viewholder.imgLogo = (ImageView) view.findViewById(R.id.item_notice_img_logo);
            viewholder.tvName = (TextView) view.findViewById(R.id.item_notice_tv_name);
            viewholder.tvTime = (TextView) view.findViewById(R.id.item_notice_tv_time);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        MsgNoticeBean bean = mlist.get(position);
        // The logo address is the prefix, then TXLX_DM, then ".png". For example, code "01" gives
        // prefix + "01.png".
        url = subUrl + bean.getTXLX_DM() + subUrl2;
        // Clears any background resource before Glide loads the logo into the view.
        viewholder.imgLogo.setBackgroundResource(0);
        Glide.with(mContext).load(url).into(viewholder.imgLogo);
        viewholder.tvName.setText(bean.getTXBT());
        viewholder.tvTime.setText(bean.getFSSJ());
        // A badge is added only for a count above 0. Zero or a negative count adds none.
        int number = bean.getSum();
        if (number > 0) {
            new QBadgeView(mContext).bindTarget(viewholder.tvName).setBadgeNumber(number);
        }
        return view;
    }

    public final class ViewHolder {
        public ImageView imgLogo;
        public TextView tvName;
        public TextView tvTime;
    }
}
