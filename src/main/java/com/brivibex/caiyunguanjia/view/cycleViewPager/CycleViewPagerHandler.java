/*
 * A Handler bound to the looper of the thread that constructs it; it stores a Context and adds no
 * message handling.
 */
package com.brivibex.caiyunguanjia.view.cycleViewPager;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{
	Context context;
    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }
}
