/*
 * Shows the steps of a product as collapsible rows with a name, hjmc, and a description, hjms.
 * Tapping a header flips the bean's isopen flag and redraws the list. The flag then chooses the
 * arrow icon and whether the detail area is visible, so the open state is kept in the data rather
 * than in recycled views. All attachments for the product arrive as one flat fjlist. Each row
 * filters out the ones whose uuid equals its hjuuid and shows them in a nested SuperListView.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.Viewinfomation;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Package: com.brivibex.caiyunguanjia.adapter
 * Description: 产品详细信息环节适配器
 */

public class ProductDetailsLinkAdapter extends BaseAdapter {
    private List<Viewinfomation.ProductLinkInfoBean> mlist = null;
    /**
     * Attachments shared by all rows. This list may be null, and getView then hides the attachment
     * area.
     */
    List<Viewinfomation.ProductLinkFileBean> fjlist = null;
    private Context mContext;
    public ProductDetailsLinkAdapter(Context context, List<Viewinfomation.ProductLinkInfoBean> list,List<Viewinfomation.ProductLinkFileBean> fjlist){
        this.mContext = context;
        this.mlist = list;
        this.fjlist = fjlist;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_productdetail_link_list,null);
            holder.linkOpen = (RelativeLayout) convertView.findViewById(R.id.item_productdetail_link_openclick);
            holder.lv_fujian = (SuperListView) convertView.findViewById(R.id.item_productdetail_link_fj);
            holder.itemShow = (LinearLayout) convertView.findViewById(R.id.item_productdetail_link_show);
            holder.fujianShow = (LinearLayout) convertView.findViewById(R.id.item_productdetail_link_fj_show);
            holder.tvlinkName = (TextView) convertView.findViewById(R.id.item_productdetail_link_tv_name);
            holder.tvlinkMS = (TextView) convertView.findViewById(R.id.item_productdetail_link_hjms);
            holder.imgNext = (ImageView) convertView.findViewById(R.id.item_productdetail_link_img_next);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final Viewinfomation.ProductLinkInfoBean bean = mlist.get(position);
        // The click reads mlist.get(position) when it happens, using the position captured at bind
        // time. notifyDataSetChanged then calls getView again so the icon and the detail
        // visibility follow the new flag.
        holder.linkOpen.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mlist.get(position).isIsopen()){
                    mlist.get(position).setIsopen(false);
                }else {
                    mlist.get(position).setIsopen(true);
                }
                notifyDataSetChanged();
            }
        });
        // Both branches set the icon and the visibility, so a recycled row never keeps another
        // step's open state.
        if (bean.isIsopen()){
            holder.imgNext.setBackgroundResource(R.mipmap.down);
            holder.itemShow.setVisibility(View.VISIBLE);
        }else {
            holder.imgNext.setBackgroundResource(R.mipmap.next);
            holder.itemShow.setVisibility(View.GONE);
        }
        holder.tvlinkName.setText(bean.getHjmc());
        holder.tvlinkMS.setText(bean.getHjms());
        if (fjlist != null && fjlist.size() > 0) {
            List<FJBean> mFJList = new ArrayList<>();
            // Every bind scans the whole attachment list, so the work per row grows with the total
            // number of attachments.
            for (int j=0; j<fjlist.size(); j++) {
                //取出uuid相同的附件组成新的集合
                if (fjlist.get(j).getUuid().equals(bean.getHjuuid())) {
                    FJBean fj = new FJBean();
                    fj.setFileName(fjlist.get(j).getFjmc());
                    fj.setFileUrl((fjlist.get(j)).getFjcclj());
                    String lx = fj.getFileUrl();
                    // The extension is taken after the last '.' and compared case-sensitively. For
                    // example, "a/b.jpeg" gives "image/type" but "a/b.JPG" gives "file/type".
                    String type = lx.substring(lx.lastIndexOf(".") + 1,lx.length());
                    if (type.equals("png") || type.equals("gif") ||type.equals("jpeg")||type.equals("jpg")) {
                        fj.setFileType("image/type");
                    } else {
                        fj.setFileType("file/type");
                    }
                    mFJList.add(fj);
                }

            }
            // The attachment area is hidden when no attachment matches this step, even though
            // fjlist itself is not empty.
            if (mFJList.size() > 0) {
                holder.fujianShow.setVisibility(View.VISIBLE);
                TaskFollowItemFJAdapter mAdapter = new TaskFollowItemFJAdapter(mContext,mFJList,false);
                holder.lv_fujian.setAdapter(mAdapter);
                ViewUtil.setListViewHeightBasedOnChildren(holder.lv_fujian);
            }else {
                holder.fujianShow.setVisibility(View.GONE);
            }
        } else {
            holder.fujianShow.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Holds one row's views. It is created when a row is inflated and taken back from the tag on
     * reuse.
     */
    public final class ViewHolder{
        public LinearLayout itemShow;
        public LinearLayout fujianShow;
        public TextView tvlinkName;
        public TextView tvlinkMS;
        public ImageView imgNext;
        public RelativeLayout linkOpen;
        public SuperListView lv_fujian;
    }
}
