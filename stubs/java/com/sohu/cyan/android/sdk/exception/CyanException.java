// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
    /** No account is signed in (setAccountInfo not called, or signed out by setAccessToken(null)). */
    public static final int CE_NOT_LOGIN = 1;
    /** A missing or wrong argument: blank text, unknown topic or comment, unreadable file. */
    public static final int CE_BAD_REQUEST = 2;

    public int error_code;
    public String error_msg;

    public CyanException(int error_code, String error_msg) {
        super(error_msg);
        this.error_code = error_code;
        this.error_msg = error_msg;
    }
}
