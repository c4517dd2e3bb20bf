// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.entity;

/** The site's user handed to setAccountInfo; isv_refer_id and nickname are required. */
public class AccountInfo {
    public String isv_refer_id;
    public String nickname;
    public String img_url;
}
