/*
 * Draws 27 index letters in equal vertical slots and maps a touch's y position to one of them.
 * While a finger is down, the bar tints its background and highlights the chosen letter. It also
 * fires the listener and shows the letter in the optional dialog TextView, but only when the
 * letter changes. Lifting or cancelling clears the choice and hides that TextView.
 */
package com.brivibex.caiyunguanjia.view.CompanyAddressListview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引栏（A-Z 和 #），手指按下或滑过某个字母时回调，并在中间的 TextView 显示该字母
 */
public class SideBar extends View {

    private static final String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * 当前选中的字母位置，-1 为没有
     */
    private int choose = -1;
    private Paint paint = new Paint();
    /**
     * 中间显示当前字母的 TextView
     */
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 每个字母占的高度
        int singleHeight = height / b.length;
        // Integer division: a 540px bar gives 20px slots, and a 550px bar also gives 20px, leaving
        // 10px unused at the bottom.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < b.length; i++) {
            paint.setColor(Color.parseColor("#666666"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            if (i == choose) {
                paint.setColor(Color.parseColor("#3399FF"));
                paint.setFakeBoldText(true);
            }
            // 字母水平居中
            float xPos = width / 2 - paint.measureText(b[i]) / 2;
            // The baseline sits at the bottom of slot i, so with 20px slots letter C (i = 2) is
            // drawn at y = 60.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(b[i], xPos, yPos, paint);
            // Resetting drops the highlight colour and fake bold, so the next letter starts again
            // from the grey style.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // 按下位置所占高度的比例乘以字母总数，得到字母的位置
        final int c = (int) (y / getHeight() * b.length);

        // Example: y = 250 on a 540px bar gives 250 / 540 * 27 = 12.5, truncated to 12, which is
        // letter M.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(Color.parseColor("#22000000"));
                // An index outside 0 to 26, from a finger dragged below the bar, is ignored, and
                // staying on the current letter fires nothing.
                if (oldChoose != c && c >= 0 && c < b.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(b[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // super is never called, so this view's own onTouchEvent never runs; returning true keeps
        // the rest of the gesture coming here.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 触摸的字母改变时的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
