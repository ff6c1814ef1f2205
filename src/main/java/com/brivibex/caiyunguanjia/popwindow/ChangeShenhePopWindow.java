/*
 * Builds a drop-down of five options and shows it below an anchor view as soon as it is
 * constructed. Every option sends its click to the one listener the caller supplies, which tells
 * them apart by view id. A touch listener on the inflated root closes the popup when a finger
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;

/**
 * 自定义弹窗
 */
 @SuppressLint("ClickableViewAccessibility")
public class ChangeShenhePopWindow extends PopupWindow {
    private TextView mtvAll;
    private TextView mtvWSH;
    private LinearLayout mllDSH;
    private TextView mtvDSH;
    private TextView mtvTY;
    private TextView mtvBh;
    private View mMenuView;
	private Activity mContext;
	public ChangeShenhePopWindow(final Activity context, View mparent, final OnClickListener itemsOnClick) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_shenhe_search, null);
		mtvAll=(TextView) mMenuView.findViewById(R.id.pop_tv_all);
		mtvWSH=(TextView) mMenuView.findViewById(R.id.pop_tv_wsh);
		mllDSH=(LinearLayout) mMenuView.findViewById(R.id.pop_ll_dsh);
		mtvDSH=(TextView)mMenuView.findViewById(R.id.pop_tv_dsh);
		mtvTY=(TextView) mMenuView.findViewById(R.id.pop_tv_ty);
		mtvBh=(TextView) mMenuView.findViewById(R.id.pop_tv_dis_bh);
		mtvAll.setOnClickListener(itemsOnClick);
		mtvWSH.setOnClickListener(itemsOnClick);
		mtvDSH.setOnClickListener(itemsOnClick);
		mtvTY.setOnClickListener(itemsOnClick);
		mtvBh.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The popup is shown in the constructor, so the anchor view must already be in a window.
		this.showAsDropDown(mparent, 0, 0);
		this.setAnimationStyle(R.style.popwin_anim_style);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Example: with pop_ll_all starting at 40, a lift at y 10 closes the popup and a
				// lift at y 90 does not.
				int height = mMenuView.findViewById(R.id.pop_ll_all).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches the root is consumed, whether or not the popup closes.
				return true;
			}
		});

	}
	
}
