/*
 * Binds contract rows for an audit list, showing code, company, service period, subject, total
 * amount and sign time. Each row also gets a status badge chosen from the audit and contract
 * status codes, plus a check mark. The string given at construction only decides whether the check
 * area appears at all. Tapping the area flips a flag stored on the bean itself, so the selection
 * lives in the list passed in, and recycled rows redraw the right mark.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.bean.ContractListItemBean;
import com.brivibex.caiyunguanjia.view.MarqueeTextView;

import java.util.List;

public class ContractAuditAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContractListItemBean> mlist;

    /**
     * Any non-empty value shows the check area on every row. The constructor must not receive
     * null, since getView calls length on it.
     */
    private String mSHZT = "";

    public ContractAuditAdapter(Context context, List<ContractListItemBean> list, String shzt) {
        mContext = context;
        mlist = list;
        mSHZT = shzt;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_contract_audit, null);
            holder.rlCheck = (RelativeLayout) view.findViewById(R.id.item_contract_rl_check);
            holder.rlRead = (RelativeLayout) view.findViewById(R.id.item_contract_rl_read);
            holder.imgCheck = (ImageView) view.findViewById(R.id.item_contract_img_check);
            holder.imgHTZT = (ImageView) view.findViewById(R.id.item_contract_htzt_img);
            holder.tvHTBM = (MarqueeTextView) view.findViewById(R.id.item_contract_tv_htbm);
            holder.tvCompanyName = (MarqueeTextView) view.findViewById(R.id.item_contract_tv_company_name);
            holder.tvContractStatus = (TextView) view.findViewById(R.id.item_contract_tv_status);
            holder.tvContractDeadline = (TextView) view.findViewById(R.id.item_contract_tv_contract_deadline);
            holder.tvContractSubject = (TextView) view.findViewById(R.id.item_contract_tv_subject);
            holder.tvAllMoney = (TextView) view.findViewById(R.id.item_contract_tv_all_money);
            holder.tvSignTime = (TextView) view.findViewById(R.id.item_contract_tv_sign_time);
            holder.tvRead = (TextView) view.findViewById(R.id.item_contract_audit_tv_read);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // This is evaluated on every bind, so recycled rows follow the same rule.
        if (mSHZT.length() > 0) {
            holder.rlCheck.setVisibility(View.VISIBLE);
        } else {
            holder.rlCheck.setVisibility(View.GONE);
        }

        final ContractListItemBean bean = mlist.get(i);

        String shzt = bean.getSHZT_DM();
        String htzt = bean.getHTZT();

        // The badge is reset to hidden first. Any code pair not matched below then ends with no
        // badge, instead of a badge left over from a recycled row.
        holder.imgHTZT.setVisibility(View.GONE);
        // Worked cases: SHZT_DM "002" with HTZT "001" shows item_contract_bh. "002" with "003"
        // skips this branch and, since "003" matches neither inner test, stays hidden. "000" with
        // "001" shows item_contract_dsh, and "001" with "001" shows item_contract_dqd. "001" with
        // "002" shows item_contract_qd, while "000" with "002" stays hidden. Both codes must be
        // non-null, because equals is called on them.
        if (shzt.equals("002") && !htzt.equals("003")) {
            holder.imgHTZT.setVisibility(View.VISIBLE);
            holder.imgHTZT.setImageResource(R.mipmap.item_contract_bh);
        } else {
            if (htzt.equals("001")) {
                if (shzt.equals("000")) {
                    holder.imgHTZT.setVisibility(View.VISIBLE);
                    holder.imgHTZT.setImageResource(R.mipmap.item_contract_dsh);
                } else if (shzt.equals("001")) {
                    holder.imgHTZT.setVisibility(View.VISIBLE);
                    holder.imgHTZT.setImageResource(R.mipmap.item_contract_dqd);
                }
            } else if (htzt.equals("002")) {
                if (shzt.equals("001")) {
                    holder.imgHTZT.setVisibility(View.VISIBLE);
                    holder.imgHTZT.setImageResource(R.mipmap.item_contract_qd);
                }
            } else {
                holder.imgHTZT.setVisibility(View.GONE);
            }
        }

        // The mark is redrawn from the bean on every bind, so it follows the item rather than the
        // recycled view.
        if (bean.isCheck()) {
            holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
        } else {
            holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
        }

        // holder is assigned in two branches, so it is not effectively final. This final copy lets
        // the click listener reach this row's views.
        final ViewHolder finalHolder = holder;
        holder.rlCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean's flag is flipped first, and the mark is then painted from the new
                // value, so the view and the bean cannot disagree.
                bean.setCheck(!bean.isCheck());
                if (bean.isCheck()) {
                    finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_on);
                } else {
                    finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_off);
                }
            }
        });

        holder.tvHTBM.setText(bean.getHTBM());
        holder.tvCompanyName.setText(bean.getCompanyName());
        // The period is shown as the start value, the character 至, then the end value, joined as
        // plain strings.
        holder.tvContractDeadline.setText(bean.getServeTimeQ() + "至" + bean.getServeTimeZ());
        holder.tvContractSubject.setText(bean.getContractSubject());
        holder.tvAllMoney.setText(bean.getAllMoney());
        holder.tvSignTime.setText(bean.getSignTime());

        return view;
    }

    /**
     * Caches one row's child views. One instance is stored in each inflated row's tag.
     */
    public final class ViewHolder {
        public RelativeLayout  rlCheck;
        public RelativeLayout  rlRead;
        public ImageView       imgCheck;
        public ImageView       imgHTZT;
        public MarqueeTextView tvHTBM;
        public MarqueeTextView tvCompanyName;
        public TextView        tvContractStatus;
        public TextView        tvContractDeadline;
        public TextView        tvContractSubject;
        public TextView        tvAllMoney;
        public TextView        tvSignTime;
        public TextView        tvRead;
    }

}
