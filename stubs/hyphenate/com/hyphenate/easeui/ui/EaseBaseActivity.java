// Stand-in for Hyphenate easeui (com.hyphenate.easeui.ui). Written for this project; not the maker's code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.hyphenate.easeui.EaseUI;

/**
 * easeui 页面的基类：前台时登记到 EaseUI 并清除新消息通知。
 */
public class EaseBaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        EaseUI.getInstance().pushActivity(this);
        // 清除通知
        EaseUI.getInstance().getNotifier().reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EaseUI.getInstance().popActivity(this);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View focus = getCurrentFocus();
            if (focus != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 返回，布局中 android:onClick="back"
     */
    public void back(View view) {
        finish();
    }
}
