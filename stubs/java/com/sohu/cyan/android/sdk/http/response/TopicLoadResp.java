// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

public class TopicLoadResp {
    public long topic_id;
    /** All comments of the topic, replies included. */
    public int cmt_sum;
    /** Most liked top-level comments first (newest first among equals). */
    public ArrayList<Comment> hots = new ArrayList<Comment>();
    /** First page of top-level comments, newest first. */
    public ArrayList<Comment> comments = new ArrayList<Comment>();
}
