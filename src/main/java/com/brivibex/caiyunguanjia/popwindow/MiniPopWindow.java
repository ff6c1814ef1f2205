/*
 * Inflates the popwindow_intention_up_dialog layout, hides its pop_ll_all_intention container, and
 * shows itself below an anchor view as soon as it is constructed. Clicks on the two option views
 * go to the caller's listener.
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
public class MiniPopWindow extends PopupWindow {
    private LinearLayout mllDSH;
    private TextView mtvQRYX;
    private TextView mtvQRLS;
    private View mMenuView;
	private Activity mContext;
	public MiniPopWindow(final Activity context, View mparent, final OnClickListener itemsOnClick) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_intention_up_dialog, null);
		mllDSH=(LinearLayout) mMenuView.findViewById(R.id.pop_ll_all_intention);
		mtvQRYX=(TextView) mMenuView.findViewById(R.id.intention_to_follow_up_qryx_tv);
		mtvQRLS=(TextView) mMenuView.findViewById(R.id.intention_to_follow_up_qrls_tv);
		mtvQRYX.setOnClickListener(itemsOnClick);
		mtvQRLS.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		// The container is hidden here and nothing in this class shows it again, so the visibility
		// test in the touch listener is always true and any lift that reaches the root closes the
		// popup.
		mllDSH.setVisibility(View.GONE);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The popup is shown in the constructor, so the anchor must already be attached to a
		// window.
		this.showAsDropDown(mparent, 0, 0);
		this.setAnimationStyle(R.style.popwin_anim_style);

		// Dismisses on a release above the top of pop_ll_all_intention, or on any release while it
		// is hidden. Every touch on the root is consumed.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The top is still read on each touch, but because the container is hidden the
				// second test decides the outcome on its own.
				int height = mMenuView.findViewById(R.id.pop_ll_all_intention).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || mllDSH.getVisibility() == View.GONE) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
