// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

/** Result of a sign-in (setAccountInfo). */
public interface CallBack {
    void success();

    void error(CyanException e);
}
