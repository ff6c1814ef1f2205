/*
 * Dialog that shows one line of progress text: the constructor keeps the first text, onCreate puts
 * it in the view, and updatePro replaces it later.
 */
package com.brivibex.caiyunguanjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;

/**
 * @描述 上传进度框
 */
public class UpLoadProgressBarDialog extends Dialog {

    private TextView mtvProgress;

    private String pro = "";

    public UpLoadProgressBarDialog(Context context, int them, String pro) {
        super(context,them);
        this.pro = pro;
    }
    
    public void updatePro(String pro){
        // mtvProgress is only looked up in onCreate, so updatePro must be called after the dialog
        // has been created.
        mtvProgress.setText(pro);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload);

        mtvProgress = (TextView) findViewById(R.id.dialog_upload_tv_progress);
        mtvProgress.setText(pro);
    }
}
