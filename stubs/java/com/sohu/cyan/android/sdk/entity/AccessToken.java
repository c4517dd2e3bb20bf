// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.entity;

/** The session a sign-in opens; CyanSdk.setAccessToken(null) ends it. */
public class AccessToken {
    public String access_token;
}
