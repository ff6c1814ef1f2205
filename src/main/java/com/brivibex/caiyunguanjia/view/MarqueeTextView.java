/*
 * Single-line TextView whose overflowing text scrolls endlessly as a marquee. Every constructor
 * applies the same setup, and isFocused always answers true, so the scroll runs without real
 * focus.
 */
package com.brivibex.caiyunguanjia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯 TextView：单行显示，过长的文字自动循环滚动
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 为无限循环
        setMarqueeRepeatLimit(-1);
    }

    /**
     * 跑马灯只在获得焦点时滚动，这里始终视为有焦点，页面上多个也能同时滚动
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
