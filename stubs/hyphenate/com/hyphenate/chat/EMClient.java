// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat). Written for this project; not the maker's code.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地的环信客户端：账号表和当前登录用户都保存在内存中，不连接服务器。
 */
public class EMClient {

    /** 错误码与 SDK 的 EMError 一致 */
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;

    private static EMClient instance;

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * 注册账号，用户名已存在时抛出 HyphenateException
     */
    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (accounts.containsKey(username)) {
            throw new HyphenateException(USER_ALREADY_EXIST, "User already exist");
        }
        accounts.put(username, password);
    }

    /**
     * 登录：账号存在且密码一致时回调 onSuccess，否则回调 onError
     */
    public void login(String username, String password, EMCallBack callback) {
        int code;
        String error;
        synchronized (this) {
            if (!accounts.containsKey(username)) {
                code = USER_NOT_FOUND;
                error = "User dosn't exist";
            } else if (!accounts.get(username).equals(password)) {
                code = USER_AUTHENTICATION_FAILED;
                error = "Invalid username or password";
            } else {
                currentUser = username;
                code = 0;
                error = null;
            }
        }
        // The callback runs on the caller's thread before login returns. The Hyphenate SDK checks
        // the account with its server on a background thread.
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, error);
        }
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * 退出登录，返回 0 表示成功
     */
    public synchronized int logout(boolean unbindToken) {
        // Unlike the SDK, unbindToken is ignored and 0 is always returned.
        currentUser = null;
        return 0;
    }
}
