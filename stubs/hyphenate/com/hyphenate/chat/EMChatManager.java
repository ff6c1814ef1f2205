// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat). Written for this project; not the maker's code.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存消息监听列表，并把收到的消息分发给它们。
 */
public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new ArrayList<EMMessageListener>();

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
     * 模拟收到新消息：依次调用每个监听的 onMessageReceived
     */
    public void deliverMessages(List<EMMessage> messages) {
        List<EMMessageListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<EMMessageListener>(messageListeners);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }
}
