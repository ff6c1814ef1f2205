package com.brivibex.caiyunguanjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按进度画一段彩色圆弧，中间显示百分比
 */
public class RoundProgressBar extends View {

    private Paint mPaint;
    private RectF mOval = new RectF();
    private float mRoundWidth;
    private int mMax = 100;
    private int mProgress = 0;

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

    /**
     * 设置进度（0 ~ 100），超出范围的取边界值
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = Math.min(getWidth(), getHeight()) / 2;
        float radius = centre - mRoundWidth / 2;
        // 底环
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(centre, centre, radius, mPaint);
        // 进度圆弧，从 12 点方向顺时针
        mOval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        mPaint.setColor(Color.parseColor("#F5A623"));
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
        // 百分比
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setTextSize(centre * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        canvas.drawText(mProgress * 100 / mMax + "%", centre, centre - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
