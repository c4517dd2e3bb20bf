// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;

public class Comment {
    public long comment_id;
    public String content;
    /** Milliseconds since the epoch. */
    public long create_time;
    public Passport passport;
    /** Where the author posted from; unknown (null) here, there being no address lookup. */
    public String ip_location;
    /** Likes ("DING") so far. */
    public int support_count;
    /** Number of direct replies, of which up to the asked-for number are in comments (oldest first). */
    public int reply_count;
    public ArrayList<Comment> comments = new ArrayList<Comment>();
}
