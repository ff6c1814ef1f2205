/*
 * Builds a drop-down of seven options and shows it below an anchor view as soon as it is
 * constructed; each option sends its click to the caller's single listener. The class exposes
 * nothing else after construction, so the caller works through that listener and PopupWindow
 * methods such as dismiss. A touch listener on the inflated root closes the popup when a finger
 * lifts above the top of pop_ll_all.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;

@SuppressLint("ClickableViewAccessibility")
public class ChangeTaizhangPopWindow extends PopupWindow {
	
	
	private TextView mtvAll;
	private TextView mtvWSF;
	private TextView mtvYSF;
	/**
	 * Holds the pop_tv_cfz TextView and gets the same click listener as the other six options.
	 */
	private TextView mllCFZ;
	private TextView mtvQFZ;
	private TextView mtvYDZ;
	private TextView mtvHZ;
	private View mMenuView;
	private Activity mContext;
	public ChangeTaizhangPopWindow(final Activity context, View mparent, final OnClickListener itemsOnClick) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_change_taizhang_search, null);
		mtvAll=(TextView) mMenuView.findViewById(R.id.pop_tv_all);
		mtvWSF=(TextView) mMenuView.findViewById(R.id.pop_tv_wsf);
		mtvYSF=(TextView) mMenuView.findViewById(R.id.pop_tv_ysf);
		mllCFZ=(TextView) mMenuView.findViewById(R.id.pop_tv_cfz);
		mtvQFZ=(TextView)mMenuView.findViewById(R.id.pop_tv_qfz);
		mtvYDZ=(TextView) mMenuView.findViewById(R.id.pop_tv_ydz);
		mtvHZ=(TextView) mMenuView.findViewById(R.id.pop_tv_hz);
		mtvAll.setOnClickListener(itemsOnClick);
		mtvWSF.setOnClickListener(itemsOnClick);
		mtvQFZ.setOnClickListener(itemsOnClick);
		mllCFZ.setOnClickListener(itemsOnClick);
		mtvYDZ.setOnClickListener(itemsOnClick);
		mtvHZ.setOnClickListener(itemsOnClick);
		mtvYSF.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The popup is shown in the constructor, so the anchor must already be attached to a
		// window.
		this.showAsDropDown(mparent, 0, 0);
		this.setAnimationStyle(R.style.popwin_anim_style);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Example: with the top of pop_ll_all at 40, a lift at y 15 closes the popup and a
				// lift at y 120 does not.
				int height = mMenuView.findViewById(R.id.pop_ll_all).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches the root is consumed, whether or not it closes the
				// popup.
				return true;
			}
		});

	}
	
}
