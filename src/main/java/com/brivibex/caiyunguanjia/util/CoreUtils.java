package com.brivibex.caiyunguanjia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内 Activity 栈
 */
public class CoreUtils {

    private static List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * 添加 Activity 到栈
     */
    public static void addAppActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除 Activity
     */
    public static void removeAppActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束栈中所有该类的 Activity
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        List<Activity> toFinish = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                toFinish.add(activity);
            }
        }
        for (Activity activity : toFinish) {
            activityStack.remove(activity);
            activity.finish();
        }
    }
}
