// Stand-in for Hyphenate easeui (com.hyphenate.easeui.domain). Written for this project; not the maker's code.
package com.hyphenate.easeui.domain;

/**
 * 聊天联系人：用户名、昵称、头像和首字母。
 */
public class EaseUser {

    private final String username;
    private String nick;
    private String avatar;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * 没有昵称时返回用户名
     */
    public String getNick() {
        return nick == null ? username : nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
