/*
 * Shows the message centre menu with a badge count on the msg_center_rl_serve row and hands that
 * count back to its caller. The starting count comes from the sum extra.
 * MessageServeNoticeActivity is started with request code 1, and when it returns result code 1
 * with data, its sum replaces the count and redraws the badge. Leaving through the back button or
 * back key returns result code 7 with the current sum.
 */
package com.brivibex.caiyunguanjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.Constant;
import com.brivibex.caiyunguanjia.Global;
import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;

import q.rorbin.badgeview.QBadgeView;

/**
 * 信息管理界面
 */
public class MessageCenterActivity extends BaseActivity {

    private RelativeLayout mrlGSGG, mrlChat, mrlXTTZ, mrlXTGG, mrlSum, mrlBack;    // 公司公告、客户服务、服务通知、系统消息与返回
    private TextView mtvServe;  // 服务通知
    private QBadgeView mqvMsgSum;   // 消息总数
    private int msgSum = 0;     // 消息总数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // Defaults to 0 when the caller passes no sum extra. It is read before initViews, which
        // draws the badge from it.
        msgSum = getIntent().getIntExtra("sum", 0);
        initViews();
        onClick();
    }

    /**
     * 接收子页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent leaves the count unchanged, and request or result codes other than 1
        // are ignored as well.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    if (resultCode == 1) {
                        msgSum = data.getIntExtra("sum", 0);
                        if (mrlSum != null) {
                            // Reuses the badge view from initViews, binding it again to the same
                            // row with the new number.
                            if (mqvMsgSum == null) {
                                mqvMsgSum = new QBadgeView(this);
                            }
                            mqvMsgSum.bindTarget(mrlSum).setBadgeNumber(msgSum);   // 设置提示消息
                            mqvMsgSum.setBadgeTextSize(27, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mrlGSGG = (RelativeLayout) findViewById(R.id.msg_center_rl_gsgg);
        mrlChat = (RelativeLayout) findViewById(R.id.msg_center_rl_khfw);
        mrlXTTZ = (RelativeLayout) findViewById(R.id.msg_center_rl_fwtz);
        mrlXTGG = (RelativeLayout) findViewById(R.id.msg_center_rl_xtxx);
        mrlSum = (RelativeLayout) findViewById(R.id.msg_center_rl_serve);
        mtvServe = (TextView) findViewById(R.id.msg_center_tv_server);
        /** 设置消息提示 */
        if (mrlSum != null) {
            if (mqvMsgSum == null) {
                mqvMsgSum = new QBadgeView(this);
            }
            mqvMsgSum.bindTarget(mrlSum).setBadgeNumber(msgSum);   // 设置提示消息
            mqvMsgSum.setBadgeTextSize(27, false);  // 文字大小
        }
    }

    /**
     * 监听点击事件
     */
    private void onClick() {
        // Result code 7 with the sum extra gives the caller the latest count: the starting value,
        // or the last one a child returned.
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("sum", msgSum);
                setResult(7, intent);
                finish();
            }
        });

        mrlChat.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // The chat page URL carries the Global account values as query parameters with
                // code=1. WebViewActivity receives it together with isChat true and the title 会话.
                String chatPath = Constant.BASE_URL + "imPhoneList.jsp?"
                        + "lzdm=" + Global.global_zydm + "&jgbm=" + Global.global_dljgbm + "&dlzh=" + Global.global_user_account
                        + "&logo=" + Global.global_grtx + "&name=" + Global.global_yhmc + "&code=1";
                bundle.putString("URL", chatPath);
                bundle.putBoolean("isChat", true);
                bundle.putString("title", "会话");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mrlXTTZ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageServeNoticeActivity.class);
                // Request code 1 is the only one that onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });

        mrlXTGG.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageSystemNoticeActivity.class);
                startActivity(intent);
            }
        });

        mrlGSGG.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageGSGGActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key hands back "sum" as the mrlBack button does. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mrlBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
