// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {
    /** The comment's like count after the action. */
    public int count;
}
