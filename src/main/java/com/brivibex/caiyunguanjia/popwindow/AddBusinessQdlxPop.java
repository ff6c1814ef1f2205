/*
 * Builds a drop-down of five options and shows it below an anchor view as soon as it is
 * constructed, so creating it is all a caller does to display it. All five options send their
 * clicks to the one listener passed in, which has to tell them apart by view id. A touch listener
 * on the inflated root closes the popup when a finger lifts above the top of pop_ll_all.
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
 * 添加商家 办理渠道类型选择
 */
 @SuppressLint("ClickableViewAccessibility")
public class AddBusinessQdlxPop extends PopupWindow {
    private LinearLayout mllNotOther;
    private TextView mtvMP;
    private TextView mtvQQ;
    private TextView mtvTEL;
    private TextView mtvEMAIL;
    private TextView mtvWX;
	private View mMenuView;
	private Activity mContext;
	public AddBusinessQdlxPop(final Activity context, View mparent, final OnClickListener itemsOnClick) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindown_qdlx, null);
		mllNotOther=(LinearLayout) mMenuView.findViewById(R.id.pop_ll_not_other);
		mtvMP=(TextView) mMenuView.findViewById(R.id.pop_tv_x_mp);
		mtvQQ=(TextView) mMenuView.findViewById(R.id.pop_tv_x_qq);
		mtvTEL=(TextView) mMenuView.findViewById(R.id.pop_tv_x_tel);
		mtvEMAIL=(TextView) mMenuView.findViewById(R.id.pop_tv_x_email);
		mtvWX=(TextView) mMenuView.findViewById(R.id.pop_tv_x_wx);
		mtvMP.setOnClickListener(itemsOnClick);
		mtvQQ.setOnClickListener(itemsOnClick);
		mtvTEL.setOnClickListener(itemsOnClick);
		mtvEMAIL.setOnClickListener(itemsOnClick);
		mtvWX.setOnClickListener(itemsOnClick);
		
		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The popup is shown inside the constructor, so the anchor must already be attached to a
		// window when the popup is created.
		this.showAsDropDown(mparent, 0, 0);
		this.setAnimationStyle(R.style.popwin_anim_style);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Example: if the top of pop_ll_all is 40 and the finger lifts at y 25, the popup
				// closes; lifting at y 60 leaves it open.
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
	
}
