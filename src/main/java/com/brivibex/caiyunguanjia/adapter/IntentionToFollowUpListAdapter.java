/*
 * Renders each follow-up record as a recycled list row: the input time, the person's name, the
 * contact time, a status label picked from the follow type code, the content, a circular avatar
 * loaded with Glide, and a nested list of attachments. The edit and delete controls are shown only
 * when the record's input people code equals Global.global_zydm. Edit goes straight to the hosting
 * activity's editFlow. Delete first opens a confirmation dialog and calls the activity's
 * deleteFlow only on OK. The constructor casts the context to IntentionToFollowUpActivity, so the
 * adapter must be built with that activity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpActivity;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.IntentionToFollowUp;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Package: com.brivibex.caiyunguanjia.adapter
 * Description: 商机跟进
 */

public class IntentionToFollowUpListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * One confirmation dialog shared by all rows. deleteFlow replaces it only when it is missing
     * or not currently showing.
     */
    private CommonDialog mCommonDlg;
    /**
     * The caller's list is kept by reference. Changes the caller makes appear after
     * notifyDataSetChanged, and they must stay inside the bounds that getCount reports.
     */
    private List<IntentionToFollowUp.FollowUpInfoBean> mlist;
    private IntentionToFollowUpActivity mIntentToFollow;

    public IntentionToFollowUpListAdapter(Context context, List<IntentionToFollowUp.FollowUpInfoBean> list){
        this.mContext = context;
        this.mlist = list;
        // The cast throws ClassCastException for any other Context, and both the edit and the
        // delete paths depend on this reference.
        mIntentToFollow = (IntentionToFollowUpActivity)mContext;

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
        // The row position doubles as the id, so ids shift whenever the list is reordered or items
        // are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views looked up once, then stored in the tag. Recycled
        // rows take the holder back from the tag, so every bind below must reset whatever it sets.
        if(convertView == null){
            holder = new ViewHolder();
            // With a null parent, the layout_ attributes on the item's root are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_intention_to_follow_up,null);
            holder.tvTime = (TextView)convertView.findViewById(R.id.intention_to_follow_up_tv_time);
            holder.imHead = (ImageView)convertView.findViewById(R.id.intention_to_follow_up_im_head);
            holder.tvName = (TextView)convertView.findViewById(R.id.intention_to_follow_up_tv_name);
            holder.tvTime2 = (TextView)convertView.findViewById(R.id.intention_to_follow_up_tv_time2);
            holder.tvType = (TextView)convertView.findViewById(R.id.intention_to_follow_up_tv_type);
            holder.tvContent = (TextView)convertView.findViewById(R.id.intention_to_follow_up_tv_content);
            holder.canDo = (LinearLayout) convertView.findViewById(R.id.intention_to_follow_up_can_do);
            holder.tvEdit = (TextView)convertView.findViewById(R.id.intention_to_follow_up_tv_edit);
            holder.tvDelete = (TextView)convertView.findViewById(R.id.intention_to_follow_up_tv_delete);
            holder.lv = (ListView) convertView.findViewById(R.id.intention_to_follow_up_listview);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final IntentionToFollowUp.FollowUpInfoBean bean = mlist.get(position);

        // equals is called on the input people code, so a null code throws. Visibility is set in
        // both branches so a recycled row does not keep the previous record's controls.
        if (bean.getFollowUpContentInfo().getInputPeopleCode().equals(Global.global_zydm)){
            holder.canDo.setVisibility(View.VISIBLE);
        }else {
            holder.canDo.setVisibility(View.GONE);
        }

        // The listeners are set again on every bind so that they capture this position's bean, not
        // the bean the recycled row showed earlier.
        holder.tvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                deleteFlow(bean);
            }
        });
        holder.tvEdit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mIntentToFollow.editFlow(bean);
            }
        });
        String nowTime = Util.getDateTime(bean.getFollowUpContentInfo().getInputTime(),"yyyy-MM-dd HH:mm:ss");
        holder.tvTime.setText(nowTime);
        holder.tvName.setText(bean.getFollowUpContentInfo().getInputPeopleName());
        // The contact time uses minute precision, while the input time above keeps seconds.
        String time = Util.getDateTime(bean.getFollowUpContentInfo().getFollowTime(),"yyyy-MM-dd HH:mm");
        holder.tvTime2.setText("沟通时间: "+time);
        // Codes "000" through "005" each select a fixed label, and there is no default branch, so
        // any other code leaves tvType unchanged. Switching on a null type throws
        // NullPointerException.
        switch (bean.getFollowUpContentInfo().getFollowType()){
            case "000":
                holder.tvType.setText("沟通状态: 新商机");
                break;
            case "001":
                holder.tvType.setText("沟通状态: 初步沟通");
                break;
            case "002":
                holder.tvType.setText("沟通状态: 持续跟进");
                break;
            case "003":
                holder.tvType.setText("沟通状态: 确定意向");
                break;
            case "004":
                holder.tvType.setText("沟通状态: 确定流失");
                break;
            case "005":
                holder.tvType.setText("沟通状态: 签约");
                break;
        }
        holder.tvContent.setText(bean.getFollowUpContentInfo().getFollowUpContent());

        // A final copy of the holder that the anonymous Glide target can capture.
        final ViewHolder finalHolder = holder;
        // The photo is decoded as a center-cropped Bitmap. setResource then wraps it in a
        // RoundedBitmapDrawable with setCircular(true), so the avatar shows as a circle instead of
        // the square bitmap.
        Glide.with(mContext).load(bean.getFollowUpContentInfo().getInputPeoplePhoto()).asBitmap().centerCrop().into(new BitmapImageViewTarget(finalHolder.imHead) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                finalHolder.imHead.setImageDrawable(circularBitmapDrawable);
            }
        });
        // 附件列表
        List<FJBean> mFJList = new ArrayList<>();
        // A fresh FJBean list is built on every bind from the record's follow-up files, copying
        // the name and URL and deriving a type.
        for (int j=0; j<bean.getFollowUpFiles().size(); j++) {
            FJBean fj = new FJBean();
            fj.setFileName(bean.getFollowUpFiles().get(j).getFileName());
            fj.setFileUrl(bean.getFollowUpFiles().get(j).getFileUrl());
            String lx = fj.getFileUrl();
            // The type is the text after the last '.'. For example, "x/pic.jpg" gives "jpg" and so
            // "image/type", while "doc.PDF" or "pic.PNG" gives "file/type" because the comparison
            // is case-sensitive. A URL with no dot yields the whole URL, and a null URL throws.
            String type = lx.substring(lx.lastIndexOf(".") + 1,lx.length());
            if (type.equals("png")||type.equals("gif")||type.equals("jpeg")||type.equals("jpg")) {
                fj.setFileType("image/type");
            } else {
                fj.setFileType("file/type");
            }
            mFJList.add(fj);
        }
        // The nested ListView gets a new TaskFollowItemFJAdapter on each bind.
        // ViewUtil.setListViewHeightBasedOnChildren runs only after the new adapter is attached.
        if (mFJList.size() > 0) {
            holder.lv.setVisibility(View.VISIBLE);
            TaskFollowItemFJAdapter mAdapter = new TaskFollowItemFJAdapter(mContext,mFJList,false);
            holder.lv.setAdapter(mAdapter);
            ViewUtil.setListViewHeightBasedOnChildren(holder.lv);
        }else {
            // The list is hidden when there are no attachments, so a recycled row does not show
            // the previous record's files.
            holder.lv.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * 删除跟进
     */
    private void deleteFlow(final IntentionToFollowUp.FollowUpInfoBean bean) {

        // If the dialog is already showing, the same instance is reused and its OK and Cancel
        // listeners are rebound below to this bean.
        if (mCommonDlg == null || (!mCommonDlg.isShowing())){
            mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        mCommonDlg.setCanceledOnTouchOutside(true);
        // show() comes before findViewById because the dialog's content views are looked up on the
        // dialog itself.
        mCommonDlg.show();
        TextView tvHint = (TextView) mCommonDlg.findViewById(R.id.common_dialog_content);
        tvHint.setText("确认删除此跟进？");
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.common_dialog_cancel);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Deletion is left to the activity. This adapter does not remove the bean from
                // mlist itself.
                mIntentToFollow.deleteFlow(bean);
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
    /**
     * Caches one row's views. getView creates one per inflated row and stores it as the view's
     * tag.
     */
    public final class ViewHolder{
        public TextView tvTime;
        public ImageView imHead;
        public TextView tvName;
        public TextView tvTime2;
        public TextView tvType;
        public TextView tvContent;
        public LinearLayout canDo;
        public TextView tvEdit;
        public TextView tvDelete;
        public ListView lv;
    }

}
