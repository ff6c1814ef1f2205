// Stand-in for the Hyphenate chat SDK (com.hyphenate.exceptions). Written for this project; not the maker's code.
package com.hyphenate.exceptions;

/**
 * SDK 调用失败时抛出，带错误码。
 */
public class HyphenateException extends Exception {

    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
