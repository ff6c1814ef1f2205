/*
 * Shows a dialog with the given theme style, filled with the layout resource passed at
 * construction.
 */
package com.brivibex.caiyunguanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CommonDialog extends Dialog {

    private int mLayoutResID;

    public CommonDialog(Context context, int style, int layoutResID) {
        super(context, style);
        mLayoutResID = layoutResID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is applied only when the dialog is first created, not in the constructor.
        setContentView(mLayoutResID);
    }
}
