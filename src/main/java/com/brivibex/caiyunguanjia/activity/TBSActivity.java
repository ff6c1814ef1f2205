package com.brivibex.caiyunguanjia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

/**
 * 查看非图片附件：Bundle 中的 "URL"（网址或本地路径）用 WebView 打开，标题为 "title"
 */
public class TBSActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs);
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.tbs_tv_title);
        mWebView = (WebView) findViewById(R.id.tbs_webview);

        // getExtras() returns null when the intent carries no extras, so the caller is expected to
        // supply a Bundle.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("URL");
        String title = bundle.getString("title");
        if (title != null) {
            mtvTitle.setText(title);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Wide viewport together with overview mode first fits a page wider than the screen to the
        // screen width. Pinch zoom stays on, while the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        if (url != null) {
            // 本地文件路径转成 file:// 地址
            if (url.startsWith("/")) {
                url = "file://" + url;
            }
            mWebView.loadUrl(url);
        }

        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // Removing the WebView from its parent first means it is no longer in the view
            // hierarchy when destroy runs.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
