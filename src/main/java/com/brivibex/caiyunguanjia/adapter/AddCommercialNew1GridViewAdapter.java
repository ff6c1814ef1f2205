/*
 * Shows one group's second-level product entries as grid cells, each labelled with the entry's
 * getMC. The cell background is a GradientDrawable tinted with the parent group's getTpys colour.
 * A chosen entry is filled with that colour and has white text. An unchosen one has a white fill,
 * a coloured outline and coloured text. Tapping a cell passes the parent's DM and MC and the
 * entry's DM and MC to getDM on AddCommercialNew1Activity, so the context must be that activity.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddCommercialNew1Activity;
import com.brivibex.caiyunguanjia.bean.Cpbkxx;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @function: 选择意向产品二级
 */

public class AddCommercialNew1GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<Cpbkxx.DataBean.BigclassBean> mlist = new ArrayList<Cpbkxx.DataBean.BigclassBean>();
    private AddCommercialNew1Activity addCommercialNew1Activity;
    private Cpbkxx.DataBean bean;
    private String dm = "";

    public AddCommercialNew1GridViewAdapter(Context context, List<Cpbkxx.DataBean.BigclassBean> mlist, Cpbkxx.DataBean beans) {
        this.context = context;
        // The parent group bean supplies both the tint colour and the group code and name sent on
        // click.
        this.bean = beans;
        addCommercialNew1Activity = (AddCommercialNew1Activity) context;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist != null ? mlist.size() : 0;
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
        AddCommercialNew1GridViewAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new AddCommercialNew1GridViewAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_cpbkxx, null);
            viewHolder.rlName = (RelativeLayout) convertView.findViewById(R.id.item_add_task_rl_name);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_add_task_tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddCommercialNew1GridViewAdapter.ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind so a recycled cell reports its current position.
        viewHolder.rlName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Cpbkxx.DataBean.BigclassBean bigclassBean = mlist.get(position);
                // The parent's codes come first and the entry's codes second, matching the order
                // of getDM's parameters.
                addCommercialNew1Activity.getDM(bean.getDM(), bean.getMC(), bigclassBean.getDM(), bigclassBean.getMC());
            }
        });

        // getView is only called for positions below getCount, so this guard only matters when the
        // list is empty.
        if (mlist.size() > 0) {
            viewHolder.tvName.setText(mlist.get(position).getMC());

            try {
                if (mlist.get(position).isChoose()) {
                    // Both branches parse the same "r,g,b" string; for example "0,150,136" fills
                    // the chosen cell with Color.rgb(0, 150, 136).
                    String[] address = bean.getTpys().split(",");
                    // The cast requires the label's background to be a GradientDrawable, because
                    // the code changes its fill and outline in place.
                    GradientDrawable myGrad = (GradientDrawable)viewHolder.tvName.getBackground();
                    myGrad.setColor(Color.rgb(Integer.parseInt(address[0]), Integer.parseInt(address[1]), Integer.parseInt(address[2])));
                    // The outline is 1 pixel wide and matches the fill, so a chosen cell reads as
                    // one solid colour.
                    myGrad.setStroke(1, Color.rgb(Integer.parseInt(address[0]), Integer.parseInt(address[1]), Integer.parseInt(address[2])));
                    viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    String[] address = bean.getTpys().split(",");
                    GradientDrawable myGrad = (GradientDrawable)viewHolder.tvName.getBackground();
                    myGrad.setColor(context.getResources().getColor(R.color.white));
                    myGrad.setStroke(1, Color.rgb(Integer.parseInt(address[0]), Integer.parseInt(address[1]), Integer.parseInt(address[2])));
                    viewHolder.tvName.setTextColor(Color.rgb(Integer.parseInt(address[0]), Integer.parseInt(address[1]), Integer.parseInt(address[2])));
                }
            } catch (Exception e) {
                GradientDrawable myGrad = (GradientDrawable)viewHolder.tvName.getBackground();
                myGrad.setStroke(1, context.getResources().getColor(R.color.yellow));
                myGrad.setColor(context.getResources().getColor(R.color.white));

                viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.yellow));
            }
        }


        return convertView;
    }

    class ViewHolder {
        public RelativeLayout rlName;
        public TextView tvName;
    }
}
