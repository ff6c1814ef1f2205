// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat). Written for this project; not the maker's code.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户（或群）的会话：按先后顺序保存在内存中的消息。
 */
public class EMConversation {

    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation() {
    }

    synchronized void appendMessage(EMMessage message) {
        messages.add(message);
    }

    /**
     * 会话中的全部消息，先发的在前
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }
}
