/*
 * Lists contracts that can be extended, showing code, company, service period, amount, pay type,
 * total and sign time on each row. Each row's extension button marks its bean and opens
 * AddContractNActivity with that bean as an extra. Rows are recycled through a ViewHolder kept in
 * the view tag and rebound from the bean at each position, so stale text from an earlier item is
 * always overwritten.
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
import com.brivibex.caiyunguanjia.activity.AddContractNActivity;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.List;

public class ContractExtensionAdapter extends BaseAdapter{

    private Context mContext;
    private List<ContractListItemBean> mlist;

    public ContractExtensionAdapter(Context context,List<ContractListItemBean> list) {
        mContext = context;
        mlist= list;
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
        // The row is inflated and its children looked up only when no recycled view is supplied.
        // Otherwise the cached holder is read back from the tag.
        if(view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_htxy, null);
            holder.tvHTBM = (TextView) view.findViewById(R.id.item_contract_tv_htbm);
            holder.tvCompanyName = (TextView) view.findViewById(R.id.item_contract_tv_company_name);
            holder.tvcpmc = (TextView) view.findViewById(R.id.item_contract_tv_cpmc);
            holder.tvContractDeadline = (TextView) view.findViewById(R.id.item_contract_tv_contract_deadline);
            holder.tvMoney = (TextView) view.findViewById(R.id.item_contract_tv_money);
            holder.tvPayType = (TextView) view.findViewById(R.id.item_contract_tv_pay_type);
            holder.tvAllMoney = (TextView) view.findViewById(R.id.item_contract_tv_all_money);
            holder.tvSignTime = (TextView) view.findViewById(R.id.item_contract_tv_time);
            holder.tvExtension = (TextView) view.findViewById(R.id.item_contract_tv_extension);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ContractListItemBean bean = mlist.get(i);

        // The listener is set on each bind, so the button always acts on this position's bean and
        // not on the item a recycled row showed before.
        holder.tvExtension.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, AddContractNActivity.class);
                // Xyzt is set to "1" on the list's own bean before the bean is added under the
                // "contract" key. The change stays on that bean in this adapter's list after the
                // new screen opens.
                bean.setXyzt("1");
                intent.putExtra("contract",bean);
                mContext.startActivity(intent);
            }
        });

        holder.tvHTBM.setText(bean.getHTBM());
        holder.tvCompanyName.setText(bean.getCompanyName());
        holder.tvcpmc.setText(bean.getCompanyName());
        // The period is shown as the start value, the character 至, then the end value.
        holder.tvContractDeadline.setText(bean.getServeTimeQ() + "至" + bean.getServeTimeZ());
        holder.tvMoney.setText(bean.getMoney());
        holder.tvPayType.setText(bean.getPayType());
        holder.tvAllMoney.setText(bean.getAllMoney());
        holder.tvSignTime.setText(bean.getSignTime());

        return view;
    }

    /**
     * Caches one row's child views, stored in the row's tag when it is first inflated.
     */
    public final class ViewHolder {
        public TextView tvHTBM;
        public TextView tvCompanyName;
        public TextView tvcpmc;
        public TextView tvContractDeadline;
        public TextView tvMoney;
        public TextView tvPayType;
        public TextView tvAllMoney;
        public TextView tvSignTime;
        public TextView tvExtension;
    }
}
