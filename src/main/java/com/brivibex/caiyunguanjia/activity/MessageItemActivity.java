/*
 * Shows one announcement's HTML content, passed in by the list screen, in a WebView. When an id is
 * also passed, a signed POST marks that announcement as read in the background. Leaving through
 * either the back control or the back key sets result 1, which makes the list screen reload.
 */
package com.brivibex.caiyunguanjia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageItemActivity extends BaseActivity {

    private RelativeLayout mrlBack;

    private WebView mWebView;
    private WebSettings mWebSettings;
    private String mContent = "";
    private String mId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);
        Bundle bundle = getIntent().getExtras();
        // These keys match the extras that MessageGSGGActivity puts on a row tap.
        mContent = bundle.getString("msg_content");
        mId = bundle.getString("id");
        initViews();
        onClick();
        // The read-status request is skipped when no id was passed or the id is empty.
        if (null != mId && mId.length() > 0) {
            updateReadStatus();
        }
    }

    private void initViews() {
        mrlBack = (RelativeLayout)findViewById(R.id.back);
        mWebView = (WebView)findViewById(R.id.msg_webview);

        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(false);
        // Without a network connection, the cache mode prefers cached resources over network
        // loads.
        if (Util.isOpenNetwork(this)) {
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
        } else {
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");

        mWebSettings.setTextSize(WebSettings.TextSize.LARGEST);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);

        // The content string is loaded as inline HTML. The null encoding means it is not treated
        // as base64.
        mWebView.loadData(mContent, "text/html; charset=UTF-8", null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void updateReadStatus() {

        /////////////////////// 签名 ////////////////////////
        String md5Str = "";
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        // Only ggid and timestamp are signed with the token prefix, following the same scheme as
        // the list request.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ggid", mId);
        map.put("timestamp", timeStr);

        try {
            String tokenStr = "token=" + Global.global_token + "&";
            md5Str = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestBody body = new FormBody.Builder()
                .add("ggid", mId)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", md5Str)
                .build();

        Request request = new Request.Builder()
                .url(Constant.updateGSGGReadUrl)
                .post(body)
                .build();

        Call call = Global.mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed, but nothing is done with the result, so the screen
                // does not depend on whether marking as read succeeded.
                Util.getGsonObject(response.body().string());
            }
        });
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Result 1 tells MessageGSGGActivity to reload the list.
                setResult(1);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key closes the screen with result 1, the same as the back
        // control.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
            return true;
        }

        // Other keys go to the default handler.
        return super.onKeyDown(keyCode, event);
    }
}
