/*
 * Draws one light-grey ring, 3dp thick, centred in the top-left square whose side is the view's
 * shorter dimension.
 */
package com.brivibex.caiyunguanjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条的底环（任务列表每行一个）
 */
public class RoundProgressBar extends View {

    private Paint mPaint;
    private float mRoundWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRoundWidth = 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = Math.min(getWidth(), getHeight()) / 2;
        // Pulling the radius in by half the stroke keeps the ring inside the view: a 100px view at
        // density 2 has a 6px stroke, centre 50 and radius 47, so the outer edge lands at 50.
        float radius = centre - mRoundWidth / 2;
        // 底环
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(centre, centre, radius, mPaint);
    }
}
