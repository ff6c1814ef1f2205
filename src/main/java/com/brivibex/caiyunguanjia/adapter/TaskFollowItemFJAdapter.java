/*
 * Binds a list of attachment beans (FJBean) to rows that show the file name, an optional blue dot
 * and an optional delete icon. Tapping a row opens the file in a screen chosen from its MIME-style
 * type and whether it is local. Tapping the delete icon hands the row position back to whichever
 * of six host activities is the adapter's context. All rows share the two flags isPointShow and
 * isDeleteShow; the dot flag is fixed at construction, while the delete flag can be changed later
 * and applies to rows bound after the change.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddContractActivity;
import com.brivibex.caiyunguanjia.activity.AddFlowActivity;
import com.brivibex.caiyunguanjia.activity.AddStepActivity;
import com.brivibex.caiyunguanjia.activity.CommunicateRecordDialogActivity;
import com.brivibex.caiyunguanjia.activity.ImageShowActivity;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpDialogActivity;
import com.brivibex.caiyunguanjia.activity.IntentionToFollowUpNActivity;
import com.brivibex.caiyunguanjia.activity.TBSActivity;
import com.brivibex.caiyunguanjia.activity.WebViewActivity;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;
import com.brivibex.caiyunguanjia.view.MsgToast;

import java.util.List;

public class TaskFollowItemFJAdapter extends BaseAdapter {
	/**
	 * Backing list held by reference, not copied; callers that change it must notify the adapter
	 * so that getCount and getView see the change.
	 */
	private List<FJBean> mlist;
	private Context mContext;
	/**
	 * When true, every row shows the dot block item_rl_point; only the three-argument constructor
	 * sets it.
	 */
	private boolean isPointShow = false;
	/**
	 * Delete-icon visibility for all rows; setDeleteShow does not refresh the list itself, so the
	 * change shows as rows are next bound, for example after the caller calls
	 * notifyDataSetChanged.
	 */
	private boolean isDeleteShow = false;

	public TaskFollowItemFJAdapter(Context context, List<FJBean> list) {
		this.mContext = context;
		this.mlist = list;
	}

	public TaskFollowItemFJAdapter(Context context, List<FJBean> list, boolean isShow) {
		this.mContext = context;
		this.mlist = list;
		this.isPointShow = isShow;
	}

	public void setDeleteShow(boolean isShow) {
		this.isDeleteShow = isShow;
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
		// a fresh item view is always inflated, recycled views are not reused
		if (true) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_task_follow_item_fj, null);
			holder.mllAll = (LinearLayout) convertView
					.findViewById(R.id.item_business_fj_ll_file_name);
			holder.mrlPoint = (RelativeLayout) convertView
					.findViewById(R.id.item_rl_point);
			holder.tvName = (MarqueeTextView) convertView
					.findViewById(R.id.item_business_fj_tv_file_name);
			holder.imgDelete = (ImageView) convertView
					.findViewById(R.id.task_flow_img_delete);
			TextView tvPoint = (TextView) convertView
					.findViewById(R.id.item_img_point);
			// Recolours the dot's shape background in code; the cast requires the background of
			// item_img_point to be a GradientDrawable.
			GradientDrawable mm = (GradientDrawable)tvPoint.getBackground();
			mm.setColor(mContext.getResources().getColor(R.color.blue));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both visibilities are set explicitly on every bind, so each row always matches the
		// current flags.
		if (isPointShow) {
			holder.mrlPoint.setVisibility(View.VISIBLE);
		} else {
			holder.mrlPoint.setVisibility(View.GONE);
		}
		if (isDeleteShow) {
			holder.imgDelete.setVisibility(View.VISIBLE);
		}else {
			holder.imgDelete.setVisibility(View.GONE);
		}
		FJBean bean = mlist.get(position);
		final String fileUrl = bean.getFileUrl();
		final String fileName = bean.getFileName();
		final String fileType = bean.getFileType();
		final boolean isLocal=bean.isLocationOrInternet();
		// Listeners are set on every bind, so the captured fileUrl, fileName, fileType and isLocal
		// always belong to this position.
		holder.mllAll.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// A null or empty type can't pick a viewer, so the user gets the failure toast
				// instead.
				if (null != fileType && fileType.length() > 0) {
					// Takes the major part of a MIME-style type, e.g. "image/png" gives "image";
					// the type must contain a slash, since indexOf otherwise returns -1 and
					// substring then throws.
					String ext = fileType.substring(0,fileType.indexOf("/"));
					Intent intent;
					if ("image".equals(ext)) {
						// Local images go to ImageShowActivity with the extras path and name;
						// remote images open in WebViewActivity, which gets only the bundle below.
						if (isLocal){
							intent = new Intent(mContext,ImageShowActivity.class);
							intent.putExtra("path", fileUrl);
							intent.putExtra("name", fileName);
						} else {
							intent = new Intent(mContext, WebViewActivity.class);
						}

					} else {
						// Every non-image type, whether local or remote, goes to TBSActivity.
						intent = new Intent(mContext, TBSActivity.class);
					}
					// All three targets receive the same URL and title extras, in addition to the
					// path and name extras added for local images.
					Bundle bundle = new Bundle();
					bundle.putString("URL", fileUrl);
					bundle.putString("title", fileName);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					MsgToast.toast(mContext, "文件读取失败",
							"s");
				}
			}
		});

		holder.imgDelete.setOnClickListener(new NoDoubleClickListener() {

			@Override
			protected void onNoDoubleClick(View v) {
				// Deletion is delegated: the adapter removes nothing itself and calls
				// deleteFj(position) on the host activity; a context of any other type makes the
				// tap do nothing.
				if (mContext instanceof AddFlowActivity) {
					AddFlowActivity activity = (AddFlowActivity) mContext;
					activity.deleteFj(position);
				}else if (mContext instanceof AddStepActivity) {
					AddStepActivity activity = (AddStepActivity) mContext;
					activity.deleteFj(position);
				}else if (mContext instanceof AddContractActivity) {
					AddContractActivity activity = (AddContractActivity) mContext;
					activity.deleteFj(position);
				}else if (mContext instanceof IntentionToFollowUpDialogActivity) {
					IntentionToFollowUpDialogActivity activity = (IntentionToFollowUpDialogActivity) mContext;
					activity.deleteFj(position);
				}else if (mContext instanceof CommunicateRecordDialogActivity) {
					CommunicateRecordDialogActivity activity = (CommunicateRecordDialogActivity) mContext;
					activity.deleteFj(position);
				} else if (mContext instanceof IntentionToFollowUpNActivity) {
					IntentionToFollowUpNActivity activity = (IntentionToFollowUpNActivity) mContext;
					activity.deleteFj(position);
				}
			}
		});
		holder.tvName.setText(fileName);
		return convertView;
	}

	/**
	 * Keeps the looked-up child views with the row through setTag.
	 */
	class ViewHolder {
		public LinearLayout mllAll;
		public RelativeLayout mrlPoint;
		public MarqueeTextView tvName;
		public ImageView imgDelete;
	}
}
