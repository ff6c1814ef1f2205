/*
 * Shows task rows with an urgency icon, a status dot and label, company, name, date range, contact
 * and remaining time, and lets the user tick at most one row by tapping its check area. The
 * selection is kept both in the beans' check flags and in oldCheckIndex. Binding a checked bean
 * records its position, and clicks on the check area update the flags and the index together.
 * getCheckIndex exposes the selected position to callers, or -1 when none is recorded.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.TaskManagerBean;
import com.brivibex.caiyunguanjia.view.RoundProgressBar;

import java.util.List;

public class TaskManagerAdapter extends BaseAdapter {
	private List<TaskManagerBean> mlist = null;
	private Context mContext;
	/**
	 * Position of the single ticked row, or -1 for none; it is set while binding a checked bean
	 * and by check clicks, so it reflects only rows bound or tapped so far.
	 */
	private int oldCheckIndex=-1;

	public TaskManagerAdapter(Context context, List<TaskManagerBean> list) {
		this.mContext = context;
		this.mlist = list;
	}

	/**
	 * Gives callers the position recorded in oldCheckIndex, with -1 meaning no selection.
	 */
	public int getCheckIndex(){
		if (oldCheckIndex!=-1) {
			return oldCheckIndex;
		}
		return -1;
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
		// Views are inflated only when there is none to recycle; a recycled row carries its
		// ViewHolder in its tag, so every field below must be reset for the new bean.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_task_manager, null);
			holder.rlTitle = (RelativeLayout) convertView
					.findViewById(R.id.item_task_manager_rl_task_number);
			holder.rlCheck = (RelativeLayout) convertView
					.findViewById(R.id.item_task_manager_rl_check);
			holder.imgCheck = (ImageView) convertView
					.findViewById(R.id.item_task_manager_img_check);
			holder.tvTaskCompanyName = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_company_name);
			holder.tvTaskName = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_task_name);
			holder.tvTaskTime = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_task_start_time);
			holder.tvTaskUserName = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_task_user_name);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_task_time);
			holder.tvWCL = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_wcl);
			holder.roundPro = (RoundProgressBar) convertView
					.findViewById(R.id.round_pro);
			holder.imgJJZT = (ImageView) convertView
					.findViewById(R.id.item_task_manager_stutas);
			holder.tvPOINT = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_point);
			holder.tvPOINTZT = (TextView) convertView
					.findViewById(R.id.item_task_manager_tv_zt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TaskManagerBean bean = mlist.get(position);
		// The urgency code picks the icon: 001, 002 and 003 each map to one image, and any other
		// code leaves the image from the previous bind. A switch on a null String throws, so the
		// code must be set.
		switch (bean.getTaskUrgencyStatus()) {
		case "001":
			holder.imgJJZT.setImageResource(R.mipmap.item_task_manager_yb);
			break;
		case "002":
			holder.imgJJZT.setImageResource(R.mipmap.item_task_manager_zy);
			break;
		case "003":
			holder.imgJJZT.setImageResource(R.mipmap.item_task_manager_jj);
			break;
		default:
			break;
		}
		// mutate() gives this row its own drawable state, so setColor does not recolour the dot of
		// other rows that share the same background resource.
		GradientDrawable bgzt = (GradientDrawable)holder.tvPOINT.getBackground().mutate();
		// Both views are made visible first, because status 099 hides them and a recycled row may
		// still be hidden.
		holder.tvPOINT.setVisibility(View.VISIBLE);
		holder.tvPOINTZT.setVisibility(View.VISIBLE);
		// Each status code sets the dot colour and the label text; 099 hides both, and unknown
		// codes keep the colour and text already in the view.
		switch (bean.getBlzt()) {
		case "001":
			bgzt.setColor(mContext.getResources().getColor(R.color.ywc));
			holder.tvPOINTZT.setText("已完成");
			break;
		case "002":
			bgzt.setColor(mContext.getResources().getColor(R.color.zxz));
			holder.tvPOINTZT.setText("执行中");
			break;
		case "003":
			bgzt.setColor(mContext.getResources().getColor(R.color.yzz));
			holder.tvPOINTZT.setText("已终止");
			break;
		case "006":
			bgzt.setColor(mContext.getResources().getColor(R.color.wks));
			holder.tvPOINTZT.setText("未开始");
			break;
		case "005":
			bgzt.setColor(mContext.getResources().getColor(R.color.zgz));
			holder.tvPOINTZT.setText("暂挂中");
			break;
		case "099":
			holder.tvPOINT.setVisibility(View.GONE);
			holder.tvPOINTZT.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		holder.tvTaskCompanyName.setText(bean.getTaskCompanyName());
		holder.tvTaskName.setText(bean.getTaskName());
		// Date range shown as start and end joined by 至 ("to").
		String time = bean.getTaskStartTime() + "至"
				+ bean.getTaskEndTime();
		holder.tvTaskTime.setText(time);
		holder.tvTaskUserName.setText(bean.getTaskUserName());
		holder.tvTime.setText(bean.getTaskTime());
		Boolean choosed = bean.isCheck();
		// Rendering a checked bean records its position, so a selection already present in the
		// data is picked up when its row is drawn.
		if (choosed) {
			oldCheckIndex = position;
			holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
		} else {
			holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
		}
		// Final copy, so the click handler can repaint this row's tick without a full refresh.
		final ViewHolder finalHolder = holder;
		holder.rlCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no selection, or a tap on the selected row, only this bean toggles and only
				// this row's image changes; e.g. tapping selected row 3 unticks it and resets the
				// index to -1.
				if(oldCheckIndex==position || oldCheckIndex==-1){  
					bean.setCheck(!bean.isCheck());
		            if(bean.isCheck() == true){ 
		            	oldCheckIndex=position;  
		            	finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_on);
		            }else { 
		            	oldCheckIndex=-1;  
		            	finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_off);
		            }          
		        }else{  
					// Another row is selected: untick it, flip this bean's flag, record the new
					// index and redraw the whole list so both rows update; e.g. with row 2 ticked,
					// a tap on row 5 gives index 5 and clears row 2.
					TaskManagerBean oldChoseBean =mlist.get(oldCheckIndex);  
	                oldChoseBean.setCheck(false);
	                
					bean.setCheck(!bean.isCheck());
					oldCheckIndex=position;  
		            notifyDataSetChanged(); 
		        }  
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public RelativeLayout rlTitle;// 标题
		public RelativeLayout rlCheck;// 选择框整行
		public ImageView imgCheck;// 选择框
		public ImageView imgJJZT;// 急缓状态
		public TextView tvTaskCompanyName;// 任务所属公司
		public TextView tvTaskName;// 任务名称
		public TextView tvTaskTime;// 任务时间
		public TextView tvTaskUserName;// 任务联系人
		public TextView tvTime;// 距离任务结束剩余时间
		public TextView tvWCL;

		public TextView tvPOINT;// 小圆点_状态
		public TextView tvPOINTZT;// 状态名称
		public RoundProgressBar roundPro;
	}
}
