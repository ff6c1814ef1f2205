/*
 * Shows the activity_arrearage_user layout and wires only its back control, which closes the
 * screen; the status bar, sliding and foreground tracking all come from BaseActivity.
 */
package com.brivibex.caiyunguanjia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

public class ArrearageActivity extends BaseActivity {

    // 左上角的返回
    private RelativeLayout mrlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrearage_user);
        initView();
        // initView must run first, because onClick sets a listener on mrlBack, which is null until
        // the lookup runs.
        onClick();

    }

    private void initView() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
