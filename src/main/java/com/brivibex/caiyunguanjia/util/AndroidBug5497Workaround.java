package com.brivibex.caiyunguanjia.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brivibex.caiyunguanjia.activity.WebViewActivity;

/**
 * 全屏/透明状态栏下 adjustResize 不生效（Android bug 5497）的处理：
 * 监听内容区可见高度的变化，键盘弹出时让 WebViewActivity 把网页上移（webAboutMeUp），
 * 键盘收起时按可见高度重设网页高度（setWebHeight）
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private Activity mActivity;
    private View mChildOfContent;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        mActivity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (mActivity instanceof WebViewActivity) {
                WebViewActivity webActivity = (WebViewActivity) mActivity;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // 键盘弹出
                    webActivity.webAboutMeUp(heightDifference);
                } else {
                    // 键盘收起
                    webActivity.setWebHeight(usableHeightNow);
                }
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
