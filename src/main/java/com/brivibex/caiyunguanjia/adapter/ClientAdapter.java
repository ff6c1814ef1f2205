/*
 * Binds ClientBean entries to RecyclerView rows that show the company name and a check mark whose
 * state lives in each bean's check flag. Data arrives only through notifyDataSetChanged(List). The
 * isHide flag, fixed at construction, hides the check area and the right arrow on every row.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ClientBean;

import java.util.List;

public class ClientAdapter extends BaseRecycleAdapter<ClientAdapter.ViewHolder> {

    private List<ClientBean> mDataList;
    private boolean isHide = false;

    public ClientAdapter(Context context) {
        super(context);
    }

    public ClientAdapter(Context context, boolean isHide) {
        super(context);
        this.isHide = isHide;
    }

    @Override
    public void notifyDataSetChanged(List<ClientBean> dataList) {
        // The list is stored by reference before the base refresh, so checks toggled in rows are
        // written into the caller's own beans.
        this.mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before any data is supplied this returns zero, so no rows are bound and nothing reads a
        // null list.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater()
                .inflate(R.layout.list_item_client_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ClientBean bean = mDataList.get(position);
        holder.setData(bean.getGsmc());
        holder.setCheckBg(bean.isCheck());

        holder.rlCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bean's flag changes and only this holder is repainted, with no notify
                // call, so several clients can be checked at once.
                bean.setCheck(!bean.isCheck());
                holder.setCheckBg(bean.isCheck());
            }
        });
        // Because isHide cannot change after construction, every row gets the same hidden layout
        // and nothing has to restore it. setPadding takes pixels, so the 60 left inset does not
        // scale with density.
        if(isHide){
            holder.rlCheck.setVisibility(View.GONE);
            holder.tvTitle.setPadding(60,0,0,0);
            holder.imgRight.setVisibility(View.GONE);
        }

    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlCheck;
        TextView tvTitle;
        ImageView imgCheck;
        ImageView imgRight;

        public ViewHolder(View itemView) {
            super(itemView);
            rlCheck = (RelativeLayout) itemView.findViewById(R.id.item_client_rl_check);
            tvTitle = (TextView) itemView.findViewById(R.id.item_client_tv_name);
            imgCheck = (ImageView) itemView.findViewById(R.id.item_client_img_check);
            imgRight = (ImageView) itemView.findViewById(R.id.item_client_img_right_bg);
        }

        public void setData(String name) {
            tvTitle.setText(name);
        }

        /**
         * check_on is used for a checked bean and check_off otherwise, applied as the background
         * rather than the image.
         */
        public void setCheckBg(boolean isCheck) {
            if (isCheck) {
                imgCheck.setBackgroundResource(R.mipmap.check_on);
            } else {
                imgCheck.setBackgroundResource(R.mipmap.check_off);
            }
        }

    }
}
