/*
 * Backs the list of communication records shown by CommunicateRecordActivity. Each row shows entry
 * time, author, circular avatar, communication time and text, plus a nested list of attachments
 * and a nested list of replies. Reply and delete actions are passed back to the activity, delete
 * only after a confirmation dialog. The adapter must be created with that activity as its context,
 * because the constructor casts the context once and the rows later call editFlow and deleteFlow
 * on it.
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
import com.brivibex.caiyunguanjia.Global;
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

public class CommunicateRecordListAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommunicateRecord.DataBeanXX> mlist;
    /**
     * A single dialog is kept and reused while it is still on screen; see deleteCommunicate.
     */
    private CommonDialog mCommonDlg;

    private CommunicateRecordActivity recordActivity;


    public CommunicateRecordListAdapter(Context context, List<CommunicateRecord.DataBeanXX> list) {
        this.mContext = context;
        this.mlist = list;
        // Any other kind of context throws ClassCastException here.
        recordActivity = (CommunicateRecordActivity) mContext;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_communicate_record, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.communicate_record_tv_time);
            holder.imHead = (ImageView) convertView.findViewById(R.id.communicate_record_im_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.communicate_record_tv_name);
            holder.tvTime2 = (TextView) convertView.findViewById(R.id.communicate_record_tv_time2);
            holder.tvContent = (TextView) convertView.findViewById(R.id.communicate_record_tv_content);
            holder.tvHuifu = (TextView) convertView.findViewById(R.id.communicate_record_tv_huifu);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.communicate_record_tv_delete);
            holder.lv_fujian = (ListView) convertView.findViewById(R.id.communicate_record_fujian_listview);
            holder.lv_huifu = (ListView) convertView.findViewById(R.id.communicate_record_huifu_listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommunicateRecord.DataBeanXX bean = mlist.get(position);

        // Delete shows only for records whose Lrry equals Global.global_zydm and which have no
        // reply list. getLrry must be non-null.
        if (bean.getLrry().equals(Global.global_zydm)  && bean.getList() == null) {
            holder.tvDelete.setVisibility(View.VISIBLE);
        } else {
            holder.tvDelete.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled row always acts on the bean for its
        // current position.
        holder.tvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                deleteCommunicate(bean);
            }
        });
        holder.tvHuifu.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                recordActivity.editFlow(bean);
            }
        });
        String time = Util.getDateTime(bean.getLrrq(), "yyyy-MM-dd HH:mm:ss");
        holder.tvTime.setText(time);
        holder.tvName.setText(bean.getLrmc());
        String time2 = Util.getDateTime(bean.getGtsj(), "yyyy-MM-dd HH:mm");
        holder.tvTime2.setText("沟通时间: " + time2);
        holder.tvContent.setText(bean.getGtxx());
        // The avatar is loaded as a bitmap, centre-cropped and wrapped in a RoundedBitmapDrawable
        // set to circular before it reaches the ImageView.
        Glide.with(mContext).load(bean.getGrtx()).asBitmap().centerCrop().
                into(new BitmapImageViewTarget(holder.imHead) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.imHead.setImageDrawable(circularBitmapDrawable);
                    }
                });
        // A fresh attachment list is built on each bind from bean.getData(), which must be
        // non-null, as must every file URL in it.
        List<FJBean> mFJList = new ArrayList<>();
        for (int j = 0; j < bean.getData().size(); j++) {
            FJBean bean1 = new FJBean();
            bean1.setFileName(bean.getData().get(j).getFileName());
            bean1.setFileUrl(bean.getData().get(j).getData());
            String str = bean1.getFileUrl();
            // The type comes from the text after the last dot. Example: x/photo.jpg gives jpg and
            // image/type, and report.pdf gives pdf and file/type. The match is case-sensitive, so
            // JPG counts as a file. A URL with no dot yields the whole string, treated as a file
            // unless it is exactly one of the four extensions.
            String houzhui = str.substring(str.lastIndexOf(".") + 1, str.length());

            if (houzhui.equals("png") || houzhui.equals("gif") ||
                    houzhui.equals("jpeg") || houzhui.equals("jpg")) {
                bean1.setFileType("image/type");
            } else {
                bean1.setFileType("file/type");
            }

            mFJList.add(bean1);
        }
        // Each nested ListView gets a new adapter per bind and is then sized through
        // ViewUtil.setListViewHeightBasedOnChildren. Empty or missing lists are hidden, so a
        // recycled row does not keep an earlier record's entries.
        if (mFJList.size() > 0) {
            holder.lv_fujian.setVisibility(View.VISIBLE);
            TaskFollowItemFJAdapter mAdapter = new TaskFollowItemFJAdapter(mContext, mFJList, false);
            holder.lv_fujian.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(holder.lv_fujian);
        } else {
            holder.lv_fujian.setVisibility(View.GONE);
        }
        if (bean.getList() != null) {
            if (bean.getList().size() > 0) {
                holder.lv_huifu.setVisibility(View.VISIBLE);
                CommunicateRecordReplyAdapter mAdapter = new CommunicateRecordReplyAdapter(mContext, bean.getList());
                holder.lv_huifu.setAdapter(mAdapter);
                ViewUtil.setListViewHeightBasedOnChildren(holder.lv_huifu);
            } else {
                holder.lv_huifu.setVisibility(View.GONE);
            }
        } else {
            holder.lv_huifu.setVisibility(View.GONE);
        }


        return convertView;
    }

    private void deleteCommunicate(final CommunicateRecord.DataBeanXX bean) {
        // A new dialog is built unless the earlier one is still on screen. In that case the same
        // dialog is shown again and its buttons are rebound to the new bean.
        if (null == mCommonDlg || !mCommonDlg.isShowing()) {
            mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();
        TextView tvContent = (TextView) mCommonDlg.findViewById(R.id.common_dialog_content);
        tvContent.setText("确认删除此沟通记录？");
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.common_dialog_cancel);
        // OK hands the record to the activity's deleteFlow and closes the dialog. The adapter
        // itself does not remove the item from mlist.
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                recordActivity.deleteFlow(bean);
                mCommonDlg.dismiss();
            }
        });
        tvCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
    }


    public final class ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public ImageView imHead;
        public TextView tvTime2;
        public TextView tvContent;
        public TextView tvHuifu;
        public TextView tvDelete;
        public ListView lv_fujian;
        public ListView lv_huifu;
    }

}
