/*
 * Binds ChargeBean records to rows of the charge audit list, reusing inflated rows through a
 * ViewHolder stored in each row's tag. Each bind fills contract code, billing time, company,
 * amounts, service period and charge type, then attaches three click targets. The history link
 * opens HistoryChargeActivity with the company name and audit status, while the ledger link and
 * the details area both open AuditStandingBookActivity with the whole bean as an extra. Only the
 * details area also forwards the adapter-wide pay type, so the ledger screen receives no paytype
 * extra when it is opened from the ledger link.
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
import com.brivibex.caiyunguanjia.activity.HistoryChargeActivity;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;

import java.util.List;

public class ChargeAuditAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so the caller's later edits show up after notifyDataSetChanged.
	 */
	private List<ChargeBean> mlist = null;
	/**
	 * One value for all rows, fixed at construction and forwarded only when the details area is
	 * tapped.
	 */
	private String paytype;

	public ChargeAuditAdapter(Context context, List<ChargeBean> list, String paytype) {
		this.mContext = context;
		this.mlist = list;
		this.paytype = paytype;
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
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its views looked up once; recycled rows reuse the tagged
		// holder and are fully re-filled below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_charge_audit, null);
			holder.rlTZDetails = (RelativeLayout) convertView.findViewById(R.id.item_csb_rl_details);
			holder.tvHTBM = (TextView) convertView.findViewById(R.id.item_charge_tv_id);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_charge_tv_time);
			holder.tvCompanyName = (MarqueeTextView) convertView.findViewById(R.id.item_charge_tv_company);
			holder.tvYSK = (TextView) convertView.findViewById(R.id.item_charge_tv_ysk);
			holder.tvSJSK = (TextView) convertView.findViewById(R.id.item_charge_tv_sjsk);
			holder.tvServeTime = (TextView) convertView.findViewById(R.id.item_charge_tv_serve_time);
			holder.tvChargeSubject = (TextView) convertView.findViewById(R.id.item_charge_tv_subject);
			holder.tvChargeType = (TextView) convertView.findViewById(R.id.item_charge_tv_type);
			holder.tvTZ = (TextView) convertView.findViewById(R.id.item_charge_tv_tz);
			holder.tvHistory = (TextView) convertView.findViewById(R.id.item_charge_tv_history);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listeners below capture this row's record; listeners are replaced on every
		// bind, so a recycled row never opens the record it showed before.
		final ChargeBean bean = mlist.get(position);

		holder.tvHistory.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(mContext, HistoryChargeActivity.class);
				intent.putExtra("khmc", bean.getCompanyName());
				intent.putExtra("shzt", bean.getShzt());
				mContext.startActivity(intent);
			}
		});

		holder.tvTZ.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(mContext, AuditStandingBookActivity.class);
				// Passing the bean as an extra requires ChargeBean to be Serializable or
				// Parcelable.
				intent.putExtra("bean", bean);
				mContext.startActivity(intent);
			}
		});

		holder.rlTZDetails.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(mContext, AuditStandingBookActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("paytype", paytype);
				mContext.startActivity(intent);
			}
		});

		holder.tvCompanyName.setText(bean.getCompanyName());
		holder.tvHTBM.setText(bean.getHtbm());
		holder.tvTime.setText(bean.getTime());
		// Amounts are shown as received text with the yuan suffix, with no number formatting
		// applied here.
		holder.tvYSK.setText(bean.getYSK() + "元");
		holder.tvSJSK.setText(bean.getSJSK() + "元");
		// Service period is shown as start 至 end, taken from the contract's from and to fields.
		holder.tvServeTime.setText(bean.getHt_fwq() + " 至 " + bean.getHt_fwz());
		holder.tvChargeSubject.setText(bean.getSfxm_mc());
		// The two mode names are joined with no separator, so names "A" and "B" display as "AB".
		holder.tvChargeType.setText(bean.getSffs_mc() + bean.getSfms_mc());
		return convertView;
	}

	public final class ViewHolder {
		public RelativeLayout rlTZDetails;		//台帐详情
		public TextView tvCompanyName;			//公司名称
		public TextView tvTime;					//开单时间
		public TextView tvHTBM;					//合同编码
		public TextView tvYSK;					//应收款
		public TextView tvSJSK;					//实收款
		public TextView tvServeTime;			//服务时间
		public TextView tvChargeSubject;		//收费项目
		public TextView tvChargeType;			//收费方式
		public TextView tvTZ;					//台帐
		public TextView tvHistory;				//历史收费
	}
}
