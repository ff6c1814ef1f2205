/*
 * Builds a drop-down of seven options and shows it below an anchor view as soon as it is
 * constructed; every option sends its click to the caller's single listener. After construction
 * the caller can toggle the pop_ll_dsh group with setDSHShow and relabel the pop_tv_wsh option
 * with setDSHText, and both act on the popup already on screen. A touch listener on the inflated
 * root closes the popup when a finger lifts above the top of pop_ll_all.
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
public class ChangeSearchPopWindow extends PopupWindow {
    private LinearLayout mllDSH;
    private TextView mtvAll;
    private TextView mtvDSH;
    private TextView mtvDQD;
    private TextView mtvWSH;
    private TextView mtvAccept;
    private TextView mtvBh;
    private TextView mtvDisAccept;
    private View mMenuView;
	private Activity mContext;
	public ChangeSearchPopWindow(final Activity context, View mparent, final OnClickListener itemsOnClick) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_change_search, null);
		mtvWSH=(TextView) mMenuView.findViewById(R.id.pop_tv_wsh);
		mllDSH=(LinearLayout) mMenuView.findViewById(R.id.pop_ll_dsh);
		mtvAll=(TextView) mMenuView.findViewById(R.id.pop_tv_all);
		mtvDSH=(TextView)mMenuView.findViewById(R.id.pop_tv_dsh);
		mtvDQD=(TextView) mMenuView.findViewById(R.id.pop_tv_dqd);
		mtvAccept=(TextView) mMenuView.findViewById(R.id.pop_tv_accept);
		mtvBh=(TextView) mMenuView.findViewById(R.id.pop_tv_dis_bh);
		mtvDisAccept=(TextView) mMenuView.findViewById(R.id.pop_tv_dis_accept);
		mtvAll.setOnClickListener(itemsOnClick);
		mtvDSH.setOnClickListener(itemsOnClick);
		mtvDQD.setOnClickListener(itemsOnClick);
		mtvWSH.setOnClickListener(itemsOnClick);
		mtvAccept.setOnClickListener(itemsOnClick);
		mtvBh.setOnClickListener(itemsOnClick);
		mtvDisAccept.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The popup is shown from the constructor, so the anchor must already be attached to a
		// window.
		this.showAsDropDown(mparent, 0, 0);
		this.setAnimationStyle(R.style.popwin_anim_style);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Example: with the top of pop_ll_all at 40, a lift at y 10 closes the popup and a
				// lift at y 90 does not.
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

	/**
	 * Only a true argument makes the group visible; false sets it to GONE, so it also gives up its
	 * space in the layout.
	 */
	public void setDSHShow(boolean onShow) {
    	if (mllDSH!=null && onShow) {
			mllDSH.setVisibility(View.VISIBLE);
		}else {
			mllDSH.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes into the pop_tv_wsh label and does nothing when that view was not found in the
	 * layout.
	 */
	public void setDSHText(String text) {
    	if (mtvWSH!=null) {
    		mtvWSH.setText(text);
		}
	}
}
