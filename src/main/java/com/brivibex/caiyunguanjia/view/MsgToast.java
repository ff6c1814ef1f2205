/*
 * Shows a message in a custom toast layout for a chosen time. Both toast overloads write their
 * arguments into shared static fields and call show(), which reads those fields, inflates the
 * layout, sets the text and gravity, and passes the toast to showMyToast for timing. Each call
 * overwrites the fields left by the previous one.
 */
package com.brivibex.caiyunguanjia.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivibex.caiyunguanjia.R;

import java.util.Timer;
import java.util.TimerTask;

public class MsgToast {

    private static Context mContext;
    private static TextView mTextView;
    private static String mMsg;
    private static String mTimeTag;
    private static int mLocation;
    private static int mXset = 0;
    private static int mYset = 0;

    /**
     * Sets center gravity but leaves mXset and mYset at whatever a previous six-argument call
     * stored, since this overload never resets them.
     */
    public static void toast(Context context, String msg, String timeTag) {
        mContext = context;
        mMsg = msg;
        mTimeTag = timeTag;
        //默认显示位置
        mLocation = Gravity.CENTER;
        show();
    }

    public static void toast(Context context, String msg, String timeTag, String location, int xset, int yset) {
        mContext = context;
        mMsg = msg;
        mTimeTag = timeTag;
        // Only the exact strings "buttom" and "top" change the gravity; null, empty or any other
        // value falls back to center.
        if (location != null && location.length() > 0 && location.equals("buttom"))
            mLocation = Gravity.BOTTOM;
        else if (location != null && location.length() > 0 && location.equals("top"))
            mLocation = Gravity.TOP;
        else
            mLocation = Gravity.CENTER;
        mXset = xset;
        mYset = yset;
        show();
    }

    private static void show() {
        int time = 1000;
        // A null tag or "l" gives 3000 ms; any other tag gives 1000 ms.
        if (mTimeTag == null || "l".equals(mTimeTag)) {
            time = 3000;
        }
        View toastRoot = LayoutInflater.from(mContext).inflate(R.layout.dialog_toast, null);
        mTextView = toastRoot.findViewById(R.id.toast_tv_content);
        mTextView.setText(mMsg);
        Toast toastStart = new Toast(mContext);
        toastStart.setView(toastRoot);
        toastStart.setGravity(mLocation, mXset, mYset);
        showMyToast(toastStart, time);
        // Clears the stored context and view once the Toast holds its own references to them.
        mContext = null;
        mTextView = null;
    }

    /**
     * The first timer calls show() every millisecond, starting at once; after cnt milliseconds the
     * second timer cancels the toast and both timers (for example, after 3000 ms for a null or "l"
     * tag).
     */
    private static void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 1);
        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                timer2.cancel();
            }
        }, cnt);
    }
}
