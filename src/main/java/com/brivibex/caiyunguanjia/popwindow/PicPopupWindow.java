/*
 * Covers the screen with a menu of album, photograph and cancel buttons, anchored at the bottom
 * centre of the parent's window and shown as soon as it is constructed. The album and photograph
 * buttons report to the caller's listener, while cancel only dismisses the popup and never reaches
 * the caller. A touch listener on the root closes the popup when a finger lifts above the top of
 * pop_layout.
 */
package com.brivibex.caiyunguanjia.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivibex.caiyunguanjia.R;

public class PicPopupWindow extends PopupWindow {

	
	private Button mbtnUserAlbum, mbtnPhotoGraph, mbtnCancel;
	private View mMenuView;
	private Activity mContext;
	public PicPopupWindow(final Activity context, View mparent, final OnClickListener itemsOnClick) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pic_popup, null);
		mbtnUserAlbum=(Button) mMenuView.findViewById(R.id.btn_user_album);
		mbtnPhotoGraph=(Button) mMenuView.findViewById(R.id.btn_photograph);
		mbtnCancel=(Button) mMenuView.findViewById(R.id.btn_cancel);
		mbtnUserAlbum.setOnClickListener(itemsOnClick);
		mbtnPhotoGraph.setOnClickListener(itemsOnClick);
		mbtnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		this.setContentView(mMenuView);
		this.setBackgroundDrawable(null);
		// At full-screen size, touches outside the pop_layout panel still land on the root, where
		// the touch listener can close the popup.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// The popup is shown in the constructor, so the parent view must already be attached to a
		// window.
		this.showAtLocation(mparent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Example: with pop_layout starting at 900, a lift at y 300 closes the popup and a
				// lift at y 1000 on the panel does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch that reaches the root is consumed.
				return true;
			}
		});
		
	}

}
