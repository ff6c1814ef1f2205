/*
 * Dialog whose only content is an indeterminate ProgressBar built in code; the theme goes straight
 * to Dialog.
 */
package com.brivibex.caiyunguanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * @描述 加载中的进度框（小菊花），内容只有一个转圈的 ProgressBar，点外部不消失
 */
public class ProgressBarDialog extends Dialog {

    public ProgressBarDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        // Only touches outside the dialog are ignored; the back key can still cancel it unless
        // setCancelable(false) is called.
        setCanceledOnTouchOutside(false);
    }
}
