/*
 * Shows a list built from the caller's CommonBean items through a CommonAdapter, below an anchor
 * view and matching its width. Row taps go to the caller's item-click listener, and getAdapter
 * hands back the same adapter the list displays. A touch listener on the root closes the popup
 * when a finger lifts above the top of pop_ll_all.
 */
package com.brivibex.caiyunguanjia.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.adapter.CommonAdapter;
import com.brivibex.caiyunguanjia.bean.CommonBean;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class CommonPopwindow extends PopupWindow {
	
	
	private ListView mlvCommon;
	private View mMenuView;
	private Activity mContext;
	private CommonAdapter mAdapter;
	public CommonPopwindow(final Activity context, View mparent, final AdapterView.OnItemClickListener itemsOnClick, List<CommonBean> list) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_common_list, null);
		mlvCommon=(ListView) mMenuView.findViewById(R.id.pop_common_list);
		mAdapter=new CommonAdapter(mContext, list);
		mlvCommon.setAdapter(mAdapter);
		mlvCommon.setOnItemClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		// Takes the anchor's current width, so a 720 px anchor gives a 720 px popup; an anchor
		// that has not been laid out yet reports 0.
		this.setWidth(mparent.getWidth());
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The popup is shown in the constructor, so the anchor must already be attached to a
		// window.
		this.showAsDropDown(mparent, 0, 0);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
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
	 * The constructor always assigns mAdapter, so after construction both branches return that
	 * same instance.
	 */
	public CommonAdapter getAdapter() {
		if (mAdapter!=null) {
			return mAdapter;
		}
		return null;
	}
}
