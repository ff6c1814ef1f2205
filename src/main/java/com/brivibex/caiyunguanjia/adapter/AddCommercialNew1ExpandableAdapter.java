/*
 * Builds a two-level list of product groups for AddCommercialNew1Activity, which the constructor
 * casts the context to. Each group row shows an image loaded with Glide from getTplj and the group
 * name from getMC, coloured by the "r,g,b" text in getTpys. Each group has exactly one child row,
 * which holds a GridView of that group's getBigclass entries. The grid is driven by a new
 * AddCommercialNew1GridViewAdapter that gets the activity and the group bean, so taps in the grid
 * reach the activity's getDM with both group and item codes. The group list is held by reference,
 * and its size and order define the rows.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddCommercialNew1Activity;
import com.brivibex.caiyunguanjia.bean.Cpbkxx;
import com.brivibex.caiyunguanjia.util.ViewUtil;

import java.util.List;

/**
 * @function: 添加商机适配器
 */
public class AddCommercialNew1ExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Must be non-null before the list asks for groups, since getGroupCount calls size() without a
     * check.
     */
    private List<Cpbkxx.DataBean> mGroupList=null;
    private AddCommercialNew1Activity addCommercialNew1Activity;

    public AddCommercialNew1ExpandableAdapter(Context context, List<Cpbkxx.DataBean> mGroupList) {
        this.context = context;
        addCommercialNew1Activity= (AddCommercialNew1Activity) context;
        this.mGroupList = mGroupList;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child: the single grid row that holds all of its items.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child row reads its data from the group bean in getChildView, so there is no child
        // object to return.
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
        // Ids are positions, so they stay stable only while the group list is not reordered.
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.expand_list_cpbkxx_group, null);
            groupHolder = new GroupHolder();
            //组图标
            groupHolder.imgLogo = (ImageView) convertView.findViewById(R.id.expand_cpbkxx_img_logo);
            //组名称
            groupHolder.tvGroupName = (TextView) convertView.findViewById(R.id.expand_cpbkxx_tv_name);
            groupHolder.imgNext = (ImageView) convertView.findViewById(R.id.expand_cpbkxx_img_next);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        final Cpbkxx.DataBean bean = mGroupList.get(groupPosition);
        // Glide loads the image from the bean's getTplj value into the group icon.
        Glide.with(context).load(bean.getTplj()).into(groupHolder.imgLogo);

        // getTpys is expected as three comma-separated integers; for example "255,128,0" gives
        // Color.rgb(255, 128, 0).
        try {
            String[] address = bean.getTpys().split(",");
            groupHolder.tvGroupName.setTextColor(Color.rgb(Integer.parseInt(address[0]), Integer.parseInt(address[1]), Integer.parseInt(address[2])));
        } catch (Exception e) {
            // A null value, fewer than three parts or a non-number such as "red" throws, and the
            // name falls back to R.color.rsfw.
            groupHolder.tvGroupName.setTextColor(context.getResources().getColor(R.color.rsfw));
        }

        // The arrow icon follows the expanded state on every bind, so a recycled row never keeps
        // another group's arrow.
        if (!isExpanded)
            groupHolder.imgNext.setBackgroundResource(R.mipmap.next);
        else
            groupHolder.imgNext.setBackgroundResource(R.mipmap.down);

        if (bean != null)
            groupHolder.tvGroupName.setText(bean.getMC());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        if (convertView == null) {
            //响应相应的xml进行加载
            convertView = LayoutInflater.from(context).inflate(R.layout.expand_list_cpbkxx_item, null);
            itemHolder = new ItemHolder();
            //二级子选项
            itemHolder.gvFJ = (GridView) convertView.findViewById(R.id.expand_CPBKXX_gv);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        final Cpbkxx.DataBean bean = mGroupList.get(groupPosition);
        List<Cpbkxx.DataBean.BigclassBean> itemList = bean.getBigclass();
        if (bean != null) {
            itemHolder.gvFJ.setVisibility(View.VISIBLE);
            // A new grid adapter is created on every bind, so the grid always shows this group's
            // current items and isChoose states.
            AddCommercialNew1GridViewAdapter mAdapter = new AddCommercialNew1GridViewAdapter(addCommercialNew1Activity, itemList,bean);
            itemHolder.gvFJ.setAdapter(mAdapter);
            // This runs after setAdapter, so the grid already holds this group's items when its
            // height is set.
            ViewUtil.setGridViewHeight(itemHolder.gvFJ);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows must be selectable so that touches reach the grid inside the expandable list.
        return true;
    }

    //组的布局
    class GroupHolder {
        public ImageView imgLogo;
        public TextView tvGroupName;
        public ImageView imgNext;
    }

    //子项的布局
    class ItemHolder {
        public GridView gvFJ;
    }

}
