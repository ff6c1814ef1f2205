/*
 * Feeds a ListView with follow-up records, one row each showing entry time, author avatar, author
 * name and follow-up content. The list is supplied by the caller and read directly, so changes to
 * it show up when the adapter is refreshed. getView reuses rows through a ViewHolder stored in the
 * view tag, and highlights only the first record. The avatar loads asynchronously through Glide
 * and is drawn as a circle.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.util.Util;

import java.util.List;

class TaskFollowListAdapter extends BaseAdapter {
    private Context mContext;
    private List<FindAllHjGzjl.DataBean> mlist;

    public TaskFollowListAdapter(Context mContext, List<FindAllHjGzjl.DataBean> mlist) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag avoids repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_taskfollowdetail_new, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.taskfollowdetail_time);
            holder.imHead = (ImageView) convertView.findViewById(R.id.taskfollowdetail_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.taskfollowdetail_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.taskfollowdetail_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FindAllHjGzjl.DataBean bean = mlist.get(position);
        // Position 0 is drawn in yellow and every other position in gray. Both branches set all
        // three text colors, so a recycled row that was once at position 0 loses the yellow when
        // it is reused lower down.
        if (position == 0) {
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.yellow));
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.yellow));
        } else {
            holder.tvTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.gray));
        }

        // getLrrq is turned into a full date-time string, for example a value for an afternoon
        // time formats as "yyyy-MM-dd HH:mm:ss" in 24-hour time.
        String time = Util.getDateTime(bean.getLrrq(), "yyyy-MM-dd HH:mm:ss");
        holder.tvTime.setText(time);
        holder.tvName.setText(bean.getLrrmc());
        holder.tvContent.setText(bean.getGznr());


        // Glide loads the avatar URL as a bitmap and centre-crops it. The overridden setResource
        // wraps the bitmap in a circular RoundedBitmapDrawable before it is shown, so avatars
        // appear round instead of square.
        Glide.with(mContext).load(bean.getLrrtx()).asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(holder.imHead) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.imHead.setImageDrawable(circularBitmapDrawable);
                    }
                });

        return convertView;
    }

    /**
     * Holds the four row views found once per inflated row, reused through setTag/getTag.
     */
    public final class ViewHolder {
        public TextView tvTime;
        public ImageView imHead;
        public TextView tvName;
        public TextView tvContent;
    }
}
