// Stand-in for Hyphenate easeui (com.hyphenate.easeui.utils). Written for this project; not the maker's code.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {

    /**
     * 消息摘要：文本消息为其内容，其他类型为 [图片] 等标记，不会返回 null
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // The context is ignored and the markers are fixed Chinese text. easeui reads them from
        // string resources in the device language.
        switch (message.getType()) {
            case TXT:
                EMMessageBody body = message.getBody();
                if (body instanceof EMTextMessageBody && ((EMTextMessageBody) body).getMessage() != null) {
                    return ((EMTextMessageBody) body).getMessage();
                }
                return "";
            case IMAGE:
                return "[图片]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case VOICE:
                return "[语音]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }

    /**
     * 按昵称（没有则用户名）的首字符设置首字母：英文字母取大写，其余为 "#"
     */
    public static void setUserInitialLetter(EaseUser user) {
        String name = !TextUtils.isEmpty(user.getNick()) ? user.getNick() : user.getUsername();
        String letter = "#";
        // A name starting with a Chinese character gets "#" here. easeui converts it to pinyin
        // first.
        if (!TextUtils.isEmpty(name)) {
            char first = Character.toUpperCase(name.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                letter = String.valueOf(first);
            }
        }
        user.setInitialLetter(letter);
    }
}
