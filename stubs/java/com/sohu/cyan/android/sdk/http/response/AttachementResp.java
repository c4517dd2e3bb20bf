// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.http.response;

public class AttachementResp {
    /** Where the uploaded file can be read from. */
    public String url;
}
