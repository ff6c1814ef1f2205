/*
 * Binds ChargeBean records to rows that show their getTime(), getHtbm(), getYSK() and getSJSK()
 * values. Each row has a details area that opens AuditStandingBookActivity for the tapped record.
 * Rows are recycled through a ViewHolder kept in the view tag.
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
import com.brivibex.caiyunguanjia.activity.AuditStandingBookActivity;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.List;

public class HistoryChargeAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChargeBean> mlist = null;

	public HistoryChargeAdapter(Context context, List<ChargeBean> list) {
		mContext = context;
		mlist = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_history_charge, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_hc_tv_time);
			holder.tvCompanyName = (TextView) convertView.findViewById(R.id.item_hc_tv_company_name);
			holder.tvQTSF = (TextView) convertView.findViewById(R.id.item_hc_tv_qtsf);
			holder.tvYSK = (TextView) convertView.findViewById(R.id.item_hc_tv_ysk);
			holder.tvSJSK = (TextView) convertView.findViewById(R.id.item_hc_tv_sjsk);
			// The details area is a RelativeLayout despite its tv prefix, so it is cast as one.
			holder.tvXQ = (RelativeLayout) convertView.findViewById(R.id.item_hc_rl_xq);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The bean is final so the click listener below can capture it. The listener is replaced
		// on each bind, so a recycled row opens the record it currently shows.
		final ChargeBean bean = mlist.get(position);

		holder.tvXQ.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(mContext, AuditStandingBookActivity.class);
				// The record is passed under the key "bean", and any receiver must read it back
				// with that same key.
				intent.putExtra("bean", bean);
				// It is started with a plain startActivity from mContext, so no result comes back
				// to this adapter.
				mContext.startActivity(intent);
			}
		});

		// The text is rebound on every call so that a recycled row never shows a previous record's
		// values.
		holder.tvCompanyName.setText(bean.getHtbm());
		holder.tvTime.setText(bean.getTime());
		holder.tvYSK.setText(bean.getYSK());
		holder.tvSJSK.setText(bean.getSJSK());

		return convertView;
	}

	public final class ViewHolder {
		public TextView tvTime;
		public TextView tvCompanyName;
		public TextView tvQTSF;
		public TextView tvYSK;
		public TextView tvSJSK;
		public RelativeLayout tvXQ;

	}

}
