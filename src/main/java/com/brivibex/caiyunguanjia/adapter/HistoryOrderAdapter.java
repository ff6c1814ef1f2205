/*
 * Binds HistoryOrderBean records to list rows, copying six text values into a recycled row layout:
 * order time, order number, amount paid, subject, service deadline and payment status.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.HistoryOrderBean;

import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter{

	private Context mContext;
	private List<HistoryOrderBean> mlist;
	
	public HistoryOrderAdapter(Context context, List<HistoryOrderBean> list) {
		this.mContext = context;
		this.mlist = list;
	}
	
	@Override
	public int getCount() {
		// The list is held by reference, so changes made to it by the owner show up after
		// notifyDataSetChanged is called.
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ids are just positions; the adapter keeps no other identity for an order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The views are looked up only when a new row is inflated, and the ViewHolder saved in the
		// tag spares those lookups when the list hands back a recycled row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_history_order, null);
			holder.tvOrderTime = (TextView) convertView.findViewById(R.id.history_order_tv_time);
			holder.tvOrderNumber = (TextView) convertView.findViewById(R.id.history_order_tv_order_number);
			holder.tvOrderMoney = (TextView) convertView.findViewById(R.id.history_order_tv_money);
			holder.tvOrderSubject = (TextView) convertView.findViewById(R.id.history_order_tv_subject);
			holder.tvOrderDeadline = (TextView) convertView.findViewById(R.id.history_order_tv_deadline);
			holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.history_order_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set on each call, because a recycled row still shows the text of the
		// order it last displayed.
		HistoryOrderBean bean = mlist.get(position);
		holder.tvOrderTime.setText(bean.getOrderTime());
		holder.tvOrderNumber.setText(bean.getOrderNumber());
		holder.tvOrderMoney.setText(bean.getPayMoney());
		holder.tvOrderSubject.setText(bean.getSubject());
		holder.tvOrderDeadline.setText(bean.getServeDeadline());
		holder.tvOrderStatus.setText(bean.getPayStatus());
		return convertView;
	}

	public final class ViewHolder {
		public TextView tvOrderTime;
		public TextView tvOrderNumber;
		public TextView tvOrderMoney;
		public TextView tvOrderSubject;
		public TextView tvOrderDeadline;
		public TextView tvOrderStatus;
	}
}
