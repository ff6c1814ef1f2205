/*
 * Lists payment ledger records as recycled rows showing the company name, a date cut from sfsj,
 * and six optional fields, each of which is hidden when empty through show. Edit opens
 * AddPayMentActivity with the whole bean as the "bean" extra and starts it for a result from the
 * host activity. Delete asks for confirmation, then passes only the record id to the activity's
 * deletePayMent. The constructor casts the context to PayMentStandingBookActivity, so the adapter
 * works only when that activity creates it.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddPayMentActivity;
import com.brivibex.caiyunguanjia.activity.PayMentStandingBookActivity;
import com.brivibex.caiyunguanjia.bean.PayMentBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.List;

/**
 * Package: com.brivibex.caiyunguanjia.adapter
 * Description: 账款台账
 */

public class PayMentStandingBookAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayMentBean> mlist;
    /**
     * The cast host that receives activity results and delete requests.
     */
    private PayMentStandingBookActivity activity = null;
    /**
     * One confirmation dialog reused across deletes. It is recreated only when it is missing or
     * not showing.
     */
    private CommonDialog mCommonDlg;

    public PayMentStandingBookAdapter(Context context, List<PayMentBean> list){
        mContext = context;
        mlist = list;
        // Throws ClassCastException if the context is not PayMentStandingBookActivity.
        activity = (PayMentStandingBookActivity)mContext;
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
        // Position-based ids change when records are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // View holder pattern: views are looked up once per inflated row and taken from the tag on
        // reuse. Each field bound below must therefore be set in every case.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_payment_standing_book,null);

            holder.tvCompanyName = (TextView)convertView.findViewById(R.id.item_psb_tv_company_name);
            holder.tvTaskName = (TextView)convertView.findViewById(R.id.item_psb_tv_task_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.item_psb_tv_time);

            holder.tvNSRSBH = (TextView) convertView.findViewById(R.id.item_psb_tv_nsrsbh);
            holder.tvName = (TextView)convertView.findViewById(R.id.item_psb_tv_name);
            holder.tvTel = (TextView)convertView.findViewById(R.id.item_psb_tv_tel);
            holder.tvSubject = (TextView)convertView.findViewById(R.id.item_psb_tv_charge_subject);
            holder.tvMoney = (TextView)convertView.findViewById(R.id.item_psb_tv_money);
            holder.tvEdit = (TextView)convertView.findViewById(R.id.item_psb_tv_edit);
            holder.tvDelete = (TextView)convertView.findViewById(R.id.item_psb_tv_delete);
            holder.llRWMC = (LinearLayout)convertView.findViewById(R.id.item_payment_ll_rwmc);
            holder.llNSRSBH = (LinearLayout)convertView.findViewById(R.id.item_payment_ll_nsrsbh);
            holder.llLXRMC = (LinearLayout)convertView.findViewById(R.id.item_payment_ll_lxrxm);
            holder.llLXRDH = (LinearLayout)convertView.findViewById(R.id.item_payment_ll_lxrdh);
            holder.llSFXM = (LinearLayout)convertView.findViewById(R.id.item_payment_ll_sfxm);
            holder.llDFJE = (LinearLayout)convertView.findViewById(R.id.item_payment_ll_money);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final PayMentBean bean = mlist.get(position);

        // The listeners are rebound on every bind so that they act on this position's bean, not on
        // the bean of the row's earlier use.
        holder.tvEdit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext,AddPayMentActivity.class);
                // putExtra compiles here only because PayMentBean is Serializable or Parcelable.
                // Request code 0 routes the result to the host activity's onActivityResult.
                intent.putExtra("bean",bean);
                activity.startActivityForResult(intent,0);
            }
        });
        holder.tvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only the id is carried into the dialog, which is all that deletePayMent
                // receives.
                deleteCommitDlg(bean.getId());
            }
        });

        holder.tvCompanyName.setText(bean.getQymc());
        // Only values longer than 11 characters are cut and shown, e.g. "yyyy-MM-dd HH:mm:ss"
        // keeps "yyyy-MM-dd " with its trailing space. Shorter values clear tvTime.
        if (bean.getSfsj().length()>11) {
            holder.tvTime.setText(bean.getSfsj().substring(0, 11));
        } else {
            holder.tvTime.setText("");
        }

        // Each call hides the whole label-and-value line when its value is null or empty. For
        // example, an empty contact phone removes the llLXRDH line instead of showing a blank
        // value.
        show(holder.llRWMC,holder.tvTaskName,bean.getRwmc());
        show(holder.llNSRSBH,holder.tvNSRSBH,bean.getQysh());
        show(holder.llLXRMC,holder.tvName,bean.getLxrxm());
        show(holder.llLXRDH,holder.tvTel,bean.getLxrdh());
        show(holder.llSFXM,holder.tvSubject,bean.getSfxmmc());
        show(holder.llDFJE,holder.tvMoney,bean.getDfje());
        return convertView;
    }
    /**
     * 删除提交弹出框
     */

    private void deleteCommitDlg(final String id){

        // While the dialog is visible, the same instance is kept and its buttons are rebound to
        // the new id.
        if (mCommonDlg == null || (!mCommonDlg.isShowing())){
            mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();
        TextView tvContent = (TextView)mCommonDlg.findViewById(R.id.common_dialog_content);
        tvContent.setText("确认删除此合同？");
        TextView tvOk = (TextView)mCommonDlg.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView)mCommonDlg.findViewById(R.id.common_dialog_cancel);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The activity performs the deletion, and the adapter does not change mlist.
                activity.deletePayMent(id);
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
     * TextUtils.isEmpty treats null and "" alike. The hidden branch leaves the old text in place,
     * which cannot be seen while the container is GONE.
     */
    private void show(LinearLayout linearLayout,TextView textView,String name){
        if (TextUtils.isEmpty(name)){
            linearLayout.setVisibility(View.GONE);
        }else {
            linearLayout.setVisibility(View.VISIBLE);
            textView.setText(name);
        }
    }

    /**
     * Row view cache. The ll fields are containers hidden as a whole, and the tv fields hold the
     * values.
     */
    public final class ViewHolder{

        public LinearLayout llRWMC;
        public LinearLayout llNSRSBH;
        public LinearLayout llLXRMC;
        public LinearLayout llLXRDH;
        public LinearLayout llSFXM;
        public LinearLayout llDFJE;
        public TextView tvCompanyName;
        public TextView tvTaskName;
        public TextView tvTime;
        public TextView tvNSRSBH;
        public TextView tvName;
        public TextView tvTel;
        public TextView tvSubject;
        public TextView tvMoney;
        public TextView tvEdit;
        public TextView tvDelete;
    }

}
