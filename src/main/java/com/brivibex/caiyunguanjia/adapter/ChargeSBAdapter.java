/*
 * Renders a list of charge records, one row per ChargeBean, with a selection checkbox, two
 * coloured status dots, amounts and a collapsible detail area. Each row's checked and expanded
 * flags live on its bean, so clicks change the bean and then either redraw the icon directly or
 * call notifyDataSetChanged so getView runs again. The context must be a ChargeSBActivity because
 * it is cast both in the constructor and in getView. The row's edit icon opens an amount dialog,
 * which checks the typed value, works out the difference from the row's YSK amount and hands all
 * three values to that activity's editChargeMoney.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.ChargeSBActivity;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.dialog.CommonDialog;
import com.brivibex.caiyunguanjia.interfaces.MoneyTextWatcher;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.view.MsgToast;

import java.math.BigDecimal;
import java.util.List;

/**
 * List adapter whose rows read and write flags on the ChargeBean objects in the list it was given.
 */
public class ChargeSBAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stored by reference, so changes the caller makes to this list appear after the next
     * notifyDataSetChanged, and the check flags set here are visible to the caller.
     */
    private List<ChargeBean> mlist = null;
    /**
     * Replaced each time the edit dialog opens, and the cancel and OK handlers dismiss whatever
     * dialog is stored here when they run.
     */
    private CommonDialog mCommonDlg;
    /**
     * The same object as mContext, cast once so the dialog's OK handler can call editChargeMoney;
     * any other context type throws ClassCastException in the constructor.
     */
    private ChargeSBActivity chargeSBActivity;

    public ChargeSBAdapter(Context mContext, List<ChargeBean> mlist) {
        this.mContext = mContext;
        chargeSBActivity = (ChargeSBActivity) mContext;
        this.mlist = mlist;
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
        // The position itself serves as the id, so an id belongs to a slot in the list rather than
        // to a record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChargeSBActivity mContext = (ChargeSBActivity) this.mContext;
        final ViewHolder holder;
        // Views are looked up once per newly inflated row and kept in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.list_item_charge_sb_new, null);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.item_asb_img_check);
            holder.imgSHISHOU = (ImageView) convertView.findViewById(R.id.shishou_change_click);
            holder.tvTime = (TextView) convertView.findViewById(R.id.item_asb_tv_time);
            holder.tvSFZT = (TextView) convertView.findViewById(R.id.item_asb_tv_sf_status);
            holder.tvSHZT = (TextView) convertView.findViewById(R.id.item_asb_tv_sh_status);
            holder.tvYSSJ = (TextView) convertView.findViewById(R.id.item_asb_tv_yssj);
            holder.tvYSK = (TextView) convertView.findViewById(R.id.item_asb_tv_ysk);
            holder.tvSJSK = (TextView) convertView.findViewById(R.id.item_asb_sjsk);
            holder.tvDDBH = (TextView) convertView.findViewById(R.id.item_asb_tv_ddbh);
            holder.tvSSSS = (TextView) convertView.findViewById(R.id.item_asb_tv_ssss);
            holder.tvPOINT = (TextView) convertView.findViewById(R.id.task_img);
            holder.tvPOINT2 = (TextView) convertView.findViewById(R.id.task_sf_img);
            holder.tvYHJE = (TextView) convertView.findViewById(R.id.item_asb_tv_yhje);
            holder.tvSFQD = (TextView) convertView.findViewById(R.id.item_asb_tv_sfqd);
            holder.tvSFRY = (TextView) convertView.findViewById(R.id.item_asb_tv_sfry);
            holder.tvSFSM = (TextView) convertView.findViewById(R.id.item_asb_tv_sfsm);
            holder.tvSHRY = (TextView) convertView.findViewById(R.id.item_asb_tv_shry);
            holder.tvSHSM = (TextView) convertView.findViewById(R.id.item_asb_tv_shsm);


            holder.ClickDown = (RelativeLayout)convertView.findViewById(R.id.click_down);
            holder.ClickUp = (RelativeLayout)convertView.findViewById(R.id.up_click);


            holder.ClickDownShow = (LinearLayout)convertView.findViewById(R.id.down_show);
            holder.tvYHJEShow = (LinearLayout)convertView.findViewById(R.id.item_asb_tv_yhje_show);
            holder.tvSFSMShow = (LinearLayout)convertView.findViewById(R.id.item_asb_tv_sfsm_show);
            holder.tvSHSMShow = (LinearLayout)convertView.findViewById(R.id.item_asb_tv_shsm_show);
            holder.tvDDBHShow  = (LinearLayout) convertView.findViewById(R.id.item_asb_tv_ddbh_show);
            holder.tvSFRYShow = (LinearLayout)convertView.findViewById(R.id.item_asb_tv_sfry_show);
            holder.tvSHRYShow = (LinearLayout)convertView.findViewById(R.id.item_asb_tv_shry_show);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so each visual property below is set on every bind; a property left
        // unset would still show the previous row's value.
        final ChargeBean bean = mlist.get(position);
        if (bean.isCheck()) {
            holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
        } else {
            holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
        }
        // The listener is attached again on every bind so that it captures this row's bean and
        // holder rather than those of the row the view last showed.
        holder.imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going by the labels set below, toggling is refused while the review status is
                // 待审核 or 已同意, or the charge status is 坏账 or 已到账.
                if (bean.getShzt().equals("003") || bean.getShzt().equals("001")) {
                    MsgToast.toast(mContext, "当前审核状态无法操作", "s");
                } else {
                    if (bean.getSfzt().equals("005") || bean.getSfzt().equals("004")) {
                        MsgToast.toast(mContext, "当前收费状态无法操作", "s");
                    } else {
                        // The flag on the bean is the selection state; only this row's icon is
                        // redrawn, with no full list refresh.
                        bean.setCheck(!bean.isCheck());
                        if (bean.isCheck()) {
                            holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
                        } else {
                            holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
                        }
                    }
                }
            }
        });
        String sfnf = bean.getSfnf();
        String sfyf = bean.getSfyf();
        // The year and month strings are joined with 年 and 月份 as they are, with no formatting or
        // padding.
        String time = sfnf + "年" + sfyf + "月份";

        // If a status code matches no case, its label stays empty and the row shows blank text.
        String sfzt = "";
        String shzt = "";
        // 收费状态 000未收费 001已收费 002欠费中 003催费中 004已到账 005坏账
        GradientDrawable myGrad = (GradientDrawable) holder.tvPOINT2.getBackground().mutate();
        switch (bean.getSfzt()) {
            case "000": // 未收费
                myGrad.setColor(mContext.getResources().getColor(R.color.client_rw));
                sfzt = "未收费";
                break;
            case "001":
                myGrad.setColor(mContext.getResources().getColor(R.color.green_2));
                sfzt = "已收费";
                break;
            case "002":
                myGrad.setColor(mContext.getResources().getColor(R.color.red_2));
                sfzt = "欠费中";
                break;
            case "003":
                myGrad.setColor(mContext.getResources().getColor(R.color.zgz));
                sfzt = "催费中";
                break;
            case "004":
                myGrad.setColor(mContext.getResources().getColor(R.color.green_2));
                sfzt = "已到账";
                break;
            case "005":
                myGrad.setColor(mContext.getResources().getColor(R.color.wks));
                sfzt = "坏账";
                break;
        }

        GradientDrawable myGrad2 = (GradientDrawable) holder.tvPOINT.getBackground().mutate();
        // Besides the label and dot colour, the review status decides whether the edit icon shows:
        // only for 000 when the charge status is 000, 002 or 003, and for 002 when the charge
        // status is 001.
        switch (bean.getShzt()) {
            case "000": // 未审核
                shzt = "未审核";
                myGrad2.setColor(mContext.getResources().getColor(R.color.wks));
                if(bean.getSfzt().equals("000")
                        || bean.getSfzt().equals("003")
                        || bean.getSfzt().equals("002")){
                    holder.imgSHISHOU.setVisibility(View.VISIBLE);
                }else {
                    holder.imgSHISHOU.setVisibility(View.GONE);
                }

                break;
            case "001":
                shzt = "已同意";
                myGrad2.setColor(mContext.getResources().getColor(R.color.green_2));
                holder.imgSHISHOU.setVisibility(View.GONE);
                break;
            case "002":
                shzt = "已驳回";
                myGrad2.setColor(mContext.getResources().getColor(R.color.red_2));
                if(bean.getSfzt().equals("001")){
                    holder.imgSHISHOU.setVisibility(View.VISIBLE);
                }else {
                    holder.imgSHISHOU.setVisibility(View.GONE);
                }

                break;
            case "003":
                shzt = "待审核";
                myGrad2.setColor(mContext.getResources().getColor(R.color.client_rw));
                holder.imgSHISHOU.setVisibility(View.GONE);
                break;
        }
        holder.tvTime.setText(time);
        holder.tvSFZT.setText(sfzt);
        holder.tvSHZT.setText(shzt);
        holder.tvYSSJ.setText(bean.getYssj());
        // The amounts are the bean's strings with 元 appended; no numeric formatting is applied
        // here.
        holder.tvYSK.setText(bean.getYSK() + "元");
        holder.tvSJSK.setText(bean.getSJSK() + "元");
        holder.tvSFQD.setText(bean.getZffs_mc());
        holder.tvYHJE.setText(bean.getQTSF() + "元");
        holder.tvSSSS.setText(bean.getSfsj());
        // Each optional section is hidden when its value is empty; for ddbh, bzxx and shyj the
        // value is compared with equals directly.
        if (bean.getDdbh().equals("")) {
            holder.tvDDBHShow.setVisibility(View.GONE);
        } else {
            holder.tvDDBHShow.setVisibility(View.VISIBLE);
            holder.tvDDBH.setText(bean.getDdbh());
        }

        // Here and for shrmc, a null name is treated the same as an empty one.
        if(bean.getLrrmc() == null || bean.getLrrmc().equals("")){
            holder.tvSFRYShow.setVisibility(View.GONE);
        }else {
            holder.tvSFRYShow.setVisibility(View.VISIBLE);
            holder.tvSFRY.setText(bean.getLrrmc());
        }

        if (bean.getBzxx().equals("")) {
            holder.tvSFSMShow.setVisibility(View.GONE);
        } else {
            holder.tvSFSMShow.setVisibility(View.VISIBLE);
            holder.tvSFSM.setText(bean.getBzxx());
        }

        if(bean.getShrmc() == null || bean.getShrmc().equals("")){
            holder.tvSHRYShow.setVisibility(View.GONE);
        }else {
            holder.tvSHRYShow.setVisibility(View.VISIBLE);
            holder.tvSHRY.setText(bean.getShrmc());
        }

        if (bean.getShyj().equals("")) {
            holder.tvSHSMShow.setVisibility(View.GONE);
        } else {
            holder.tvSHSMShow.setVisibility(View.VISIBLE);
            holder.tvSHSM.setText(bean.getShyj());
        }

        // Opens the edit dialog prefilled with this row's SJSK amount, passing YSK so the dialog
        // can compute the difference.
        holder.imgSHISHOU.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                editPwdDlg(bean.getId(), bean.getSJSK(), bean.getYSK());
            }
        });


        // Expanding only sets the bean's flag; notifyDataSetChanged then rebinds, and the block at
        // the end of getView swaps which views are visible.
        holder.ClickDown.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                (mlist.get(position)).setOpen(true);
                notifyDataSetChanged();
            }
        });
        holder.ClickUp.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                (mlist.get(position)).setOpen(false);
                notifyDataSetChanged();
            }
        });

        // When the row is open, the detail area shows and the expand trigger is hidden; otherwise
        // the reverse.
        if(bean.isOpen()){
            holder.ClickDownShow.setVisibility(View.VISIBLE);
            holder.ClickDown.setVisibility(View.GONE);
        }else {
            holder.ClickDownShow.setVisibility(View.GONE);
            holder.ClickDown.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the views found for one inflated row, kept as the row's tag.
     */
    public final class ViewHolder {
        public ImageView imgCheck;
        public ImageView imgSHISHOU;
        public TextView tvPOINT;
        public TextView tvPOINT2;
        public TextView tvTime;
        public TextView tvYSSJ;
        public TextView tvDDBH;
        public TextView tvSFZT;
        public TextView tvSHZT;
        public TextView tvYSK;
        public TextView tvSJSK;
        public TextView tvSSSS;
        public TextView tvYHJE;
        public TextView tvSFQD;
        public TextView tvSFRY;
        public TextView tvSFSM;
        public TextView tvSHRY;
        public TextView tvSHSM;

        public LinearLayout ClickDownShow;
        public LinearLayout tvYHJEShow;
        public LinearLayout tvSFSMShow;
        public LinearLayout tvSFRYShow;
        public LinearLayout tvSHSMShow;
        public LinearLayout tvSHRYShow;

        public LinearLayout tvDDBHShow;

        public RelativeLayout ClickDown;
        public RelativeLayout ClickUp;

    }




    /**
     * Shows a dialog for editing one row's amount. On OK the input is parsed and the non-negative
     * difference ysmoney minus input is computed; if the length limits hold, id, input, difference
     * and ysmoney go to editChargeMoney as strings. Example: ysmoney "100" and input "80.5" send
     * "80.5", "19.5", "100.0"; input "120" gives -20, which is clamped to "0.0".
     */
    private void editPwdDlg(final String id, String money, final String ysmoney) {
        mCommonDlg = new CommonDialog(mContext, R.style.CustomDialog, R.layout.dialog_charge_details_edit_money);
        mCommonDlg.show();
        final EditText etMoney = (EditText) mCommonDlg.findViewById(R.id.dialog_et_money);
        etMoney.setText(money);
        // Puts the cursor after the prefilled text; money must not be null.
        etMoney.setSelection(money.length());
        etMoney.setFocusable(true);
        etMoney.setFocusableInTouchMode(true);
        TextView tvCancel = (TextView) mCommonDlg.findViewById(R.id.dialog_tv_cancel);
        TextView tvOk = (TextView) mCommonDlg.findViewById(R.id.dialog_tv_ok);


        etMoney.addTextChangedListener(new MoneyTextWatcher(etMoney));
        tvCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mCommonDlg.dismiss();
            }
        });
        tvOk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String mSJSK = etMoney.getText().toString().trim();
                if (mSJSK.length() > 0) {
                    double sjskk  = Double.parseDouble(mSJSK);

                    double yskk = Double.parseDouble(ysmoney);
                    // BigDecimal.valueOf works from each double's shortest decimal form, so 100
                    // minus 80.1 gives 19.9 instead of the plain double result 19.900000000000006.
                    double yhmoney = BigDecimal.valueOf(yskk).subtract(BigDecimal.valueOf(sjskk)).doubleValue();
                    if (yhmoney < 0) {
                        yhmoney = 0;
                    }
                    // Limits apply to the raw text: without a point, "1234567" passes and
                    // "12345678" fails; with a point, up to 10 characters such as "1234567.89"
                    // pass.
                    if ((mSJSK.contains(".") && mSJSK.length() > 10) || (!mSJSK.contains(".") && mSJSK.length() > 7)) {
                        etMoney.setError("实收金额超出限制长度");
                    } else {
                        chargeSBActivity.editChargeMoney(id, "" + sjskk, "" + yhmoney, "" + yskk );
                        mCommonDlg.dismiss();
                    }
                } else {
                    MsgToast.toast(mContext, "请输入正确格式实收金额", "s");
                }
            }
        });

        // Shows the same length warning while the user types; it only sets an error on the field
        // and does not block or cut the input.
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.contains(".")) {
                    if (temp.length() > 10) {
                        etMoney.setError("实收金额超出限制长度");
                    }
                } else {
                    if (temp.length() > 7) {
                        etMoney.setError("实收金额超出限制长度");
                    }
                }
            }
        });

    }
}
