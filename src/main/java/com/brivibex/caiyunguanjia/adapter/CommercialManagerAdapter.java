/*
 * Backs a ListView of potential clients, drawing each row from a PotentialClientsN: a check mark,
 * a gender icon, a coloured status tag, a contact-method icon, the creation date, the contact name
 * and the contact details. The check marks act as a single selection. mChoseIndex records the
 * checked row, getView updates it while binding checked beans, and the click handler uses it to
 * clear the earlier choice. Selection is stored in the beans, so the caller's list keeps it.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.PotentialClientsN;
import com.brivibex.caiyunguanjia.util.Util;

import java.util.List;

public class CommercialManagerAdapter extends BaseAdapter {

    private Context mContext;
    private List<PotentialClientsN> mlist = null;

    /**
     * Position of the checked row, or -1 when none is. Both getView, on binding a checked bean,
     * and the click handler change it.
     */
    private int mChoseIndex = -1;

    public CommercialManagerAdapter(Context context, List<PotentialClientsN> list) {
        mContext = context;
        this.mlist = list;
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

        final ViewHolder holder;
        final PotentialClientsN bean = mlist.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are inflated only when the list view offers no recycled view. A recycled row
            // keeps its holder in the tag, so every field below is set again on each call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_commercial_manager, null);
            holder.rlCheck = (RelativeLayout) convertView.findViewById(R.id.cm_rl_check);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.item_cm_img_check);
            holder.imgStatus = (TextView) convertView.findViewById(R.id.item_cm_tv_status_img);
            holder.imgSex = (ImageView) convertView.findViewById(R.id.item_cm_tv_account_sex);
            holder.imgTel = (ImageView) convertView.findViewById(R.id.item_cm_tv_tel_img);
            holder.tvCMTime = (TextView) convertView.findViewById(R.id.item_cm_tv_time);
            holder.tvCMAccount = (TextView) convertView.findViewById(R.id.item_cm_tv_account);
            holder.tvCMTel = (TextView) convertView.findViewById(R.id.item_cm_tv_tel);
            holder.tvUpdateStatus = (TextView) convertView.findViewById(R.id.item_cm_tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding a checked bean moves mChoseIndex to it, so the index follows whichever checked
        // row was drawn last.
        if (bean.isCheck()) {
            mChoseIndex = position;
            holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
        } else {
            holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
        }
        // getLXRCW must be non-null. The value 先生 picks sex_img_b and any other value picks
        // sex_img_g.
        if (bean.getLXRCW().equals("先生")) {
            holder.imgSex.setImageResource(R.mipmap.sex_img_b);
        } else {
            holder.imgSex.setImageResource(R.mipmap.sex_img_g);
        }
        // getZT must not be null, because a switch on a null String throws. A value outside the
        // three listed cases shows the raw value with a transparent colour.
        switch (bean.getZT()) {
            case "跟进中":
                holder.tvUpdateStatus.setText("跟进中");
                // mutate() gives this row its own copy of the background drawable, so setting its
                // colour does not recolour other rows that share the same drawable state.
                GradientDrawable myGrad = (GradientDrawable) holder.imgStatus.getBackground().mutate();
                myGrad.setColor(mContext.getResources().getColor(R.color.yellow));
                break;
            case "已签合同":
                holder.tvUpdateStatus.setText("已签合同");
                GradientDrawable myGrad1 = (GradientDrawable) holder.imgStatus.getBackground().mutate();
                myGrad1.setColor(mContext.getResources().getColor(R.color.client_yqht));
                break;
            case "失效":
                holder.tvUpdateStatus.setText("失效");
                GradientDrawable myGrad2 = (GradientDrawable) holder.imgStatus.getBackground().mutate();
                myGrad2.setColor(mContext.getResources().getColor(R.color.client_sx));
                break;
            default:
                holder.tvUpdateStatus.setText(bean.getZT());
                GradientDrawable myGrad3 = (GradientDrawable) holder.imgStatus.getBackground().mutate();
                myGrad3.setColor(Color.TRANSPARENT);
                break;
        }
        // getLXFSDM must also be non-null. Each listed code picks its own icon, and an unknown
        // code falls back to the same icon as 001.
        switch (bean.getLXFSDM()) {
            case "001":
                holder.imgTel.setImageResource(R.mipmap.item_cm_tv_tel_img_mp);
                break;
            case "002":
                holder.imgTel.setImageResource(R.mipmap.item_cm_tv_tel_img_tel);
                break;
            case "003":
                holder.imgTel.setImageResource(R.mipmap.item_cm_tv_tel_img_email);
                break;
            case "004":
                holder.imgTel.setImageResource(R.mipmap.item_cm_tv_tel_img_weixin);
                break;
            case "QQ号":
                holder.imgTel.setImageResource(R.mipmap.item_cm_tv_tel_img_qq);
                break;
            default:
                holder.imgTel.setImageResource(R.mipmap.item_cm_tv_tel_img_mp);
                break;
        }

        holder.rlCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Another row is checked, so it is cleared, this bean is toggled, the index points
                // here and the whole list refreshes so the old row redraws. Example: row 0
                // checked, tap row 3: bean 0 becomes false, bean 3 true, mChoseIndex 3.
                if (mChoseIndex != position && mChoseIndex != -1) {
                    PotentialClientsN oldChoseBean = mlist.get(mChoseIndex);
                    oldChoseBean.setCheck(false);
                    bean.setCheck(bean.isCheck() ? false : true);
                    mChoseIndex = position;
                    notifyDataSetChanged();
                } else {
                    // No row is checked, or this row is the checked one. The bean is toggled and
                    // only this holder is repainted, with no list refresh. Unchecking sets the
                    // index back to -1.
                    bean.setCheck(bean.isCheck() ? false : true);
                    if (bean.isCheck()) {
                        mChoseIndex = position;
                        holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
                    } else {
                        mChoseIndex = -1;
                        holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
                    }
                }
            }
        });

        // CJSJ has to convert through Long.valueOf or the bind throws. The value is shown with the
        // year-month-day pattern.
        holder.tvCMTime.setText(Util.getDateTime(Long.valueOf(bean.getCJSJ()), "yyyy-MM-dd"));
        holder.tvCMAccount.setText(bean.getLXR());
        holder.tvCMTel.setText(bean.getLXFS());

        return convertView;
    }

    public final class ViewHolder {
        public RelativeLayout rlCheck;
        public ImageView imgCheck;
        public TextView imgStatus;
        public ImageView imgSex;
        public ImageView imgTel;
        public TextView tvCMTime;
        public TextView tvCMAccount;
        public TextView tvCMTel;
        public TextView tvUpdateStatus;

    }
}
