/*
 * Shows contracts in one list, with two row modes chosen by each bean's history flag. History rows
 * get an operation bar with details, task, sign and delete actions, while other rows get a check
 * mark for selection. Every action goes back to the HistoryContractActivity passed as context:
 * details opens ContractDetailsActivity for a result, task opens AddTaskActivity, and sign calls
 * contractSign with the contract code. Delete first asks for confirmation in a reused
 * CommonDialog, then calls deleteContract with the id. Badge and sign-button visibility follow the
 * audit and contract status codes.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AddTaskActivity;
import com.brivibex.caiyunguanjia.activity.ContractDetailsActivity;
import com.brivibex.caiyunguanjia.activity.HistoryContractActivity;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.List;

/**
 * Function:合同列表 Adapter
 */

public class ContractListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContractListItemBean> mlist;
    /**
     * Holds the confirmation dialog used by deleteCommitDlg. It is null until the first delete
     * tap.
     */
    private CommonDialog mCommonDlg;
    private HistoryContractActivity mHistory;

    public ContractListAdapter(Context context, List<ContractListItemBean> list) {
        mContext = context;
        mlist = list;
        // The cast runs at construction, so a context other than HistoryContractActivity fails at
        // once with ClassCastException.
        mHistory = (HistoryContractActivity) mContext;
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
        // The position doubles as the id, so an id follows the slot, not the item.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The row is inflated and its child lookups cached only when no recycled row is supplied.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_contract, null);
            holder.rlCheck = (RelativeLayout) view.findViewById(R.id.item_contract_rl_check);
            holder.llCZ = (LinearLayout) view.findViewById(R.id.item_contract_list_ll_cz);
            holder.imgCheck = (ImageView) view.findViewById(R.id.item_contract_img_check);
            holder.imgHTZT = (ImageView) view.findViewById(R.id.item_contract_htzt_img);

            holder.tvCompanyName = (TextView) view.findViewById(R.id.item_contract_tv_company_name);
            holder.tvHTBH = (TextView) view.findViewById(R.id.item_contract_tv_htbm);
            holder.tvContractStatus = (TextView) view.findViewById(R.id.item_contract_tv_status);
            holder.tvContractDeadline = (TextView) view.findViewById(R.id.item_contract_tv_contract_deadline);
            holder.tvContractSubject = (TextView) view.findViewById(R.id.item_contract_tv_subject);
            holder.tvAllMoney = (TextView) view.findViewById(R.id.item_contract_tv_all_money);
            holder.tvSignTime = (TextView) view.findViewById(R.id.item_contract_tv_sign_time);

            holder.tvDelete = (TextView) view.findViewById(R.id.item_contract_tv_delete);
            holder.tvXiangqing = (RelativeLayout) view.findViewById(R.id.item_contract_tv_xiangqing);
            holder.tvQianding = (RelativeLayout) view.findViewById(R.id.item_contract_tv_qianding);
            holder.tvRenwu = (RelativeLayout) view.findViewById(R.id.item_contract_tv_renwu);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ContractListItemBean bean = mlist.get(i);

        String shzt = bean.getSHZT_DM();
        // Both codes must be non-null, because equals is called on each of them below.
        String htzt = bean.getHTZT();
        // 合同审核状态, 000:待审核 001:审核通过 002:驳回
        // 合同状态，001:待签订 002:已签订
        if (shzt.equals("002") && !htzt.equals("003")) {
            // A rejected audit code shows item_contract_bh and hides the sign button, unless HTZT
            // is "003". In that case control goes to the else branch, and since "003" matches
            // neither "001" nor "002", both badge and button are hidden.
            holder.imgHTZT.setVisibility(View.VISIBLE);
            holder.imgHTZT.setImageResource(R.mipmap.item_contract_bh);
            holder.tvQianding.setVisibility(View.GONE);
        } else {
            if (htzt.equals("001")) {
                // The sign button appears only for SHZT_DM "001" with HTZT "001", so contractSign
                // is reachable only from that pair. Worked: "000"/"001" shows dsh without sign,
                // and "001"/"001" shows dqd with sign.
                if (shzt.equals("000")) {
                    holder.imgHTZT.setVisibility(View.VISIBLE);
                    holder.imgHTZT.setImageResource(R.mipmap.item_contract_dsh);
                    holder.tvQianding.setVisibility(View.GONE);
                } else if (shzt.equals("001")) {
                    holder.imgHTZT.setVisibility(View.VISIBLE);
                    holder.imgHTZT.setImageResource(R.mipmap.item_contract_dqd);
                    holder.tvQianding.setVisibility(View.VISIBLE);
                }
            } else if (htzt.equals("002")) {
                // Both are hidden first. The item_contract_qd badge is then shown only when the
                // audit code is "001"; for example, "000"/"002" ends with neither shown.
                holder.imgHTZT.setVisibility(View.GONE);
                holder.tvQianding.setVisibility(View.GONE);
                if (shzt.equals("001")) {
                    holder.imgHTZT.setVisibility(View.VISIBLE);
                    holder.imgHTZT.setImageResource(R.mipmap.item_contract_qd);
                    holder.tvQianding.setVisibility(View.GONE);
                }
            } else {
                holder.imgHTZT.setVisibility(View.GONE);
                holder.tvQianding.setVisibility(View.GONE);
            }
        }

        // The mark is redrawn from the bean on each bind, so selection follows the item across
        // recycling.
        if (bean.isCheck()) {
            holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
        } else {
            holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
        }

        // History rows swap the check area for the operation bar, and one of the two is always
        // hidden.
        if (bean.isHistory()) {
            holder.rlCheck.setVisibility(View.GONE);
            holder.llCZ.setVisibility(View.VISIBLE);
        } else {
            holder.rlCheck.setVisibility(View.VISIBLE);
            holder.llCZ.setVisibility(View.GONE);
        }

        final ViewHolder finalHolder = holder;
        holder.rlCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag lives on the bean, so the selection is kept in the list passed to the
                // constructor. The mark is repainted from the new value.
                bean.setCheck(!bean.isCheck());
                if (bean.isCheck()) {
                    finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_on);
                } else {
                    finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_off);
                }
            }
        });

        holder.tvXiangqing.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(mHistory, ContractDetailsActivity.class);
                intent.putExtra("ContractBean", bean);
                // The screen is started through the activity with request code 0, so its result is
                // delivered to HistoryContractActivity's onActivityResult.
                mHistory.startActivityForResult(intent, 0);
            }
        });

        holder.tvRenwu.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The intent is built with mContext but started by mHistory; after the
                // constructor's cast they are the same object. The "type" extra carries "1"
                // alongside the bean.
                Intent intent = new Intent(mContext, AddTaskActivity.class);
                intent.putExtra("ContractBean", bean);
                intent.putExtra("type", "1");
                mHistory.startActivity(intent);
            }
        });

        holder.tvQianding.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The contract code is passed here, not the id that delete uses.
                mHistory.contractSign(bean.getHTBM());
            }
        });

        holder.tvDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Deletion never runs directly from this tap; it happens only from the dialog's OK
                // button.
                deleteCommitDlg(bean.getId());
            }
        });

        holder.tvCompanyName.setText(bean.getCompanyName());
        holder.tvHTBH.setText(bean.getHTBM());
        holder.tvContractDeadline.setText(bean.getServeTimeQ() + "至" + bean.getServeTimeZ());
        holder.tvContractSubject.setText(bean.getContractSubject());
        holder.tvAllMoney.setText(bean.getAllMoney());
        holder.tvSignTime.setText(bean.getSignTime());

        return view;
    }

    /**
     * The dialog is reused while it is showing and built anew otherwise. It is then shown, and its
     * text and both buttons are rebound on every call, so OK deletes the id captured by the latest
     * tap.
     */
    private void deleteCommitDlg(final String id) {
        if (mCommonDlg == null || !mCommonDlg.isShowing()) {
            mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_down_finish);
        }
        // A tap outside the dialog closes it without deleting, the same as the cancel button.
        mCommonDlg.setCanceledOnTouchOutside(true);
        mCommonDlg.show();
        TextView tvContent = (TextView) mCommonDlg.findViewById(R.id.common_dialog_content);
        tvContent.setText("确认删除此合同？");
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.common_dialog_ok);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.common_dialog_cancel);
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Deletion is delegated to the activity, and the dialog is closed afterwards.
                mHistory.deleteContract(id);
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
     * Caches one row's child views. The three action containers are RelativeLayouts, despite their
     * tv prefix.
     */
    public final class ViewHolder {
        public RelativeLayout rlCheck;
        public LinearLayout llCZ;
        public ImageView imgCheck;
        public ImageView imgHTZT;
        public TextView tvCompanyName;
        public TextView tvHTBH;
        public TextView tvContractStatus;
        public TextView tvContractDeadline;
        public TextView tvContractSubject;
        public TextView tvAllMoney;
        public TextView tvSignTime;
        public TextView tvDelete;
        public RelativeLayout tvXiangqing;
        public RelativeLayout tvQianding;
        public RelativeLayout tvRenwu;
    }
}
