/*
 * Lists CommercialManagerBean rows with account, phone, time and a stage label, and lets the user
 * tick at most one row. Selection is the check flag on the beans in the shared list, so the
 * hosting screen finds the chosen row by scanning that list.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.CommercialManagerBean;

import java.util.List;

/**
 * 意向客户列表（PotentialClientsActivity）的单选列表：联系人、手机号、申请时间和阶段，勾选项由页面的菜单操作。
 */
public class PotentialClientsAdapter extends BaseAdapter {

    /**
     * Indexed by the numeric value of sjzt, so the order here must match the codes 000 to 005.
     */
    private static final String[] STAGES = {"新商机", "初步沟通", "持续跟进", "确定意向", "确定流失", "签约"};

    private Context mContext;
    private List<CommercialManagerBean> mlist;

    public PotentialClientsAdapter(Context context, List<CommercialManagerBean> list) {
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
        // No ViewHolder is used, so each bind repeats the findViewById lookups on the recycled
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_commercial_manager, null);
        }
        final CommercialManagerBean bean = mlist.get(position);
        final ImageView imgCheck = (ImageView) convertView.findViewById(R.id.item_cm_img_check);
        imgCheck.setBackgroundResource(bean.isCheck() ? R.mipmap.check_on : R.mipmap.check_off);
        // 单选：勾选一行时取消其他行
        convertView.findViewById(R.id.cm_rl_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed before the loop clears every flag. Tapping the row that is already
                // checked leaves all rows unchecked, while tapping another row moves the single
                // check to it.
                boolean check = !bean.isCheck();
                for (CommercialManagerBean other : mlist) {
                    other.setCheck(false);
                }
                bean.setCheck(check);
                notifyDataSetChanged();
            }
        });
        ((TextView) convertView.findViewById(R.id.item_cm_tv_account)).setText(bean.getCmAccount());
        ((TextView) convertView.findViewById(R.id.item_cm_tv_tel)).setText(bean.getCmTel());
        ((TextView) convertView.findViewById(R.id.item_cm_tv_time)).setText(bean.getCmTime());
        // Example: "003" parses to 3 and shows 确定意向, while "3", "006" or any other text gives -1
        // and an empty label. sjzt must be non-null, since matches is called on it.
        int stage = bean.getSjzt().matches("00[0-5]") ? Integer.parseInt(bean.getSjzt()) : -1;
        ((TextView) convertView.findViewById(R.id.item_cm_tv_status)).setText(stage < 0 ? "" : STAGES[stage]);
        return convertView;
    }
}
