// Stand-in for the JPush Android SDK (cn.jpush.android.api). Written for this project; not the maker's code.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 本地的极光推送接口：不连接推送服务，只记录初始化状态、别名和标签。
 */
public class JPushInterface {

    private static Context appContext;
    private static boolean debugMode;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static synchronized void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized boolean isInited() {
        return appContext != null;
    }

    /**
     * 记录别名和标签，有回调时以 0（成功）回调
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        Set<String> saved;
        synchronized (JPushInterface.class) {
            JPushInterface.alias = alias;
            saved = tags == null ? Collections.<String>emptySet()
                    : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
            JPushInterface.tags = saved;
        }
        // Unlike JPush, nothing is sent to a push server and the callback always gets 0 at once on
        // the caller's thread.
        if (callback != null) {
            callback.gotResult(0, alias, saved);
        }
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return tags;
    }
}
