/*
 * Renders each communication reply as a list row showing the reply author, the recorder, the
 * formatted talk time, the message text, a round avatar and, when the reply has attachments, a
 * nested attachment list. getView reuses rows through a ViewHolder kept in the view tag. It then
 * rebinds every field from the bean at that position, so nothing from a recycled row's earlier
 * item stays on screen. The reply button hands its row's bean back to the owning
 * CommunicateRecordActivity through editFlow, which is why the adapter needs that activity as its
 * context.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.CommunicateRecordActivity;
import com.brivibex.caiyunguanjia.bean.CommunicateRecord;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 沟通记录 Adapter
 */

public class CommunicateRecordReplyAdapter extends BaseAdapter {

    private Context                                       mContext;
    private List<CommunicateRecord.DataBeanXX.ListBean>   mlist;
    private CommonDialog                                  mCommonDlg;
    private CommunicateRecordActivity                     recordActivity;

    public CommunicateRecordReplyAdapter(Context context, List<CommunicateRecord.DataBeanXX.ListBean> list) {
        mContext = context;
        mlist = list;
        // The context must be a CommunicateRecordActivity. Any other Context fails this cast with
        // ClassCastException as soon as the adapter is built, not later on a click.
        recordActivity = (CommunicateRecordActivity)mContext;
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
        // The position doubles as the id, so an id follows the slot, not the item.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is offered. The row is inflated once and its child
        // lookups are cached in the tag, so later binds skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_communicate_record2, null);
            holder.imHead = (ImageView) view.findViewById(R.id.communicate_record_im_head);
            holder.tvName = (TextView) view.findViewById(R.id.communicate_record_tv_name);
            holder.tvName2 = (TextView) view.findViewById(R.id.communicate_record_tv_name22);
            holder.tvTime2 = (TextView) view.findViewById(R.id.communicate_record_tv_time2);
            holder.tvContent = (TextView) view.findViewById(R.id.communicate_record_tv_content);
            holder.tvHuifu = (TextView) view.findViewById(R.id.communicate_record_tv_huifu);
            holder.lv_fujian = (ListView) view.findViewById(R.id.communicate_record_fujian_listview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CommunicateRecord.DataBeanXX.ListBean bean = mlist.get(i);

        // The listener is replaced on every bind so that a recycled row's button captures this
        // position's bean rather than the one it showed before.
        holder.tvHuifu.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                recordActivity.editFlow(bean);
            }
        });

        holder.tvName.setText(bean.getHfxm());
        holder.tvName2.setText(bean.getLrmc());

        String gtsj = Util.getDateTime(bean.getGtsj(), "yyyy-MM-dd HH:mm");
        holder.tvTime2.setText("沟通时间: " + gtsj);
        holder.tvContent.setText(bean.getHfxx());

        final ViewHolder finalHolder = holder;
        // Glide loads the avatar as a center-cropped bitmap. This target wraps the bitmap in a
        // circular RoundedBitmapDrawable instead of setting it raw, which gives a round head
        // image.
        Glide.with(mContext).load(bean.getGrtx()).asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(finalHolder.imHead) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        finalHolder.imHead.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // A fresh attachment list is built on every bind. getData must be non-null, since its size
        // is read directly.
        List<FJBean> mFJList = new ArrayList<>();

        for (int j = 0; j < bean.getData().size(); j++) {
            FJBean fj = new FJBean();
            fj.setFileName(bean.getData().get(j).getFileName());
            fj.setFileUrl(bean.getData().get(j).getData());
            String fileUrl = fj.getFileUrl();
            // The type comes from the text after the last dot, compared case-sensitively.
            // "photo.jpg" gives "jpg" and image/type, while "scan.JPG" gives "JPG" and file/type.
            // A URL with no dot gives lastIndexOf -1, so substring starts at 0, the whole URL is
            // compared, and the result is file/type.
            String fileName = fileUrl.substring(fileUrl.lastIndexOf(".") + 1, fileUrl.length());
            if (fileName.equals("png") || fileName.equals("gif") || fileName.equals("jpeg") || fileName.equals("jpg")) {
                fj.setFileType("image/type");
            } else {
                fj.setFileType("file/type");
            }
            mFJList.add(fj);
        }

        // With no attachments the nested list is hidden, so a recycled row never shows the
        // previous item's files.
        if (mFJList.size() > 0) {
            holder.lv_fujian.setVisibility(View.VISIBLE);
            TaskFollowItemFJAdapter mAdapter = new TaskFollowItemFJAdapter(mContext, mFJList, false);
            holder.lv_fujian.setAdapter(mAdapter);
            // This runs after setAdapter, so the helper works on the new attachment rows.
            ViewUtil.setListViewHeightBasedOnChildren(holder.lv_fujian);
        } else {
            holder.lv_fujian.setVisibility(View.GONE);
        }

        return view;
    }

    public final class ViewHolder {
        public ImageView imHead;
        public TextView tvName;
        public TextView tvName2;
        public TextView tvTime2;
        public TextView tvContent;
        public TextView tvHuifu;
        public ListView lv_fujian;
    }

}
