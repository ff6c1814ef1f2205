// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat). Written for this project; not the maker's code.
package com.hyphenate.chat;

/**
 * 消息体的基类
 */
public abstract class EMMessageBody {
}
