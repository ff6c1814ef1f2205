/*
 * Backs an expandable list of flow steps: each ListLcglbzxxBean in the list is one group row, and
 * each group has a single child row holding that step's text and attachments. The group row shows
 * the step number, the step name and a bracketed mode label, and it swaps its two icons by
 * expansion state. The child row turns the step's ListLcglbzfjBean entries into FJBean items and
 * hands them to a nested TaskFollowItemFJAdapter. Both kinds of row reuse recycled views through
 * holder objects kept in the view tag.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.FJBean;
import com.brivibex.caiyunguanjia.bean.FlowDetailsBean.ListLcglbzxxBean;
import com.brivibex.caiyunguanjia.bean.FlowDetailsBean.ListLcglbzxxBean.ListLcglbzfjBean;
import com.brivibex.caiyunguanjia.util.ViewUtil;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class FlowDetailsExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * Both view methods read from this list, and group positions index straight into it; the
	 * caller's list is kept by reference, not copied here.
	 */
	private List<ListLcglbzxxBean> mGroupList = null;

	public FlowDetailsExpandableAdapter(Context context, List<ListLcglbzxxBean> list) {
		this.context = context;
		mGroupList = list;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every step has exactly one child, the detail panel built in getChildView, so
		// childPosition is always 0.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child's data is read from the group bean inside getChildView, so nothing is returned
		// here.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expand_list_flow_group, null);
			groupHolder = new GroupHolder();
			groupHolder.tvGroupStep = (TextView) convertView.findViewById(R.id.expand_flow_tv_step);
			groupHolder.tvGroupName = (MarqueeTextView) convertView.findViewById(R.id.expand_flow_tv_name);
			groupHolder.tvGroupStatus = (TextView) convertView.findViewById(R.id.expand_flow_tv_status);
			groupHolder.imgLogo = (ImageView) convertView.findViewById(R.id.expand_flow_img_logo);
			groupHolder.imgNext = (ImageView) convertView.findViewById(R.id.expand_flow_img_next);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The icons are set on every call, not only at inflation, because a recycled row may come
		// from a group in the other expansion state.
		if (!isExpanded) {
			groupHolder.imgLogo.setBackgroundResource(R.mipmap.task_follow_false);
			groupHolder.imgNext.setBackgroundResource(R.mipmap.next);
		} else {
			groupHolder.imgLogo.setBackgroundResource(R.mipmap.task_follow_true);
			groupHolder.imgNext.setBackgroundResource(R.mipmap.down);
		}

		ListLcglbzxxBean bean = mGroupList.get(groupPosition);
		if (bean != null) {
			groupHolder.tvGroupStep.setText("第" + bean.getDqbz() + "步");
			groupHolder.tvGroupName.setText(bean.getBzmc());
			// The first bracketed label is shown only when getCxbxbz() is exactly "0"; any other
			// value gets the second label.
			groupHolder.tvGroupStatus.setText(bean.getCxbxbz().equals("0") ? "[串行]" : "[并行]");
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expand_list_flow_item, null);
			itemHolder = new ItemHolder();
			itemHolder.tvItemLcms = (TextView) convertView.findViewById(R.id.expand_flow_tv_lcms);
			itemHolder.lvFJ = (ListView) convertView.findViewById(R.id.expand_flow_listview);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		ListLcglbzxxBean bean = mGroupList.get(groupPosition);
		List<ListLcglbzfjBean> itemList = bean != null ? bean.getListLcglbzfj() : null;
		if (bean != null) {
			itemHolder.tvItemLcms.setText(bean.getBzxx());
			// A new attachment list and adapter are built on each call, so a recycled child row
			// never keeps the previous step's files; a step with no attachments gets an empty
			// adapter.
			List<FJBean> mFJList = new ArrayList<FJBean>();
			if (itemList != null && itemList.size() > 0) {
				for (int j = 0; j < itemList.size(); j++) {
					ListLcglbzfjBean fjBean = itemList.get(j);
					FJBean fj = new FJBean();
					fj.setFileName(fjBean.getFjmc());
					fj.setFileUrl(fjBean.getFjcclj());

					String url = fj.getFileUrl();
					// The suffix is the text after the last dot. For example, "a/b.jpg" gives
					// "jpg" and is typed as an image, while "notes.PDF" gives "PDF" and is typed
					// as a file because the comparison is case-sensitive. If there is no dot,
					// lastIndexOf returns -1 and the whole URL becomes the suffix.
					String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
					if (suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg") || suffix.equals("jpg")) {
						fj.setFileType("image/type");
					} else {
						fj.setFileType("file/type");
					}

					mFJList.add(fj);
				}
			}
			TaskFollowItemFJAdapter mAdapter = new TaskFollowItemFJAdapter(context, mFJList, false);
			itemHolder.lvFJ.setAdapter(mAdapter);
			// This is called after setAdapter, so it works on the adapter that was just attached.
			ViewUtil.setListViewHeightBasedOnChildren(itemHolder.lvFJ);
		}

		return convertView;
	}

	class GroupHolder {
		public TextView tvGroupStep;
		public MarqueeTextView tvGroupName;
		public TextView tvGroupStatus;
		public ImageView imgLogo;
		public ImageView imgNext;
	}

	class ItemHolder {
		public TextView tvItemLcms;
		public ListView lvFJ;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
