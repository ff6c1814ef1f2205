/*
 * Shows one Hyphenate conversation as plain text rows and sends text messages into it. onCreate
 * reads the peer id and chat type from the intent, builds an ArrayAdapter over mMessageList,
 * registers a message listener and loads the conversation; onDestroy removes the listener.
 * refreshMessages is the one path that updates the list: it runs after each send and, through the
 * listener, on received and delivered messages, each time replacing the whole list with the
 * conversation's messages.
 */
package com.brivibex.caiyunguanjia.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyunguanjia.R;
import com.brivibex.caiyunguanjia.interfaces.NoDoubleClickListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：标题为对方名称（extra "usermc"，没有时用 "userId"），列出环信中与 userId 的会话，
 * 下方输入框发送文本消息（extra "chatType"：2 群聊，3 聊天室，其他为单聊）。
 */
public class ChatActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private ListView mlvMessage;
    private EditText metContent;
    private TextView mtvSend;
    private String mUserId;
    private int mChatType;
    private List<EMMessage> mMessageList = new ArrayList<EMMessage>();
    private ArrayAdapter<EMMessage> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        onClick();
        // 会话有新消息（收到的或发出的）时刷新列表
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        // The listener is registered before this first load, so a message arriving in between
        // still triggers a refresh.
        refreshMessages();
    }

    @Override
    protected void onDestroy() {
        // Removed here so the SDK stops calling into a finished activity and its views.
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        super.onDestroy();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.chat_tv_title);
        mlvMessage = (ListView) findViewById(R.id.chat_lv);
        metContent = (EditText) findViewById(R.id.chat_et_content);
        mtvSend = (TextView) findViewById(R.id.chat_tv_send);

        mUserId = getIntent().getStringExtra("userId");
        // The default 1, like any value other than 2 or 3, leaves the message as a single chat.
        mChatType = getIntent().getIntExtra("chatType", 1);
        // 通知栏进入时只有 userId 和 chatType，没有 usermc
        String userName = getIntent().getStringExtra("usermc");
        if (userName == null || userName.length() == 0) {
            userName = mUserId;
        }
        // Null only when both usermc and userId are missing; the layout's own title text then
        // stays.
        if (userName != null) {
            mtvTitle.setText(userName);
        }

        // 自己发出的消息靠右显示，收到的靠左
        mAdapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1, mMessageList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses simple_list_item_1, whose root is a TextView;
                // its text is then replaced with the SDK's digest of the message.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                tv.setText(EaseCommonUtils.getMessageDigest(message, ChatActivity.this));
                // A message counts as one's own when its sender equals the logged-in user; a null
                // sender is treated as received and drawn on the left.
                boolean mine = message.getFrom() != null && message.getFrom().equals(EMClient.getInstance().getCurrentUser());
                tv.setGravity((mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
                return tv;
            }
        };
        mlvMessage.setAdapter(mAdapter);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mtvSend.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Trimming means an all-space entry counts as empty and is not sent.
                String content = metContent.getText().toString().trim();
                // 空消息不发送
                if (content.length() > 0) {
                    // mUserId is the recipient; for the group and chat-room types it serves as the
                    // group or room id.
                    EMMessage message = EMMessage.createTxtSendMessage(content, mUserId);
                    if (mChatType == 2) {
                        message.setChatType(EMMessage.ChatType.GroupChat);
                    } else if (mChatType == 3) {
                        message.setChatType(EMMessage.ChatType.ChatRoom);
                    }
                    // The list is reloaded right after sending and again when the listener reports
                    // delivery.
                    EMClient.getInstance().chatManager().sendMessage(message);
                    metContent.setText("");
                    refreshMessages();
                }
            }
        });
    }

    /**
     * 从环信取出与 userId 的会话显示，滚到最后一条
     */
    private void refreshMessages() {
        // No conversation yet gives null, and the list is simply emptied.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mUserId);
        mMessageList.clear();
        if (conversation != null) {
            mMessageList.addAll(conversation.getAllMessages());
        }
        mAdapter.notifyDataSetChanged();
        // Skipped for an empty list, where size() - 1 would be -1.
        if (mMessageList.size() > 0) {
            mlvMessage.setSelection(mMessageList.size() - 1);
        }
    }

    private EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Callbacks may come off the main thread, so the refresh, which touches the adapter
            // and ListView, is posted to the UI thread. Messages from other conversations trigger
            // it too and just redraw this one unchanged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                }
            });
        }

        // Command messages, read receipts, recalls and changes leave the list as it is.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                }
            });
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
}
