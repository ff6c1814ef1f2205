package com.brivibex.caiyunguanjia.interfaces;

import android.view.View;

/**
 * 防止重复点击：同一个监听器在 MIN_CLICK_DELAY_TIME 毫秒内只响应第一次点击
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    // 初始值保证第一次点击总会响应，与时钟从几开始无关
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
