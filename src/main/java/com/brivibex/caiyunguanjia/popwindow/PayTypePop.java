/*
 * Builds a drop-down of ten options split between the pop_ll_not_other and pop_ll_other groups,
 * and shows it below an anchor view as soon as it is constructed. Every option sends its click to
 * the caller's single listener. After construction the caller picks which group is visible with
 * hideOrShow, which changes the popup already on screen. A touch listener on the root closes the
 * popup when a finger lifts above the top of pop_ll_all.
 */
package com.brivibex.caiyunguanjia.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;

/**
 * 自定义弹窗
 */
 @SuppressLint("ClickableViewAccessibility")
public class PayTypePop extends PopupWindow {
    /**
     * hideOrShow leaves one of these two groups VISIBLE and the other GONE.
     */
    private LinearLayout mllNotOther;
	private LinearLayout mllOther;
    private TextView mtvXYear;
    private TextView mtvXMonth;
    private TextView mtvXQuarter;
    private TextView mtvHYear;
    private TextView mtvHMonth;
    private TextView mtvHQuarter;
    private TextView mtvXBYear;//新办年缴
    private TextView mtvXOther;//新办其他
	private TextView mtvHBYear;//换证年缴
	private TextView mtvHOther;//换证其他
	private View mMenuView;
	private Activity mContext;
	public PayTypePop(final Activity context, View mparent, final OnClickListener itemsOnClick) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindown_pay_type, null);
		mllNotOther=(LinearLayout) mMenuView.findViewById(R.id.pop_ll_not_other);
		mllOther=(LinearLayout) mMenuView.findViewById(R.id.pop_ll_other);
		mtvXYear=(TextView) mMenuView.findViewById(R.id.pop_tv_x_year);
		mtvXMonth=(TextView) mMenuView.findViewById(R.id.pop_tv_x_month);
		mtvXQuarter=(TextView) mMenuView.findViewById(R.id.pop_tv_x_quarter);
		mtvHYear=(TextView)mMenuView.findViewById(R.id.pop_tv_h_year);
		mtvHMonth=(TextView) mMenuView.findViewById(R.id.pop_tv_h_month);
		mtvHQuarter=(TextView) mMenuView.findViewById(R.id.pop_tv_h_quarter);
		mtvXBYear=(TextView)mMenuView.findViewById(R.id.pop_tv_x_byear);
        mtvXOther=(TextView)mMenuView.findViewById(R.id.pop_tv_x_other);
        mtvHBYear=(TextView)mMenuView.findViewById(R.id.pop_tv_h_byear);
        mtvHOther=(TextView)mMenuView.findViewById(R.id.pop_tv_h_other);
		mtvXYear.setOnClickListener(itemsOnClick);
		mtvXMonth.setOnClickListener(itemsOnClick);
		mtvXQuarter.setOnClickListener(itemsOnClick);
		mtvHYear.setOnClickListener(itemsOnClick);
		mtvHMonth.setOnClickListener(itemsOnClick);
		mtvHQuarter.setOnClickListener(itemsOnClick);
		mtvXBYear.setOnClickListener(itemsOnClick);
        mtvXOther.setOnClickListener(itemsOnClick);
        mtvHBYear.setOnClickListener(itemsOnClick);
        mtvHOther.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The popup is shown in the constructor, so the anchor must already be attached to a
		// window; both groups appear as the layout defines them until hideOrShow is called.
		this.showAsDropDown(mparent, 0, 0);
		this.setAnimationStyle(R.style.popwin_anim_style);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Example: with the top of pop_ll_all at 40, a lift at y 12 closes the popup,
				// while a lift at y 200 over the options does not.
				int height = mMenuView.findViewById(R.id.pop_ll_all).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * True shows pop_ll_not_other and hides pop_ll_other, and false does the reverse; GONE also
	 * takes the hidden group out of the layout. If either view is missing from the layout, the
	 * call changes nothing.
	 */
	public void hideOrShow(boolean onShow) {
    	if (mllNotOther!=null&&mllOther!=null) {
			if (onShow) {
				mllNotOther.setVisibility(View.VISIBLE);
				mllOther.setVisibility(View.GONE);
			}else {
				mllNotOther.setVisibility(View.GONE);
				mllOther.setVisibility(View.VISIBLE);
			}
		}
	}
}
