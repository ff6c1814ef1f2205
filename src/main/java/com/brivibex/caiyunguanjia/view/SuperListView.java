/*
 * ListView that reports the full height of all its rows when measured, so a ScrollView around it
 * scrolls instead.
 */
package com.brivibex.caiyunguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在 ScrollView 中使用的 ListView：高度按全部子项展开，不再自己滚动
 */
public class SuperListView extends ListView {

    public SuperListView(Context context) {
        super(context);
    }

    public SuperListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加上足够大的尺寸，ListView 会测量出全部子项的总高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The parent's width spec passes through unchanged; only the height is widened.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
