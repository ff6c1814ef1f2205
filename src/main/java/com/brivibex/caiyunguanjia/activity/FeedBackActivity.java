/*
 * Screen where the user types feedback of up to 300 characters and posts it to the server.
 * onCreate inflates the layout, registers a global layout listener that pads the content view by
 * the keyboard height, and wires the click and text listeners. The commit button stores the text
 * in mFeedContent and calls commitFeed. commitFeed signs the form fields and enqueues an OkHttp
 * POST. The callback for that POST runs off the main thread and reports each outcome as a message
 * to mCommitHandler, which closes the progress dialog and shows the result on the main thread.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.brivibex.caiyunguanjia.util.SignToken;
import com.brivibex.caiyunguanjia.util.Util;
import com.brivibex.caiyunguanjia.view.MsgToast;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedBackActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    private LinearLayout mllAll;
    private EditText metFeedBack;
    private Button mbtnCommit;
    private TextView mtvFeedBackSize;

    /**
     * Text captured when commit is pressed; commitFeed reads it for both the signed map and the
     * form body, so it has to be set before commitFeed runs.
     */
    private String mFeedContent;
    /**
     * Message what codes sent from the OkHttp callback to mCommitHandler; the values must stay
     * distinct because handleMessage switches on them.
     */
    private static final int HANDLER_MASSAGE_COMMIT_LOSE = 0;
    private static final int HANDLER_MASSAGE_COMMIT_SUCCESS = 1;

    private static final int HANDLER_MESSAGE_HTTP_ERROR = 99;

    private static final int HANDLER_MASSAGE_TIMEOUT = 88;
    /**
     * Server message for a rejected submission, written in the callback just before a failure
     * message with arg1 2333 is sent, and read by the handler only in that case.
     */
    private String mErrorMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        //注册布局变化监听器
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Views have to be looked up before onClick attaches listeners to them.
        initViews();
        onClick();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mllAll = (LinearLayout) findViewById(R.id.feed_back_ll_all);
        metFeedBack = (EditText) findViewById(R.id.feed_back_et);
        mbtnCommit = (Button) findViewById(R.id.feed_back_btn_commit);
        mtvFeedBackSize = (TextView) findViewById(R.id.feed_back_tv_size);
    }

    private void onClick() {
        // Tapping anywhere on the outer layout dismisses the soft keyboard.
        mllAll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
            }
        });

        // The back area closes the screen; the typed text is not kept anywhere.
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mbtnCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The keyboard is hidden before the text is checked, so it is gone whether the
                // input is sent or the empty-text toast is shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mFeedContent = metFeedBack.getText().toString();
                // Any non-empty text, whitespace included, is sent; the progress dialog opened
                // here is closed by mCommitHandler whatever the outcome.
                if (mFeedContent.length() > 0) {
                    showPro(FeedBackActivity.this);
                    commitFeed();
                } else {
                    MsgToast.toast(FeedBackActivity.this, "请输入内容后提交!", "s");
                }
            }

        });

        metFeedBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enforces the 300-character limit. Example: pasting into 290 characters to make
                // 305 with the cursor at 305 cuts the text to its first 300, and the cursor, now
                // past the end, is clamped to 300.
                Editable editable = metFeedBack.getText();
                String feedBack = metFeedBack.getText().toString();
                int len = editable.length();

                if (len > 300) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String newStr = feedBack.substring(0, 300);
                    // setText fires this watcher again with 300 characters; that nested call takes
                    // the else branch and sets the counter to 300/300, so this branch does not set
                    // it itself.
                    metFeedBack.setText(newStr);
                    editable = metFeedBack.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                } else {
                    // The counter shows the current length, e.g. 42 characters give 42/300.
                    String strFeed = feedBack.length() + "/300";
                    mtvFeedBackSize.setText(strFeed);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the character just before the cursor. If Util.isEmojiCharacter flags it,
                // that single char is deleted unless the last character of the whole text is a
                // full-width comma, question mark, exclamation mark or semicolon. When the cursor
                // is at the start, index is -1 and the check is skipped.
                int index = metFeedBack.getSelectionStart() - 1;
                if (index >= 0) {
                    if (Util.isEmojiCharacter(s.charAt(index))) {
                        Editable edit = metFeedBack.getText();
                        String text = s.toString();
                        String lastIndex = text.substring(text.length() - 1, text.length());
                        if (!"，".equals(lastIndex) && !"？".equals(lastIndex)
                                && !"！".equals(lastIndex) && !"；".equals(lastIndex)) {
                            // The deletion changes the text again, so these watcher callbacks run
                            // once more on the shortened text.
                            edit.delete(index, index + 1);
                        }
                    }
                }
            }
        });


    }

    /**
     * Keeps the content view above the soft keyboard by setting its bottom margin to the part of
     * the screen that the visible window frame does not cover.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        private View rootView = null;

        @Override
        public void onGlobalLayout() {
            // The first layout pass only caches the content view; margins are adjusted from the
            // second pass on.
            if (rootView == null) {
                rootView = findViewById(android.R.id.content);
            } else {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                int screenHeight = getScreenHeight();
                // Example: a screen height of 1920 and a visible frame bottom of 1100 with the
                // keyboard open give a margin of 820. When the keyboard closes and the bottom
                // returns to 1920, the margin drops to 0.
                int heightDifference = screenHeight - rect.bottom;

                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                // 边距已是这个高度时不再请求布局，否则每次布局后又请求布局，永不停止
                if (params instanceof ViewGroup.MarginLayoutParams && ((ViewGroup.MarginLayoutParams) params).bottomMargin == heightDifference) {
                    return;
                }
                // The margin is set through the concrete params class, which depends on the layout
                // that holds the content view.
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).setMargins(0, 0, 0, heightDifference);
                } else if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, heightDifference);
                }

                rootView.requestLayout();

            }
        }

        // Full display height in pixels from the default display's metrics; onGlobalLayout
        // subtracts the visible frame bottom from it.
        private int getScreenHeight() {
            WindowManager manager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;

        }
    };

    private void commitFeed() {
        // The same timestamp string goes into the signed map and into the form body.
        long time = System.currentTimeMillis();
        String timeStr = String.valueOf(time);

        Map<String, String> map = new HashMap<>();
        map.put("zydm", Global.global_zydm);
        map.put("zyuuid", Global.global_zyuuid);
        map.put("dljgbm", Global.global_dljgbm);
        map.put("dljguuid", Global.global_dljguuid);
        map.put("yhmc", Global.global_yhmc);
        map.put("nsrsbh", Global.global_nsrsbh);
        map.put("sjlx", "1");
        map.put("fkxx", mFeedContent);
        map.put("yhdh", Global.global_telephone);
        map.put("gsmc", Global.global_gsmc);
        map.put("timestamp", timeStr);
        Log.e("lala: ", map.toString());

        // The sign comes from SignToken.createSign over the map plus a token=...& prefix built
        // from Global.global_token. If encoding fails, the request is still sent with an empty
        // sign.
        String sign;
        try {
            String tokenStr = "token=" + Global.global_token + "&";
            sign = SignToken.createSign(map, true, tokenStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sign = "";
        }

        // The body repeats every map entry with the same values and adds appkey and sign, which
        // are not in the signed map. Keep the two lists in step when editing fields.
        RequestBody body = new FormBody.Builder()
                .add("zydm", Global.global_zydm)
                .add("zyuuid", Global.global_zyuuid)
                .add("dljgbm", Global.global_dljgbm)
                .add("dljguuid", Global.global_dljguuid)
                .add("yhmc", Global.global_yhmc)
                .add("nsrsbh", Global.global_nsrsbh)
                .add("sjlx", "1")
                .add("fkxx", mFeedContent)
                .add("yhdh", Global.global_telephone)
                .add("gsmc", Global.global_gsmc)
                .add("appkey", Global.global_appkey)
                .add("timestamp", timeStr)
                .add("sign", sign)
                .build();

        Request request = new Request.Builder()
                .url(Constant.getAddfeedback)
                .post(body)
                .build();

        // enqueue returns at once and the call runs asynchronously on the client held in Global.
        Call call = Global.mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so each outcome is passed to mCommitHandler
        // rather than touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mCommitHandler.obtainMessage();
                msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                mCommitHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status other than 200 leads to the HTTP error toast; the response is
                    // closed before returning because its body is not read.
                    if (response.code() != 200) {
                        Message msg = mCommitHandler.obtainMessage();
                        msg.what = HANDLER_MESSAGE_HTTP_ERROR;
                        mCommitHandler.sendMessage(msg);
                        response.close();
                        return;
                    }
                    // On a 200 response, the JSON code field decides the outcome: 1 is success, 2
                    // is login timeout, and anything else is a rejection carrying the server's
                    // message. A null parse result, a missing field or any exception thrown while
                    // reading leads to the generic failure message.
                    JsonObject json = Util.getGsonObject(response.body().string());
                    if (json != null) {
                        String result = json.get("code").getAsString();
                        if ("1".equals(result)) {
                            Message msg = mCommitHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_COMMIT_SUCCESS;
                            mCommitHandler.sendMessage(msg);
                        }else if("2".equals(result)){
                            Message msg = mCommitHandler.obtainMessage();
                            msg.what = HANDLER_MASSAGE_TIMEOUT;
                            mCommitHandler.sendMessage(msg);
                        }else {
                            // mErrorMsg is set before the message is sent, so the handler reads
                            // the new value; arg1 2333 tells the handler to show it instead of the
                            // generic failure text.
                            mErrorMsg = json.get("message").getAsString();
                            Message msg = mCommitHandler.obtainMessage();
                            msg.arg1 = 2333;
                            msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                            mCommitHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mCommitHandler.obtainMessage();
                        msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                        mCommitHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = mCommitHandler.obtainMessage();
                    msg.what = HANDLER_MASSAGE_COMMIT_LOSE;
                    mCommitHandler.sendMessage(msg);
                }
            }
        });

    }

    private Handler mCommitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog shown by the commit click is closed first, for every outcome.
            closePro();
            switch (msg.what){
                case HANDLER_MASSAGE_COMMIT_SUCCESS:
                    MsgToast.toast(FeedBackActivity.this, "提交成功！", "s");
                    // Success closes the feedback screen; the other outcomes keep it open with the
                    // text still in place.
                    finish();
                    break;
                case HANDLER_MESSAGE_HTTP_ERROR:
                    MsgToast.toast(FeedBackActivity.this, getString(R.string.http_connection_error), "s");
                    break;
                case HANDLER_MASSAGE_COMMIT_LOSE:
                    if(msg.arg1 == 2333) {
                        MsgToast.toast(FeedBackActivity.this, mErrorMsg, "s");
                    }else {
                        MsgToast.toast(FeedBackActivity.this, "提交失败！", "s");
                    }
                    break;
                case HANDLER_MASSAGE_TIMEOUT:
                    MsgToast.toast(FeedBackActivity.this, "登录超时，请重新登录", "s");
                    // On timeout, LoginActivity is started with the extra mark set to 1, while
                    // this activity stays in the back stack.
                    Intent intent = new Intent(FeedBackActivity.this, LoginActivity.class);
                    intent.putExtra("mark", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout listener registered in onCreate.
        if (onGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes the screen directly and consumes the event; other keys get the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
