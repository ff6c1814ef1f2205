// Stand-in for Hyphenate easeui (com.hyphenate.easeui). Written for this project; not the maker's code.
package com.hyphenate.easeui;

import android.app.Activity;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * easeui 的入口：持有通知器、用户资料提供者和当前处于前台的 easeui 页面。
 */
public class EaseUI {

    private static EaseUI instance;

    private final EaseNotifier notifier = new EaseNotifier();
    private EaseUserProfileProvider userProvider;
    private final List<Activity> activityList = new ArrayList<Activity>();

    private EaseUI() {
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /**
     * 页面 onResume 时加入
     */
    public synchronized void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    /**
     * 页面 onPause 时移除
     */
    public synchronized void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 是否有 easeui 页面在前台
     */
    public synchronized boolean hasForegroundActivies() {
        return activityList.size() != 0;
    }

    /**
     * 根据用户名获取用户资料
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
