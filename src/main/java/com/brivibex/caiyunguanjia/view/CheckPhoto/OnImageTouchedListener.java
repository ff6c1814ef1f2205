package com.brivibex.caiyunguanjia.view.CheckPhoto;

/**
 * Single no-argument callback; implementers receive no view or touch position.
 */
public interface OnImageTouchedListener {
	/**
	 * @MethodName : onImageTouched
	 * @Description : 点击ImageView的回调
	 * @return : void
	 */
	void onImageTouched();
}
