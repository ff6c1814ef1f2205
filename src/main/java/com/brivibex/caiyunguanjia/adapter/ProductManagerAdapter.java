/*
 * Binds a list of product beans to list_item_product rows and wires three actions on each row:
 * edit, delete and a shelf-status switch. Edit starts AddProductActivity with the bean through the
 * hosting activity's startActivityForResult, using request code 0. Delete and the switch each open
 * a confirm dialog, and on confirm call deleteFlow or shangxiajiaFlow on the
 * ProductManagementActivity. The context passed in must be that activity, because the constructor
 * casts it. The adapter keeps the caller's list reference, not a copy.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddProductActivity;
import com.brivibex.caiyunguanjia.activity.ProductManagementActivity;
import com.brivibex.caiyunguanjia.bean.ProductManagerBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.Util;

import java.util.List;

public class ProductManagerAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductManagerBean> mlist = null;
    /**
     * Confirm dialog for deletion, kept between taps and rebuilt only when not showing.
     */
    private CommonDialog mCommonDlg;
    /**
     * Same object as mContext, cast once so the row listeners can reach startActivityForResult,
     * deleteFlow and shangxiajiaFlow.
     */
    private ProductManagementActivity activity = null;
    /**
     * Confirm dialog for the shelf-status switch, managed the same way as mCommonDlg.
     */
    private CommonDialog mCommonDlg1;

    public ProductManagerAdapter(Context mContext, List<ProductManagerBean> mlist) {
        this.mContext = mContext;
        this.mlist = mlist;
        // A context of any other type makes this cast throw ClassCastException.
        activity = (ProductManagementActivity) this.mContext;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id follows the row slot, not the product.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewholder = null;
        // A recycled row already carries its ViewHolder in its tag, so views are looked up only
        // once per inflated row.
        if (view == null) {
            viewholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_product, null);
            viewholder.tvPMcpbk = (TextView) view.findViewById(R.id.item_product_manager_tv_cpbk);
            viewholder.tvPMcpdl = (TextView) view.findViewById(R.id.item_product_manager_tv_cpdl);
            viewholder.tvPMcpmc = (TextView) view.findViewById(R.id.item_product_manager_tv_cpmc);
            viewholder.tvPMcpjg = (TextView) view.findViewById(R.id.item_product_manager_tv_cpjg);
            viewholder.tvPMcjr = (TextView) view.findViewById(R.id.item_product_manager_tv_cjr);
            viewholder.tvPMTime = (TextView) view.findViewById(R.id.item_product_manager_tv_time);
            viewholder.tvPMbj = (TextView) view.findViewById(R.id.item_product_manager_tv_bj);
            viewholder.tvPMDelete = (TextView) view.findViewById(R.id.item_product_manager_tv_delete);
            viewholder.iv_switch = (ImageView) view.findViewById(R.id.iv_switch);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        // Declared final so the listeners below can capture it. All three listeners are set again
        // on every bind, because a recycled row would otherwise still act on the bean it showed
        // before.
        final ProductManagerBean bean = mlist.get(position);
        viewholder.tvPMbj.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, AddProductActivity.class);
                intent.putExtra("bean", bean);
                activity.startActivityForResult(intent, 0);
            }
        });
        viewholder.tvPMDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                deleteCommitDlg(bean.getCpuuid());
            }
        });
        viewholder.iv_switch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The numeric status becomes text by string concatenation, for example 1 becomes
                // "1".
                shangxiajiaCommitDlg(bean.getSjzt() + "", bean.getCpuuid());
            }
        });
        viewholder.tvPMcpbk.setText(bean.getCpbkMc());
        viewholder.tvPMcpdl.setText(bean.getCpdlMc());
        viewholder.tvPMcpmc.setText(bean.getCpmc());
        // Shows the lowest and highest price, each formatted by Util.changeDouble and joined with
        // a tilde.
        viewholder.tvPMcpjg.setText(Util.changeDouble(bean.getZdj()) + "~" + Util.changeDouble(bean.getZgj()));
        String cjr;
        // An empty creator name is shown as the default label instead.
        if (bean.getLrrmc().equals("")) {
            cjr = "默认";
        } else {
            cjr = bean.getLrrmc();
        }
        // Only status 1 shows the switch as on. Every other value shows it as off.
        if (bean.getSjzt() == 1) {
            viewholder.iv_switch.setImageResource(R.mipmap.charge_btn_on);
        } else {
            viewholder.iv_switch.setImageResource(R.mipmap.charge_btn_off);
        }
        viewholder.tvPMcjr.setText(cjr);
        // lrrq holds text that is parsed with Long.valueOf as a millisecond timestamp and shown as
        // year-month-day. Non-numeric text throws NumberFormatException here.
        viewholder.tvPMTime.setText(Util.getDateTime(Long.valueOf(bean.getLrrq()), "yyyy-MM-dd"));
        return view;
    }

    public final class ViewHolder {
        public TextView tvPMcpbk;
        public TextView tvPMcpdl;
        public TextView tvPMcpmc;
        public TextView tvPMcpjg;
        public TextView tvPMcjr;
        public TextView tvPMTime;
        public TextView tvPMbj;
        public TextView tvPMDelete;
        public ImageView iv_switch;
    }

    /**
     *删除某个产品
     */
    private void deleteCommitDlg(final String cpuuid) {
        // A new dialog is built only if there is none or the last one is closed. A dialog that is
        // still showing is reused, and its listeners are replaced so confirm acts on the latest
        // cpuuid.
        if (null == mCommonDlg || !mCommonDlg.isShowing()) {
            mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();
        TextView tv = (TextView) mCommonDlg.findViewById(R.id.common_dialog_content);
        tv.setText("确认删除此产品？");
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.common_dialog_cancel);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The deletion itself is left to the activity; the dialog only closes afterwards.
                activity.deleteFlow(cpuuid);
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

    /**
     *上下架产品
     */
    private void shangxiajiaCommitDlg(String old_sjzt, final String cpuuid) {
        // Same reuse rule as the delete dialog, applied to the separate status dialog.
        if (null == mCommonDlg1 || !mCommonDlg1.isShowing()) {
            mCommonDlg1 = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        mCommonDlg1.setCanceledOnTouchOutside(true);
        mCommonDlg1.show();
        TextView tv = (TextView) mCommonDlg1.findViewById(R.id.common_dialog_content);
        final String shangxiajia_sjzt;
        // The target status is the opposite of the current one. "1" leads to "0" with a take-down
        // prompt, and any other value, for example "0", leads to "1" with a put-up prompt.
        if (old_sjzt.equals("1")) {
            shangxiajia_sjzt = "0";
            tv.setText("确认下架此产品？");
        } else {
            shangxiajia_sjzt = "1";
            tv.setText("确认上架此产品？");
        }
        TextView tvOk = (TextView) mCommonDlg1.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDlg1.findViewById(R.id.common_dialog_cancel);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The computed target status and product id go to the activity, which performs the
                // change.
                activity.shangxiajiaFlow(shangxiajia_sjzt, cpuuid);
                mCommonDlg1.dismiss();
            }
        });
        tvCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg1.dismiss();
            }
        });
    }
}
