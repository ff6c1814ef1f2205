// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat). Written for this project; not the maker's code.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存消息监听列表和各会话（在内存中），把收到的消息记入会话并分发给监听；发出的消息记入会话后
 * 以 onMessageDelivered 交给监听。
 */
public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new ArrayList<EMMessageListener>();
    /** 会话 id（单聊为对方用户名，群聊为群 id）到会话 */
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    EMChatManager() {
    }

    /**
     * 同一个监听只加入一次
     */
    public synchronized void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * 会话，没有与该用户（或群）的消息时为 null
     */
    public synchronized EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    /**
     * 发送消息：记入与接收方的会话，再以 onMessageDelivered 交给每个监听
     */
    public void sendMessage(EMMessage message) {
        List<EMMessageListener> listeners;
        synchronized (this) {
            conversation(message.getTo()).appendMessage(message);
            listeners = new ArrayList<EMMessageListener>(messageListeners);
        }
        for (EMMessageListener listener : listeners) {
            // Delivery is reported at once on the caller's thread. The Hyphenate SDK sends the
            // message to its server in the background, and only an acknowledgement from the
            // recipient's side reports it delivered.
            listener.onMessageDelivered(Collections.singletonList(message));
        }
    }

    /**
     * 模拟收到新消息：记入会话（单聊按发送方，群聊按群 id），再依次调用每个监听的 onMessageReceived
     */
    public void deliverMessages(List<EMMessage> messages) {
        List<EMMessageListener> listeners;
        synchronized (this) {
            for (EMMessage message : messages) {
                conversation(message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo())
                        .appendMessage(message);
            }
            listeners = new ArrayList<EMMessageListener>(messageListeners);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    private EMConversation conversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }
}
