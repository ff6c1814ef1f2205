// Stand-in for the JPush Android SDK (cn.jpush.android.api). Written for this project; not the maker's code.
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名和标签的结果回调，responseCode 为 0 表示成功
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
