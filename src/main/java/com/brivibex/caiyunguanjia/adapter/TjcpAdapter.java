/*
 * Lists recommended products (Tjcp.DataBean), where each row can be ticked and expanded to show
 * category, price range and description. Both the tick and the expansion are stored on the beans.
 * Each click changes the beans and then calls notifyDataSetChanged, so getView repaints every row
 * from those flags. Ticking is exclusive, making the tapped row the only ticked one, while
 * expansion is toggled per row independently.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.Tjcp;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.List;

public class TjcpAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; the click handlers write the ischeck and isopen flags straight into
	 * these beans.
	 */
	private List<Tjcp.DataBean> mlist = null;
	private Context mContext;


	public TjcpAdapter(Context context, List<Tjcp.DataBean> list) {
		this.mContext = context;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_add_commercial_new_3_tjcp_list, null);
			holder.tjcpCheck = (RelativeLayout) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_check);
			holder.tjcpOpen = (RelativeLayout) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_openclick);
			holder.itemShow = (LinearLayout) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_show);
			holder.tvTjcpName = (TextView) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_tv_name);
			holder.tvTjcpCplb = (TextView) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_cplb);
			holder.tvTjcpZDJG = (TextView) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_zdjg);
			holder.tvTjcpMS = (TextView) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_cpms);
			holder.imgCheck = (ImageView) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_img_check);
			holder.imgNext = (ImageView) convertView
					.findViewById(R.id.item_add_commercial_new_3_tjcp_img_next);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Tjcp.DataBean bean = mlist.get(position);

		// Handlers are reattached on each bind, so the captured position matches the row that a
		// recycled view now shows.
		holder.tjcpCheck.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				// Sets every bean's flag so that exactly the tapped position is ticked; e.g. with
				// four items and a tap on 2, items 0, 1 and 3 become false. Tapping the ticked row
				// leaves it ticked.
				for (int i = 0; i < mlist.size(); i++) {
					if (position==i) {
						mlist.get(i).setIscheck(true);
					}else {
						mlist.get(i).setIscheck(false);
					}
				}
				notifyDataSetChanged();
			}
		});

		holder.tjcpOpen.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				// Flips only this row's expansion; the other rows keep theirs.
				if (mlist.get(position).isIsopen()) {
					mlist.get(position).setIsopen(false);
				}else {
					mlist.get(position).setIsopen(true);
				}
				notifyDataSetChanged();
			}
		});



		// Both branches set an image, so a recycled row never keeps the previous row's tick or
		// arrow.
		if (bean.isIscheck()) {
			holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
		}else{
			holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
		}

		if (bean.isIsopen()) {
			holder.imgNext.setBackgroundResource(R.mipmap.down);
			holder.itemShow.setVisibility(View.VISIBLE);
		}else {
			holder.imgNext.setBackgroundResource(R.mipmap.next);
			holder.itemShow.setVisibility(View.GONE);
		}

		holder.tvTjcpName.setText(bean.getCpmc());
		holder.tvTjcpCplb.setText(bean.getCpdlMc());
		// Shows getZdj and getZgj joined by "~", e.g. 100 and 200 give "100~200".
		holder.tvTjcpZDJG.setText(bean.getZdj()+"~"+bean.getZgj());
		// An empty description shows the 暂无描述 ("no description") placeholder in a different grey;
		// getCpms must not be null, since length() is called on it.
		if(bean.getCpms().length()>0){
			holder.tvTjcpMS.setText(bean.getCpms());
			holder.tvTjcpMS.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else {
			holder.tvTjcpMS.setText("暂无描述");
			holder.tvTjcpMS.setTextColor(mContext.getResources().getColor(R.color.text_gray_3));
		}

		return convertView;
	}

	public final class ViewHolder {
		public RelativeLayout tjcpCheck, tjcpOpen;//全行
		public ImageView imgCheck, imgNext;//勾;箭头
		public LinearLayout itemShow;//展开内容
		public TextView tvTjcpName, tvTjcpZDJG, tvTjcpMS;//推荐产品内容-名称-指导价格-描述
		public TextView tvTjcpCplb;//推荐产品产品类型

	}


}
