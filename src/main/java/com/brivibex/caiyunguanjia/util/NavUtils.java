package com.brivibex.caiyunguanjia.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 底部虚拟导航栏
 */
public class NavUtils {

    /**
     * 导航栏高度（px），取不到时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
