// Stand-in for the Hyphenate chat SDK (com.hyphenate). Written for this project; not the maker's code.
package com.hyphenate;

/**
 * 异步操作的回调：成功、失败或进度。
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
