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

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：标题为对方名称（extra "usermc"，没有时用 "userId"），下方输入框发送消息。
 * 这里没有聊天服务器，发送的消息只保存在本页的消息列表中。
 */
public class ChatActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvTitle;
    private ListView mlvMessage;
    private EditText metContent;
    private TextView mtvSend;
    private List<String> mMessageList = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initViews();
        onClick();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvTitle = (TextView) findViewById(R.id.chat_tv_title);
        mlvMessage = (ListView) findViewById(R.id.chat_lv);
        metContent = (EditText) findViewById(R.id.chat_et_content);
        mtvSend = (TextView) findViewById(R.id.chat_tv_send);

        // 通知栏进入时只有 userId 和 chatType，没有 usermc
        String userName = getIntent().getStringExtra("usermc");
        if (userName == null || userName.length() == 0) {
            userName = getIntent().getStringExtra("userId");
        }
        if (userName != null) {
            mtvTitle.setText(userName);
        }

        // 自己发出的消息靠右显示
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMessageList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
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
                String content = metContent.getText().toString().trim();
                // 空消息不发送
                if (content.length() > 0) {
                    mMessageList.add(content);
                    mAdapter.notifyDataSetChanged();
                    mlvMessage.setSelection(mMessageList.size() - 1);
                    metContent.setText("");
                }
            }
        });
    }
}
