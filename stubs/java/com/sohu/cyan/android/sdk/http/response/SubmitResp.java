// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
    /** comment_id of the new comment. */
    public long id;
}
