// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat). Written for this project; not the maker's code.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条聊天消息：类型、会话类型、收发方、消息体和字符串扩展属性。
 */
public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Type type) {
        this.type = type;
    }

    /**
     * 创建一条接收到的消息，再用 setter 填写收发方、会话类型和属性
     */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    /**
     * 创建一条由当前登录用户发给 username 的文本消息
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        // Unlike the SDK, no message id, time or status is set here, only the type, sender,
        // recipient and body.
        EMMessage message = new EMMessage(Type.TXT);
        message.setFrom(EMClient.getInstance().getCurrentUser());
        message.setTo(username);
        message.addBody(new EMTextMessageBody(content));
        return message;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /**
     * 属性不存在时返回 defaultValue
     */
    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }
}
