/*
 * Binds GSGGBean notices to list rows showing a title, content, a type name and a formatted date.
 * A red dot is shown only while the notice's isYDZT_DM() flag is false. Rows are recycled through
 * a ViewHolder stored in the view tag.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.GSGGBean;
import com.brivibex.caiyunguanjia.util.Util;

import java.util.List;

public class GSGGAdapter extends BaseAdapter{

	private Context mContext;
	private List<GSGGBean> mlist = null;
	
	public GSGGAdapter(Context context, List<GSGGBean> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_gsgg, null);
			holder.tvGG = (TextView) convertView.findViewById(R.id.gsgg_tv_bt);
			holder.tvJJ = (TextView) convertView.findViewById(R.id.gsgg_tv_jj);
			holder.tvLX = (TextView) convertView.findViewById(R.id.gsgg_tv_lx);
			holder.tvTime = (TextView) convertView.findViewById(R.id.gsgg_tv_time);
			holder.tvPoint = (TextView) convertView.findViewById(R.id.gsgg_tv_point);
			// The dot's background is cast to GradientDrawable and tinted only once, when the row
			// is inflated. The layout must give gsgg_tv_point a GradientDrawable background, or
			// this cast throws ClassCastException.
			GradientDrawable mm3 = (GradientDrawable) holder.tvPoint.getBackground();
			mm3.setColor(mContext.getResources().getColor(R.color.red));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GSGGBean bean = mlist.get(position);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's dot state.
		if(bean.isYDZT_DM()){
			holder.tvPoint.setVisibility(View.GONE);
		}else{
			holder.tvPoint.setVisibility(View.VISIBLE);
		}
		holder.tvGG.setText(bean.getTZTGBT());
		holder.tvJJ.setText(bean.getNr());
		holder.tvLX.setText(bean.getTZTGLX_MC());
		// getFBRQ() must hold a decimal long, or Long.valueOf throws NumberFormatException.
		holder.tvTime.setText(Util.getDateTime(Long.valueOf(bean.getFBRQ()), "yyyy-MM-dd"));
		return convertView;
	}

	public final class ViewHolder {
		public TextView tvGG;
		public TextView tvJJ;
		public TextView tvLX;
		public TextView tvTime;
		public TextView tvPoint;

	}
}
