/*
 * Wraps an activity's content so that a rightward drag starting within 24dp of the left edge moves
 * the content with the finger. On release the content either finishes the activity or springs
 * back. The intercept step records where each gesture went down and takes over moves once they
 * count as a slide. The touch handler then applies the translation and decides on release.
 * Dragging has no effect until bindActivity has supplied the content view.
 */
package com.brivibex.caiyunguanjia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回容器：从屏幕左边缘向右滑动，整个页面跟随手指右移，松手时超过三分之一宽度就关闭页面，否则弹回
 */
public class SlidingLayout extends FrameLayout {

    /**
     * 左边缘触发区域宽度（dp）
     */
    private static final int EDGE_SIZE_DP = 24;
    private static final int ANIM_DURATION = 200;

    private Activity mActivity;
    private View mContentView;
    private int mTouchSlop;
    private int mEdgeSize;
    private float mDownX;
    private float mDownY;
    private boolean mIsSliding;

    public SlidingLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Adding 0.5 rounds to whole pixels: 24dp at density 3 is 72px.
        mEdgeSize = (int) (EDGE_SIZE_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把 DecorView 的内容移到本布局中，再把本布局放回 DecorView
     */
    public void bindActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View child = decorView.getChildAt(0);
        // The content must leave the DecorView before addView, since a view can have only one
        // parent.
        decorView.removeView(child);
        addView(child);
        mContentView = child;
        decorView.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mIsSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSlideStart(ev)) {
                    mIsSliding = true;
                    // Intercepting sends CANCEL to the child and routes later moves of this
                    // gesture to onTouchEvent.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // mDownX was already set by onInterceptTouchEvent, which handles each DOWN before this
            // method.
            case MotionEvent.ACTION_DOWN:
                // 子 View 没有消费按下事件时走到这里，只有在左边缘按下才继续接收后续事件
                return mDownX < mEdgeSize;
            case MotionEvent.ACTION_MOVE:
                if (!mIsSliding && isSlideStart(ev)) {
                    mIsSliding = true;
                }
                if (mIsSliding && mContentView != null) {
                    // Translation is clamped at 0, so dragging back past the start point leaves
                    // the content at its origin instead of moving it left.
                    mContentView.setTranslationX(Math.max(0, ev.getRawX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsSliding && mContentView != null) {
                    mIsSliding = false;
                    // Example: on a 1080px-wide layout, a release beyond 360px finishes the
                    // activity.
                    if (mContentView.getTranslationX() > getWidth() / 3f) {
                        slideToFinish();
                    } else {
                        // Clearing the listener stops any listener left on this view's animator
                        // from firing after the spring-back.
                        mContentView.animate().translationX(0).setDuration(ANIM_DURATION).setListener(null).start();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 从左边缘按下，且横向右滑距离超过 touchSlop、大于纵向距离
     */
    private boolean isSlideStart(MotionEvent ev) {
        float dx = ev.getRawX() - mDownX;
        float dy = ev.getRawY() - mDownY;
        return mDownX < mEdgeSize && dx > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void slideToFinish() {
        mContentView.animate().translationX(getWidth()).setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mActivity.finish();
                        // Zero animations stop a window transition from playing after the content
                        // has already slid off.
                        mActivity.overridePendingTransition(0, 0);
                    }
                }).start();
    }
}
