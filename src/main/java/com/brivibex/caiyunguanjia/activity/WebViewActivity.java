/*
 * Shows a web page in a WebView, taking the URL, title and an isChat flag from the launching
 * intent's extras. onCreate sets the layout, then initViews configures settings and starts
 * loading, then onClick wires the back button, title updates and page callbacks. The back button
 * and the Back key both step back through WebView history before finishing the activity.
 * webAboutMeUp and webAboutMeDown slide the WebView by the keyboard height and shift its top
 * margin to match. They share heightKeyboard, navigationBarHeight, set by setWebHeight, and the
 * isUp flag.
 */
package com.brivibex.caiyunguanjia.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.AndroidBug5497Workaround;
import com.brivibex.caiyunguanjia.util.NavUtils;
import com.brivibex.caiyunguanjia.util.Util;

public class WebViewActivity extends BaseActivity {

    private WebView mwebAboutMe;
    private WebSettings mWebSettings;
    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private String mShowUrl = "";
    private String mTitleName = "";
    /**
     * True while the WebView is shifted up by webAboutMeUp; back handling checks it to shift the
     * view down before going back.
     */
    private boolean isUp;
    private boolean isChat = false;

    /**
     * Computed once, on the first webAboutMeUp call, and reused afterwards, so both slide
     * directions move by the same amount.
     */
    private int heightKeyboard = 0;//获取的键盘高度
    private int navigationBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        //activity的root试图添加
        AndroidBug5497Workaround.assistActivity(this);

        // getExtras returns null when the intent has no extras, and then these lookups throw.
        // Missing keys give null strings and a false isChat.
        Bundle bundle = getIntent().getExtras();
        mShowUrl = bundle.getString("URL");
        mTitleName = bundle.getString("title");
        isChat = bundle.getBoolean("isChat");
        initViews();
        onClick();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.web_title);
        // The layout's own title stays unless a non-empty title was passed; in non-chat mode
        // onReceivedTitle later overwrites it with the page title.
        if (mTitleName != null && mTitleName.length() > 0) {
            mtvTitle.setText(mTitleName);
        }
        mwebAboutMe = (WebView) findViewById(R.id.about_me_webview);
        /*-- 支持javascript --*/
        mWebSettings = mwebAboutMe.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // When the network is available, caching follows the server's cache headers. Offline, any
        // cached copy is used, even if stale, before the network is tried.
        if (Util.isOpenNetwork(this)) {
            //根据cache-control(缓存控制)获取数据
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //优先读取缓存
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //将图片调整到适合webView的大小
        mWebSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        mWebSettings.setLoadWithOverviewMode(true);

        // Chat mode also turns on DOM storage and window opening, and fixes text zoom at 100% so
        // system font scaling does not resize the page.
        if (isChat) {
            mwebAboutMe.getSettings().setJavaScriptEnabled(true);
            mwebAboutMe.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//open new window
            mwebAboutMe.getSettings().setDomStorageEnabled(true);
            mwebAboutMe.getSettings().setTextZoom(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //MIXED_CONTENT_NEVER_ALLOW: 安全页面中不加载来自不安全来源的内容
                mwebAboutMe.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        }


        mwebAboutMe.loadUrl(mShowUrl);

        /*-- 点击对应的webView,如果里面有链接，就可以继续访问 --*/
        mwebAboutMe.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void onClick() {

        /*--点击左上角的返回按钮，返回上一页，如果已是第一页，则finish(activity)--*/
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // As long as there is history, each tap goes back one page; only on the first page
                // does it finish the activity.
                if (mwebAboutMe.canGoBack()) {
                    // Shifting back down before goBack keeps the top margin from staying offset by
                    // the keyboard height on the previous page.
                    if (isUp) {
                        webAboutMeDown();
                    }
                    mwebAboutMe.goBack();
                } else {
                    finish();
                }
            }
        });

        mwebAboutMe.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //对标题进行更改
                if (!isChat) {
                    System.out.println("标题在这里");
                    mtvTitle.setText(title); // 得到标题
                }
            }

            //重写进度变化事件
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    String progress = newProgress + "%";
                } else if (newProgress == 100) {
                    String progress = newProgress + "%";
                }
            }
        });

        // onClick runs after initViews, so this client replaces the one set there that loaded
        // links inside the WebView.
        mwebAboutMe.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("开始加载了");
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * 监听Android系统的的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back; Back on the first page finishes the activity. Other keys
        // keep their normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mwebAboutMe.canGoBack()) {
            if (isUp) {
                webAboutMeDown();
            }
            mwebAboutMe.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mwebAboutMe != null) {
            // Blanking the content and clearing history before removing the view from its parent
            // and destroying it stops page activity before teardown. Nulling the field afterwards
            // lets the null check skip this block if it runs again.
            mwebAboutMe.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mwebAboutMe.clearHistory();

            ((ViewGroup) mwebAboutMe.getParent()).removeView(mwebAboutMe);
            mwebAboutMe.destroy();
            mwebAboutMe = null;
        }
        super.onDestroy();
    }

    /**
     * Nothing happens on the first page, because canGoBack is false there. For example, with
     * heightDifference 900 and navigationBarHeight 120, heightKeyboard becomes 780. The view then
     * slides up 780 px over 100 ms.
     */
    public void webAboutMeUp(final int heightDifference) {
        if (mwebAboutMe.canGoBack()) {
            isUp = true;
            //减去手机界面底部虚拟按键的高度，得到键盘的高度
            if (heightKeyboard == 0) {
                heightKeyboard = heightDifference - navigationBarHeight;
            }
            //向上平移键盘的高度
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, -heightKeyboard);
            ta.setDuration(100);
            // setFillAfter keeps the moved image until onAnimationEnd replaces it with a real
            // layout change.
            ta.setFillAfter(true);
            mwebAboutMe.startAnimation(ta);
            ta.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation only moved the drawing. Clearing it and then lowering
                    // topMargin by heightKeyboard, for example by 780, moves the actual layout to
                    // the same place, so touches line up with what is shown.
                    mwebAboutMe.clearAnimation();
                    //动画执行完毕后，根据偏移距离重新布局
                    LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) mwebAboutMe.getLayoutParams();
                    margin.topMargin -= heightKeyboard;
                    mwebAboutMe.setLayoutParams(margin);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Mirrors webAboutMeUp: it slides down by the same heightKeyboard and adds it back to
     * topMargin. Like webAboutMeUp, it does nothing on the first page.
     */
    public void webAboutMeDown() {
        if (mwebAboutMe.canGoBack()) {
            isUp = false;
            //向下平移键盘的高度
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, heightKeyboard);
            ta.setDuration(100);
            ta.setFillAfter(true);
            mwebAboutMe.startAnimation(ta);
            ta.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mwebAboutMe.clearAnimation();
                    //动画执行完毕后，根据偏移距离重新布局
                    LinearLayout.LayoutParams oriMargin = (LinearLayout.LayoutParams) mwebAboutMe.getLayoutParams();
                    oriMargin.topMargin += heightKeyboard;
                    mwebAboutMe.setLayoutParams(oriMargin);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Looks up the WebView if the field is not yet set, so this works even when called before
     * initViews assigns it. It also refreshes navigationBarHeight. webAboutMeUp subtracts that
     * value, and it is 0 until this method has run.
     */
    public void setWebHeight(int usableHeightNow) {
        if (mwebAboutMe == null) mwebAboutMe = (WebView) findViewById(R.id.about_me_webview);
        //获取底部虚拟按键的高度
        navigationBarHeight = NavUtils.getNavigationBarHeight(this);
        LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) mwebAboutMe.getLayoutParams();
        //根据键盘弹出，隐藏，修改webview的高度
        margin.height = usableHeightNow;
        mwebAboutMe.setLayoutParams(margin);
    }
}
