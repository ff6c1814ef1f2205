/*
 * Binds a list of ChargeBean records to ListView rows for the audit ledger screen, reusing
 * inflated rows through a ViewHolder kept in each row's tag. getView maps the audit status code to
 * a label, a dot colour and whether the withdraw button shows, hides optional detail lines whose
 * value is null or empty, and sends button clicks back to the hosting activity. Selection and
 * expanded state are stored on the beans rather than on the views, so they follow the record when
 * a row view is recycled for another position. Expand and collapse flip the bean flag and then
 * call notifyDataSetChanged so every visible row is rebound.
 */
package com.brivibex.caiyunguanjia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.activity.AuditStandingBookActivity;
import com.brivibex.caiyunguanjia.bean.ChargeBean;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import java.util.List;

public class AuditStandingBookAdapter extends BaseAdapter {

	/**
	 * Must be an AuditStandingBookActivity, because getView casts it on every call and a different
	 * context throws ClassCastException there.
	 */
	private Context mContext;
	/**
	 * Held by reference from the constructor, so changes the caller makes to this list appear here
	 * after notifyDataSetChanged; getCount throws NullPointerException if null was passed.
	 */
	private List<ChargeBean> mlist = null;

	public AuditStandingBookAdapter(Context context, List<ChargeBean> list) {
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
		// The id is just the position, so ids shift whenever items are inserted or removed before
		// a row.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Declared final so the anonymous click listeners below can call back into the activity.
		final AuditStandingBookActivity activity = (AuditStandingBookActivity) mContext;
		// Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
		// saved in its tag, so every field below must be re-set on each bind or it keeps the
		// previous record's content.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_audit_standing_book, null);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.item_asb_img_check);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_asb_tv_time);
			holder.tvSFZT = (TextView) convertView.findViewById(R.id.item_asb_tv_sf_status);
			holder.tvSHZT = (TextView) convertView.findViewById(R.id.item_asb_tv_sh_status);
			holder.tvSHButton = (RelativeLayout) convertView.findViewById(R.id.item_asb_tv_sh);
			holder.tvCXButton = (RelativeLayout) convertView.findViewById(R.id.item_asb_tv_cx);
			holder.tvYSSJ = (TextView) convertView.findViewById(R.id.item_asb_tv_yssj);
			holder.tvYSK = (TextView) convertView.findViewById(R.id.item_asb_tv_ysk);
			holder.tvSJSK = (TextView) convertView.findViewById(R.id.item_asb_sjsk);
			holder.tvDDBH = (TextView) convertView.findViewById(R.id.item_asb_tv_ddbh);
			holder.tvSSSS = (TextView) convertView.findViewById(R.id.item_asb_tv_ssss);
			holder.tvPOINT = (TextView) convertView.findViewById(R.id.task_img);
			holder.tvYHJE = (TextView) convertView.findViewById(R.id.item_asb_tv_yhje);
			holder.tvSFQD = (TextView) convertView.findViewById(R.id.item_asb_tv_sfqd);
			holder.tvSFRY = (TextView) convertView.findViewById(R.id.item_asb_tv_sfry);
			holder.tvSFSM = (TextView) convertView.findViewById(R.id.item_asb_tv_sfsm);
			holder.tvSHRY = (TextView) convertView.findViewById(R.id.item_asb_tv_shry);
			holder.tvSHSM = (TextView) convertView.findViewById(R.id.item_asb_tv_shsm);

			holder.ClickDown = (RelativeLayout) convertView.findViewById(R.id.click_down);
			holder.ClickUp = (RelativeLayout) convertView.findViewById(R.id.up_click);
			holder.ClickDownShow = (LinearLayout) convertView.findViewById(R.id.down_show);

			holder.tvYHJEShow = (LinearLayout) convertView.findViewById(R.id.item_asb_tv_yhje_show);
			holder.tvSFSMShow = (LinearLayout) convertView.findViewById(R.id.item_asb_tv_sfsm_show);
			holder.tvSHSMShow = (LinearLayout) convertView.findViewById(R.id.item_asb_tv_shsm_show);
			holder.tvSFRYShow = (LinearLayout) convertView.findViewById(R.id.item_asb_tv_sfry_show);
			holder.tvSHRYShow = (LinearLayout) convertView.findViewById(R.id.item_asb_tv_shry_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ChargeBean bean = mlist.get(position);

		// The check icon is set from the bean each time because a reused row view may have shown a
		// different record.
		if(bean.isCheck()){
			holder.imgCheck.setBackgroundResource(R.mipmap.check_on);
		}else{
			holder.imgCheck.setBackgroundResource(R.mipmap.check_off);
		}
		// holder is assigned in two branches and so cannot be captured by the anonymous listener;
		// this final copy can.
		final ViewHolder finalHolder = holder;
		// Toggles the bean's flag and repaints only this icon, without rebinding the list.
		holder.imgCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bean.setCheck(!bean.isCheck());
				if(bean.isCheck()){
					finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_on);
				}else{
					finalHolder.imgCheck.setBackgroundResource(R.mipmap.check_off);
				}
			}
		});

		// Withdraw passes the record id while audit passes the list position, so the activity
		// looks up the audit target in its own list by index.
		holder.tvCXButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				activity.backOutAudit(bean.getId());
			}
		});

		holder.tvSHButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				activity.feedDlg(position);
			}
		});
		// Joins the year and month fields with the year and month suffixes, giving a label of the
		// form year年month月份.
		String time = bean.getSfnf() + "年" + bean.getSfyf() + "月份";
		String shzt = "";
		// Both buttons are hidden first so a recycled row does not keep buttons from its previous
		// record; only the agreed and rejected branches show withdraw again.
		holder.tvSHButton.setVisibility(View.GONE);
		holder.tvCXButton.setVisibility(View.GONE);
		// The status dot is recoloured through its GradientDrawable background, which requires the
		// layout to give task_img a shape drawable or this cast fails.
		GradientDrawable mm = (GradientDrawable) holder.tvPOINT.getBackground();
		// Codes 000 not audited, 001 agreed, 002 rejected and 003 pending; any other code leaves
		// the label empty and the dot with whatever colour it last had, and a null code throws
		// NullPointerException.
		switch (bean.getShzt()) {
			case "000":
				shzt = "未审核";
				mm.setColor(mContext.getResources().getColor(R.color.wks));
				break;
			case "001":
				shzt = "已同意";
				mm.setColor(mContext.getResources().getColor(R.color.green_2));
				holder.tvCXButton.setVisibility(View.VISIBLE);
				break;
			case "002":
				shzt = "已驳回";
				mm.setColor(mContext.getResources().getColor(R.color.red_2));
				holder.tvCXButton.setVisibility(View.VISIBLE);
				break;
			case "003":
				shzt = "待审核";
				mm.setColor(mContext.getResources().getColor(R.color.client_rw));
				break;
		}
		holder.tvTime.setText(time);
		holder.tvSHZT.setText(shzt);
		holder.tvYSSJ.setText(bean.getYssj());
		holder.tvYSK.setText(bean.getYSK() + "元");
		holder.tvSJSK.setText(bean.getSJSK() + "元");
		holder.tvSFQD.setText(bean.getZffs_mc());
		// Exact text match: "0.00" hides the discount line, while "0" or "0.0" would still show it
		// with that amount, and a null value throws.
		if (bean.getQTSF().equals("0.00")) {
			holder.tvYHJEShow.setVisibility(View.GONE);
		} else {
			holder.tvYHJEShow.setVisibility(View.VISIBLE);
			holder.tvYHJE.setText(bean.getQTSF() + "元");
		}
		holder.tvSSSS.setText(bean.getSfsj());
		holder.tvDDBH.setText(bean.getDdbh());

		// Each optional line is shown only when its text is non-null and non-empty, and visibility
		// is set in both branches because rows are recycled.
		if (bean.getLrrmc() == null || bean.getLrrmc().equals("")) {
			holder.tvSFRYShow.setVisibility(View.GONE);
		} else {
			holder.tvSFRYShow.setVisibility(View.VISIBLE);
			holder.tvSFRY.setText(bean.getLrrmc());
		}

		if (bean.getBzxx() == null || bean.getBzxx().equals("")) {
			holder.tvSFSMShow.setVisibility(View.GONE);
		} else {
			holder.tvSFSMShow.setVisibility(View.VISIBLE);
			holder.tvSFSM.setText(bean.getBzxx());
		}
		if (bean.getShrmc() == null || bean.getShrmc().equals("")) {
			holder.tvSHRYShow.setVisibility(View.GONE);
		} else {
			holder.tvSHRYShow.setVisibility(View.VISIBLE);
			holder.tvSHRY.setText(bean.getShrmc());
		}
		if (bean.getShyj() == null || bean.getShyj().equals("")) {
			holder.tvSHSMShow.setVisibility(View.GONE);
		} else {
			holder.tvSHSMShow.setVisibility(View.VISIBLE);
			holder.tvSHSM.setText(bean.getShyj());
		}
		// Expanding sets the flag on the bean at this position and rebinds the list, which applies
		// the visibility switch further down rather than changing views here.
		holder.ClickDown.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mlist.get(position).setOpen(true);
				notifyDataSetChanged();
			}
		});
		holder.ClickUp.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				mlist.get(position).setOpen(false);
				notifyDataSetChanged();
			}
		});
		// An open record shows the detail block and hides the expand trigger; a closed one does
		// the reverse.
		if (bean.isOpen()) {
			holder.ClickDownShow.setVisibility(View.VISIBLE);
			holder.ClickDown.setVisibility(View.GONE);
		} else {
			holder.ClickDownShow.setVisibility(View.GONE);
			holder.ClickDown.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	public final class ViewHolder {
		public ImageView imgCheck;				//多选按钮
		public TextView tvTime;					//收费年月份
		public TextView tvSFZT;					//缴费状态
		public TextView tvSHZT;					//审核状态
		public RelativeLayout tvSHButton;		//审核
		public RelativeLayout tvCXButton;		//撤销
		public TextView tvYSSJ;					//应收时间
		public TextView tvYSK;					//应收款
		public TextView tvSJSK;					//实收款
		public TextView tvDDBH;					//订单编号
		public TextView tvSSSS;					//收费时间
		public TextView tvPOINT;				//工单状态点底色
		public TextView tvYHJE;
		public LinearLayout tvYHJEShow;
		public TextView tvSFQD;					//收费渠道
		public TextView tvSFRY;					//收费人员
		public LinearLayout tvSFRYShow;
		public TextView tvSFSM;					//收费说明
		public LinearLayout tvSFSMShow;
		public TextView tvSHRY;					//审核人员
		public LinearLayout tvSHRYShow;
		public TextView tvSHSM;					//审核说明
		public LinearLayout tvSHSMShow;
		public RelativeLayout ClickDown;
		public RelativeLayout ClickUp;
		public LinearLayout ClickDownShow;
	}
}
