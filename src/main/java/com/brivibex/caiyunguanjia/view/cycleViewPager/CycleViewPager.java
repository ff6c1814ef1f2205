/*
 * Fragment that builds, in code, a ViewPager with a row of dots over it and shows a
 * caller-supplied list of ImageViews as pages. Data may arrive before or after onCreateView, and
 * either path ends in showData, which rebuilds the dots, click listeners, adapter and start page.
 * In cycle mode the list carries a copy at each end. onPageSelected maps a copy to its real page,
 * and the idle scroll state then jumps there without animation. Auto-play reposts a runnable on a
 * handler each interval until it is turned off or the fragment is destroyed.
 */
package com.brivibex.caiyunguanjia.view.cycleViewPager;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：ViewPager 加底部圆点指示器。
 * 循环模式下传入的页面首尾各多一张（最后一张的副本在最前，第一张的副本在最后），
 * 滑到副本页时无动画地跳回对应的真实页，形成无限循环；轮播时用 CycleViewPagerHandler 定时翻页。
 */
public class CycleViewPager extends Fragment {

    private FrameLayout mRootView;
    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private ImageView[] mIndicators;

    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private List<ADInfo> mInfos = new ArrayList<ADInfo>();
    private ImageCycleViewListener mImageCycleViewListener;
    /**
     * setData 在页面创建前调用时，数据先存着，创建后再显示
     */
    private boolean mHasData = false;

    /**
     * 是否循环（须在 setData 前设置）
     */
    private boolean isCycle = false;
    /**
     * 是否自动轮播
     */
    private boolean isWheel = false;
    /**
     * 轮播间隔（毫秒）
     */
    private int time = 5000;
    /**
     * 当前页（ViewPager 中的位置）
     */
    private int mCurrentPosition = 0;
    /**
     * 手指正在拖动时不自动翻页
     */
    private boolean isScrolling = false;
    /**
     * 最近一次手指松开的时间，刚松开不久不自动翻页
     */
    private long releaseTime = 0;
    private boolean isIndicatorCenter = false;

    /**
     * Created by the first setWheel call and reused afterwards; it stays null if auto-play is
     * never set.
     */
    private CycleViewPagerHandler handler;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting is what stops the loop once auto-play is off or the
            // hosting activity is finishing.
            if (!isWheel || (getActivity() != null && getActivity().isFinishing())) {
                return;
            }
            long now = System.currentTimeMillis();
            // 页面还没创建、拖动中或刚松手时跳过这一轮
            if (mViewPager != null && !isScrolling && now - releaseTime > time - 500
                    && mImageViews.size() > 1) {
                // The check above skips a turn during a drag or within time minus 500 ms of a
                // release: with 5000 ms, a page released 4 s ago is not turned.
                int next = mCurrentPosition + 1;
                // Past the last page a non-cycling pager wraps to 0; in cycle mode next can reach
                // the trailing copy, which is then mapped back to page 1.
                if (!isCycle && next >= mImageViews.size()) {
                    next = 0;
                }
                mViewPager.setCurrentItem(next, true);
            }
            // Reposting even on a skipped turn keeps the timer alive, and time is read on each
            // post, so setTime takes effect from the next turn.
            handler.postDelayed(runnable, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new FrameLayout(getActivity());
        mViewPager = new ViewPager(getActivity());
        mViewPager.setId(View.generateViewId());
        mRootView.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(getActivity());
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp2px(8);
        mIndicatorLayout.setPadding(padding, padding, padding, padding);
        mRootView.addView(mIndicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getIndicatorGravity()));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example with real pages A, B, C: the list is C', A, B, C, A' (max 4); selecting
                // 0 records 3 (real C), and selecting 4 records 1 (real A).
                int max = mImageViews.size() - 1;
                mCurrentPosition = position;
                if (isCycle) {
                    // 副本页对应的真实页，滚动停止后再跳过去
                    if (position == 0) {
                        mCurrentPosition = max - 1;
                    } else if (position == max) {
                        mCurrentPosition = 1;
                    }
                }
                // Dots count only real pages, so cycle positions shift down by one: position 3
                // lights dot 2.
                setIndicator(isCycle ? mCurrentPosition - 1 : mCurrentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                    return;
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    releaseTime = System.currentTimeMillis();
                    isScrolling = false;
                    // The jump waits for the idle state, so the animated slide onto the copy
                    // finishes first; the unanimated swap then shows the matching real page in its
                    // place.
                    if (isCycle && mViewPager.getCurrentItem() != mCurrentPosition) {
                        mViewPager.setCurrentItem(mCurrentPosition, false);
                    }
                }
            }
        });

        // Covers setData having run before the view existed.
        if (mHasData) {
            showData();
        }
        return mRootView;
    }

    /**
     * 设置是否循环，须在 setData 之前调用
     */
    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }

    /**
     * 设置页面数据
     *
     * @param views    轮播的 ImageView（循环模式下首尾各多一张副本）
     * @param list     每张图的信息
     * @param listener 点击图片的回调，可为 null
     */
    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        // The views are copied into a new list, so later changes to the caller's list do not reach
        // the pager; the info list is kept as passed.
        mImageViews = new ArrayList<ImageView>(views);
        mInfos = list;
        mImageCycleViewListener = listener;
        mHasData = true;
        // Before onCreateView the pager is null, and display waits for onCreateView's mHasData
        // check.
        if (mViewPager != null) {
            showData();
        }
    }

    private void showData() {
        int ivSize = mImageViews.size();
        // 指示点个数为真实图片数
        int indicatorSize = isCycle ? ivSize - 2 : ivSize;
        // Example: cycle mode with only 2 views gives 0 real pages, so the dot count falls back to
        // 2.
        if (indicatorSize < 1) {
            indicatorSize = ivSize;
        }
        mIndicatorLayout.removeAllViews();
        mIndicators = new ImageView[indicatorSize];
        int dotSize = dp2px(6);
        for (int i = 0; i < indicatorSize; i++) {
            ImageView dot = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotSize / 2;
            lp.rightMargin = dotSize / 2;
            mIndicatorLayout.addView(dot, lp);
            mIndicators[i] = dot;
        }
        // 只有一张图时不显示指示器
        mIndicatorLayout.setVisibility(indicatorSize > 1 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < ivSize; i++) {
            final int index = i;
            // With no listener, each page's click listener is cleared; otherwise a tap maps
            // through toRealPosition and is dropped if no ADInfo matches.
            mImageViews.get(i).setOnClickListener(mImageCycleViewListener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = isCycle ? toRealPosition(index) : index;
                    if (position >= 0 && position < mInfos.size()) {
                        mImageCycleViewListener.onImageClick(mInfos.get(position), position, v);
                    }
                }
            });
        }

        mViewPager.setAdapter(new ViewPagerAdapter());
        // 循环模式从第一张真实图片（位置 1）开始
        mCurrentPosition = isCycle && ivSize > 2 ? 1 : 0;
        // Cycle mode with more than two views starts at 1, the first real page; otherwise it
        // starts at 0, and the dot index equals the position.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        setIndicator(isCycle && ivSize > 2 ? mCurrentPosition - 1 : mCurrentPosition);
    }

    /**
     * 循环模式下 ViewPager 位置对应的真实图片序号
     */
    private int toRealPosition(int position) {
        int max = mImageViews.size() - 1;
        // With views C', A, B, C, A' (max 4): position 0 returns 2 (C), 4 returns 0 (A), and 2
        // returns 1 (B).
        if (position == 0) {
            return max - 2;
        } else if (position == max) {
            return 0;
        }
        return position - 1;
    }

    /**
     * 设置是否自动轮播
     */
    public void setWheel(boolean wheel) {
        this.isWheel = wheel;
        if (handler == null) {
            handler = new CycleViewPagerHandler(getActivity());
        }
        // Removing first keeps repeated calls from stacking several runnables on the handler.
        handler.removeCallbacks(runnable);
        if (wheel) {
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * 设置轮播间隔（毫秒）
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 指示器居中显示（默认在右下角）
     */
    public void setIndicatorCenter() {
        isIndicatorCenter = true;
        // Before onCreateView only the flag is stored; getIndicatorGravity reads it when the dot
        // row is created.
        if (mIndicatorLayout != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIndicatorLayout.getLayoutParams();
            lp.gravity = getIndicatorGravity();
            mIndicatorLayout.setLayoutParams(lp);
        }
    }

    private int getIndicatorGravity() {
        return Gravity.BOTTOM | (isIndicatorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
    }

    private void setIndicator(int selectedPosition) {
        if (mIndicators == null) {
            return;
        }
        // New oval drawables are set on each call: white for the selected dot and half-transparent
        // white for the rest, so an index out of range leaves every dot dimmed.
        for (int i = 0; i < mIndicators.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selectedPosition ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            mIndicators[i].setImageDrawable(dot);
        }
    }

    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the pending runnable stops auto-play from posting after the fragment is
            // gone.
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 点击轮播图的回调
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = mImageViews.get(position);
            // Each page is one fixed ImageView, so it must be removed in destroyItem before it can
            // be added again.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
