/*
 * Shows a list of charge summaries, each with company name, amounts, service period, charge item
 * and charge method. Tapping a row turns that row's fields into a ChargeBean and starts
 * ChargeSBActivity for a result, passing the bean and the paytype as extras. The review status and
 * paytype given at construction apply to every row rather than to one record. The context must be
 * a ChargeStandingBookActivity, since getView casts it and launches the detail screen through it.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.ChargeSBActivity;
import com.brivibex.caiyunguanjia.activity.ChargeStandingBookActivity;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.bean.ChargeTZBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;

import java.util.List;

public class ChargeStandingBookAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChargeTZBean> mlist;
    /**
     * Copied into every ChargeBean sent to the detail screen as its shzt, whichever row is tapped.
     */
    private String mSHZT = "";
    private String paytype;

    public ChargeStandingBookAdapter(Context mContext, List<ChargeTZBean> mlist, String regionZT,String paytype0) {
        this.mContext = mContext;
        this.mlist = mlist;
        mSHZT = regionZT;
        paytype = paytype0;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Cast on each bind; a context of any other type throws ClassCastException when the first
        // row is drawn.
        final ChargeStandingBookActivity activity = (ChargeStandingBookActivity) this.mContext;
        final ViewHolder viewHolder;
        // Views are looked up once per newly inflated row and reused through the tag when Android
        // recycles the row.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.mContext).inflate(R.layout.list_item_charge_sb, null);
            viewHolder.rlTZDetails = (RelativeLayout) view.findViewById(R.id.item_csb_rl_details);
            viewHolder.tvCompanyName = (MarqueeTextView) view.findViewById(R.id.item_csb_tv_company_name);
            viewHolder.tvHTBM = (TextView) view.findViewById(R.id.item_csb_tv_htbm);
            viewHolder.tvYSK = (TextView) view.findViewById(R.id.item_csb_tv_ysk);
            viewHolder.tvSJSK = (TextView) view.findViewById(R.id.item_csb_tv_sjsk);
            viewHolder.tvFWQX = (TextView) view.findViewById(R.id.item_csb_tv_fwqx);
            viewHolder.tvSFXM = (TextView) view.findViewById(R.id.item_csb_tv_sfxm);
            viewHolder.tvSFFS = (TextView) view.findViewById(R.id.item_csb_tv_sffs);
            viewHolder.tvTIME = (TextView) view.findViewById(R.id.item_csb_tv_time);


            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final ChargeTZBean bean = mlist.get(i);
        // Rebuilt on every bind so that the click uses this row's bean and not that of the row the
        // view showed before.
        viewHolder.rlTZDetails.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, ChargeSBActivity.class);
                ChargeBean itemBean = new ChargeBean();
                itemBean.setHtbm(bean.getHtbm());
                itemBean.setCompanyName(bean.getKhmc());
                // The amount and date conversions match the ones used for the row text below, so
                // the detail screen receives the same values the row displays.
                itemBean.setYSK(Util.doubleToString(bean.getYsk()));
                itemBean.setSJSK(Util.doubleToString(bean.getSjsk()));
                itemBean.setHt_fwq(Util.getDateTime(bean.getHt_fwq(), "yyyy-MM-dd"));
                itemBean.setHt_fwz(Util.getDateTime(bean.getHt_fwz(), "yyyy-MM-dd"));
                itemBean.setSfxm_mc(bean.getSfxm_mc());
                itemBean.setZydm(bean.getZydm());
                itemBean.setKhjl(bean.getKhjl());
                itemBean.setShzt(mSHZT);
                itemBean.setFsbz(bean.getFsbz());
                intent.putExtra("bean", itemBean);
                intent.putExtra("paytype",paytype);
                // Launched through the activity with request code 0, so the result goes to
                // ChargeStandingBookActivity's onActivityResult and not to the adapter.
                activity.startActivityForResult(intent, 0);
            }
        });
        viewHolder.tvHTBM.setText(bean.getHtbm());
        viewHolder.tvCompanyName.setText(bean.getKhmc());
        viewHolder.tvYSK.setText(Util.doubleToString(bean.getYsk()) + " 元");
        viewHolder.tvSJSK.setText( Util.doubleToString(bean.getSjsk()) + " 元");
        // The service period is the start and end dates, each formatted as yyyy-MM-dd, joined by
        // 至.
        String severTime = Util.getDateTime(bean.getHt_fwq(), "yyyy-MM-dd") + "至"
                + Util.getDateTime(bean.getHt_fwz(), "yyyy-MM-dd");
        viewHolder.tvFWQX.setText(severTime);
        viewHolder.tvSFXM.setText(bean.getSfxm_mc());
        viewHolder.tvSFFS.setText(bean.getSffs_mc());
        // Cleared on every bind, so a recycled row never shows text left from another row.
        viewHolder.tvTIME.setText("");

        return view;
    }

    public final class ViewHolder {
        public RelativeLayout rlTZDetails;
        public MarqueeTextView tvCompanyName;
        public TextView tvHTBM;
        public TextView tvYSK;
        public TextView tvSJSK;
        public TextView tvFWQX;
        public TextView tvSFXM;
        public TextView tvSFFS;
        public TextView tvTIME;
    }
}
