/*
 * Binds FlowManagerBean items to rows of a flow list; each row shows the name, step count,
 * description, creator and a date, and offers edit and delete actions. Edit opens AddFlowActivity
 * for a result. Delete asks for confirmation and then calls back into the hosting
 * FlowManagerActivity. The adapter therefore depends on that activity both to start screens and to
 * carry out the deletion.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddFlowActivity;
import com.brivibex.caiyunguanjia.activity.FlowManagerActivity;
import com.brivibex.caiyunguanjia.bean.FlowManagerBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.Util;

import java.util.List;

public class FlowManagerAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<FlowManagerBean> mlist;
	/**
	 * One confirmation dialog is kept and reused while it is still showing; once it has been
	 * dismissed, the next delete creates a new one.
	 */
	private CommonDialog mCommonDlg;
	private FlowManagerActivity activity = null;

	public FlowManagerAdapter(Context context, List<FlowManagerBean> list) {
		this.mContext = context;
		this.mlist = list;
		// The context must be a FlowManagerActivity, because any other Context makes this cast
		// throw ClassCastException.
		this.activity = (FlowManagerActivity) mContext;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_flow_manager, null);
			holder.tvFMName = (TextView) convertView.findViewById(R.id.item_flow_manager_tv_name);
			holder.tvFMStep = (TextView) convertView.findViewById(R.id.item_flow_manager_tv_step);
			holder.tvFMDescribe = (TextView) convertView.findViewById(R.id.item_flow_manager_tv_describe);
			holder.tvFMCJR = (TextView) convertView.findViewById(R.id.item_flow_manager_tv_cjr);
			holder.tvFMTime = (TextView) convertView.findViewById(R.id.item_flow_manager_tv_time);
			holder.tvFMEdit = (TextView) convertView.findViewById(R.id.item_flow_manager_tv_bj);
			holder.tvFMDelete = (TextView) convertView.findViewById(R.id.item_flow_manager_tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listeners are reattached on every bind and capture this position's bean, so a
		// recycled row acts on the item it now shows, not the item it was inflated for.
		final FlowManagerBean bean = mlist.get(position);
		holder.tvFMEdit.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(mContext, AddFlowActivity.class);
				intent.putExtra("bean", bean);
				// The activity starts it with request code 0, so the result is delivered to
				// FlowManagerActivity and not to this adapter.
				activity.startActivityForResult(intent, 0);
			}
		});
		
		holder.tvFMDelete.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The id is turned into a string by concatenation; for example, an id of 12 is
				// passed as "12".
				deleteCommitDlg(bean.getId()+"", bean.getLcid());
			}
		});
		
		holder.tvFMName.setText(bean.getLcmc());
		holder.tvFMStep.setText(bean.getLcbz() + "步骤");
		holder.tvFMDescribe.setText(bean.getLcms());
		holder.tvFMCJR.setText(bean.getLrryMc());
		// getLrrq() must hold a decimal long; Long.valueOf throws NumberFormatException on
		// anything else, including null.
		holder.tvFMTime.setText(Util.getDateTime(Long.valueOf(bean.getLrrq()), "yyyy-MM-dd"));
		return convertView;
	}
	
	private void deleteCommitDlg(final String id, final String lcid){
		// If the previous dialog is still showing, it is reused and only its text and button
		// listeners are replaced, so OK then deletes the newly chosen flow.
		if (mCommonDlg == null || !mCommonDlg.isShowing()){
			mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_down_finish);
		}
		mCommonDlg.setCanceledOnTouchOutside(true);
		mCommonDlg.show();
		TextView tvContent = (TextView) mCommonDlg.findViewById(R.id.common_dialog_content);
		tvContent.setText("确认删除此流程？");
		TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.common_dialog_ok);
		TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.common_dialog_cancel);
		// This listener captures the id and lcid passed to this call, and deleteFlow runs before
		// the dialog is dismissed.
		tvOk.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				activity.deleteFlow(id, lcid);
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

	public final class ViewHolder {
		public TextView tvFMName;
		public TextView tvFMStep;
		public TextView tvFMDescribe;
		public TextView tvFMCJR;
		public TextView tvFMTime;
		public TextView tvFMEdit;
		public TextView tvFMDelete;

	}
	

}
