/*
 * Shows follow-up records as list rows, one per Gluuid.DataBean, and reuses row views through a
 * ViewHolder kept in each row's tag. getView colours the first row yellow and the rest gray. It
 * fills the text fields, turns the type code into a label and loads the avatar with Glide as a
 * circle. It then keeps only the image attachments and shows them in a nested GridView, or hides
 * that area when there are none.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

class GluuidListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Gluuid.DataBean> mlist;

    /**
     * Keeps the caller's list with no copy; getCount and getView read it on every call.
     */
    public GluuidListAdapter(Context mContext, List<Gluuid.DataBean> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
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
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder goes into the
        // tag so later binds skip findViewById.
        if(convertView==null){
            holder = new ViewHolder();
            // Inflating with a null parent means the layout_ attributes on the root of the row
            // layout are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_intention_to_follow_up_new,null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.intention_to_follow_up_time);
            holder.imHead = (ImageView) convertView.findViewById(R.id.intention_to_follow_up_im_head);
            holder.tvName =((TextView) convertView.findViewById(R.id.intention_to_follow_up_name));
            holder.tvContent =  ((TextView) convertView.findViewById(R.id.intention_to_follow_up_tv_content));
            holder.tvSTU =  ((TextView) convertView.findViewById(R.id.intention_to_follow_up_time_dtjllx));
            holder.tvFrom  =  ((TextView) convertView.findViewById(R.id.intention_to_follow_up_dtjllyxx));
            holder.lvShow = (LinearLayout) convertView.findViewById(R.id.reception_rl_gridview);
            holder.mFJGrideView = (GridView) convertView.findViewById(R.id.noScrollgridview);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Gluuid.DataBean bean = mlist.get(position);
        // Both branches set every colour because rows are recycled: a view first bound at position
        // 0 would otherwise stay yellow when reused further down.
        if(position==0){
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.yellow));
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.yellow));
            holder.tvSTU.setTextColor(mContext.getResources().getColor(R.color.yellow));
            holder.tvFrom.setTextColor(mContext.getResources().getColor(R.color.yellow));
        }else{
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tvSTU.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tvFrom.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        holder.tvTime.setText(bean.getGjsj());
        holder.tvName.setText(bean.getFsrmc());
        String gznr = bean.getXxnr();
        // Each "<br>" becomes a blank line, e.g. "a<br>b" shows as "a", an empty line, then "b". A
        // null content throws here.
        if(gznr.contains("<br>")){
            gznr =gznr.replace("<br>", "\n\n");
        }
        holder.tvContent.setText(gznr);
        holder.tvFrom.setText(bean.getDtjllyxx());
        // A null type code throws. An unknown code clears the label so the reused row's text does
        // not remain.
        switch (bean.getDtjllx()){
            case "001":
                holder.tvSTU.setText("日常沟通");
                break;
            case "002":
                holder.tvSTU.setText("财务检查");
                break;
            case "003":
                holder.tvSTU.setText("汇缴沟通");
                break;
            case "004":
                holder.tvSTU.setText("风险沟通");
                break;
            case "005":
                holder.tvSTU.setText("客户上门");
                break;
            case "006":
                holder.tvSTU.setText("投诉");
                break;
            case "007":
                holder.tvSTU.setText("其它");
                break;
            default:
                holder.tvSTU.setText("");
                break;
        }
        // Glide loads the avatar URL as a centre-cropped bitmap; setResource is overridden to wrap
        // it in a circular RoundedBitmapDrawable before it is shown. holder is final so this inner
        // class can use it.
        Glide.with(mContext).load(bean.getGrtx()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.imHead){
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.imHead.setImageDrawable(circularBitmapDrawable);
            }
        });
        // 附件图片的路径（png、gif、jpeg、jpg）
        ArrayList<GluuidFJ> mFJUrlList = new ArrayList<>();
        if (bean.getListPtDtjlJbxxFj()!=null&& bean.getListPtDtjlJbxxFj().size()>0) {
            for (int i = 0; i < bean.getListPtDtjlJbxxFj().size(); i++) {
                // Takes each attachment's stored path and display name together, so they stay
                // paired in GluuidFJ.
                String url = bean.getListPtDtjlJbxxFj().get(i).getFjcclj();
                String name = bean.getListPtDtjlJbxxFj().get(i).getFjmc();
                // The suffix is the text after the last dot, e.g. "x/y.png" gives "png". With no
                // dot the whole url is the suffix. The match ignores case, so "JPG" is also
                // taken.
                String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
                if (( suffix.equalsIgnoreCase("png"))||(suffix.equalsIgnoreCase("gif"))||(suffix.equalsIgnoreCase("jpeg"))||(suffix.equalsIgnoreCase("jpg"))) {
                    mFJUrlList.add(new GluuidFJ(url,name));
                }
            }
        }
        // A fresh GVFJAdapter is made on every bind, and the grid height is set after the adapter
        // holds the row's images.
        if (mFJUrlList!=null && mFJUrlList.size()>0) {
            holder.lvShow.setVisibility(View.VISIBLE);
            GVFJAdapter adapter = new GVFJAdapter(mContext, mFJUrlList);
            holder.mFJGrideView.setAdapter(adapter);
            ViewUtil.setGridViewHeight(holder.mFJGrideView);
        }else{
            // Hiding the area also clears any grid left over from the row this view showed before.
            holder.lvShow.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the views of one row so that a recycled row skips the lookups.
     */
    public final class ViewHolder{
        public ImageView imHead;
        public LinearLayout lvShow;
        public TextView tvTime, tvName , tvContent , tvSTU , tvFrom;
        private GridView mFJGrideView;
    }
}
