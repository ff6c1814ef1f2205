/*
 * Base activity that registers each instance with CoreUtils on create and removes it on destroy.
 * Unless enableSliding returns false, onCreate also binds a new SlidingLayout to the activity.
 */
package com.brivibex.caiyunguanjia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivibex.caiyunguanjia.util.CoreUtils;
import com.brivibex.caiyunguanjia.view.SlidingLayout;

public abstract class SlidingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration and the enableSliding check both run inside this onCreate, so an override
        // must not rely on fields set later in a subclass's own onCreate.
        CoreUtils.addAppActivity(this);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        if (enableSliding()) {
            SlidingLayout slidingLayout = new SlidingLayout(this);
            slidingLayout.bindActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreUtils.removeAppActivity(this);
    }

    /**
     * 是否可以滑动退出，子类可以覆写并放回false来禁止滑动退出
     *
     * @return 是否可以滑动退出
     */
    protected boolean enableSliding() {
        return true;
    }
}
