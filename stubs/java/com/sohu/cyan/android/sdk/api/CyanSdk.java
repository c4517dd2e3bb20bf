// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
// Topics (by source id), comments with their replies, like counts and the signed-in account live in static,
// process-wide state. Every listener and callback is posted to the main thread, as the answer of a network call would be.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.sohu.cyan.android.sdk.entity.AccessToken;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.AttachementResp;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;
import com.sohu.cyan.android.sdk.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CyanSdk {
    public enum CommentActionType { DING }

    /** Request code the editor uses when it opens config.login.loginActivityClass. */
    public static final int OAUTH_RESULT_CODE = 35;

    public static Config config = new Config();

    /** Editor icons, plain solid placeholders: 11 picture, 23/24 empty/full star, 27 delete, 32/33 face closed/open. */
    public static Bitmap ico11 = square(48, 0xFF9E9E9E);
    public static Bitmap ico23 = square(24, 0xFFDDDDDD);
    public static Bitmap ico24 = square(24, 0xFFFFA000);
    public static Drawable ico27 = new ColorDrawable(0xFFE53935);
    public static Bitmap ico32 = square(48, 0xFF9E9E9E);
    public static Bitmap ico33 = square(48, 0xFF1E88E5);

    private static Bitmap square(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** One stored comment and its direct replies (oldest first). */
    private static class Node {
        final Comment c;
        final List<Node> replies = new ArrayList<Node>();

        Node(Comment c) { this.c = c; }
    }

    private static class Topic {
        final long id;
        final List<Node> top = new ArrayList<Node>();          // top-level comments, oldest first
        final Map<Long, Node> byId = new HashMap<Long, Node>(); // every comment, replies included

        Topic(long id) { this.id = id; }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Topic> topicsBySource = new HashMap<String, Topic>();
    private static final Map<Long, Topic> topicsById = new HashMap<Long, Topic>();
    private static long nextTopicId = 1000;
    private static long nextCommentId = 1;
    private static AccountInfo account;
    private static AccessToken accessToken;
    private static CyanSdk instance;

    private static final android.os.Handler MAIN = new android.os.Handler(android.os.Looper.getMainLooper());

    private static void post(Runnable answer) {
        MAIN.post(answer);
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null) instance = new CyanSdk();
        return instance;
    }

    /** Signs the given user in (replacing any signed-in one); isv_refer_id and nickname are required. */
    public void setAccountInfo(AccountInfo info, CallBack callBack) {
        if (info == null || StringUtil.isBlank(info.isv_refer_id) || StringUtil.isBlank(info.nickname)) {
            post(() -> callBack.error(new CyanException(CyanException.CE_BAD_REQUEST, "用户id和昵称不能为空")));
            return;
        }
        synchronized (LOCK) {
            account = new AccountInfo();
            account.isv_refer_id = info.isv_refer_id;
            account.nickname = info.nickname;
            account.img_url = info.img_url;
            accessToken = new AccessToken();
            accessToken.access_token = UUID.randomUUID().toString();
        }
        post(() -> callBack.success());
    }

    /** null signs the current account out. */
    public void setAccessToken(AccessToken token) {
        synchronized (LOCK) {
            accessToken = token;
            if (token == null) account = null;
        }
    }

    public void getUserInfo(CyanRequestListener<UserInfoResp> listener) throws CyanException {
        UserInfoResp resp = new UserInfoResp();
        synchronized (LOCK) {
            if (!signedIn()) { post(() -> listener.onRequestFailed(notLogin())); return; }
            resp.nickname = account.nickname;
            resp.img_url = account.img_url;
        }
        post(() -> listener.onRequestSucceeded(resp));
    }

    /**
     * Opens the topic of topicSourceId (made, with a new topic_id, on first use): the first pageSize top-level
     * comments newest first, the hotSize most liked ones, each with up to subSize replies over depth levels.
     */
    public void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String topicCategoryId,
                          int pageSize, int hotSize, String orderBy, String style, int depth, int subSize,
                          CyanRequestListener<TopicLoadResp> listener) {
        if (StringUtil.isBlank(topicSourceId)) {
            post(() -> listener.onRequestFailed(new CyanException(CyanException.CE_BAD_REQUEST, "话题id不能为空")));
            return;
        }
        TopicLoadResp resp = new TopicLoadResp();
        synchronized (LOCK) {
            Topic t = topicsBySource.get(topicSourceId);
            if (t == null) {
                t = new Topic(nextTopicId++);
                topicsBySource.put(topicSourceId, t);
                topicsById.put(t.id, t);
            }
            resp.topic_id = t.id;
            resp.cmt_sum = t.byId.size();
            resp.comments = page(newestFirst(t.top), pageSize, 1, depth, subSize);
            List<Node> hot = newestFirst(t.top);
            Collections.sort(hot, new Comparator<Node>() { // stable: newest first among equal counts
                public int compare(Node a, Node b) { return b.c.support_count - a.c.support_count; }
            });
            resp.hots = page(hot, hotSize, 1, depth, subSize);
        }
        post(() -> listener.onRequestSucceeded(resp));
    }

    /** Page pageNo (from 1) of pageSize top-level comments of the topic, newest first. */
    public void getTopicComments(long topicId, int pageSize, int pageNo, String style, String labels, int depth,
                                 int subSize, CyanRequestListener<TopicCommentsResp> listener) {
        TopicCommentsResp resp = new TopicCommentsResp();
        synchronized (LOCK) {
            Topic t = topicsById.get(topicId);
            if (t == null || pageSize <= 0) {
                post(() -> listener.onRequestFailed(new CyanException(CyanException.CE_BAD_REQUEST, "话题不存在")));
                return;
            }
            resp.topic_id = t.id;
            resp.cmt_sum = t.byId.size();
            resp.comments = page(newestFirst(t.top), pageSize, pageNo, depth, subSize);
        }
        post(() -> listener.onRequestSucceeded(resp));
    }

    /**
     * Posts content as the signed-in account to the topic, under comment replyId (0: top level), dated now.
     * attachUrl, cmtSpSource, score and metadata are taken but not kept: nothing reads them back.
     */
    public void submitComment(long topicId, String content, long replyId, String attachUrl, int cmtSpSource,
                              int score, String metadata, CyanRequestListener<SubmitResp> listener)
            throws CyanException {
        SubmitResp resp = new SubmitResp();
        synchronized (LOCK) {
            if (!signedIn()) { post(() -> listener.onRequestFailed(notLogin())); return; }
            Topic t = topicsById.get(topicId);
            Node parent = (t == null || replyId <= 0) ? null : t.byId.get(replyId);
            if (t == null || StringUtil.isBlank(content) || (replyId > 0 && parent == null)) {
                post(() -> listener.onRequestFailed(new CyanException(CyanException.CE_BAD_REQUEST,
                        t == null ? "话题不存在" : StringUtil.isBlank(content) ? "评论内容不能为空" : "回复的评论不存在")));
                return;
            }
            Comment c = new Comment();
            c.comment_id = nextCommentId++;
            c.content = content;
            c.create_time = System.currentTimeMillis();
            c.passport = new Passport();
            c.passport.nickname = account.nickname;
            c.passport.img_url = account.img_url;
            Node n = new Node(c);
            (parent == null ? t.top : parent.replies).add(n);
            t.byId.put(c.comment_id, n);
            resp.id = c.comment_id;
        }
        post(() -> listener.onRequestSucceeded(resp));
    }

    /** A like (DING) by the signed-in account: raises the comment's count and answers the new count. */
    public void commentAction(long topicId, long commentId, CommentActionType type,
                              CyanRequestListener<CommentActionResp> listener) throws CyanException {
        CommentActionResp resp = new CommentActionResp();
        synchronized (LOCK) {
            if (!signedIn()) { post(() -> listener.onRequestFailed(notLogin())); return; }
            Topic t = topicsById.get(topicId);
            Node n = t == null ? null : t.byId.get(commentId);
            if (n == null) {
                post(() -> listener.onRequestFailed(new CyanException(CyanException.CE_BAD_REQUEST, "评论不存在")));
                return;
            }
            resp.count = ++n.c.support_count;
        }
        post(() -> listener.onRequestSucceeded(resp));
    }

    /** "Uploads" a picture: the answer's url is the readable local file's own file: URI. */
    public void attachUpload(File file, CyanRequestListener<AttachementResp> listener) throws CyanException {
        if (file == null || !file.isFile() || !file.canRead()) {
            post(() -> listener.onRequestFailed(new CyanException(CyanException.CE_BAD_REQUEST, "图片读取失败")));
            return;
        }
        AttachementResp resp = new AttachementResp();
        resp.url = Uri.fromFile(file).toString();
        post(() -> listener.onRequestSucceeded(resp));
    }

    private static boolean signedIn() {
        return account != null && accessToken != null;
    }

    private static CyanException notLogin() {
        return new CyanException(CyanException.CE_NOT_LOGIN, "请先登录");
    }

    private static List<Node> newestFirst(List<Node> nodes) {
        List<Node> l = new ArrayList<Node>(nodes);
        Collections.reverse(l);
        return l;
    }

    private static ArrayList<Comment> page(List<Node> nodes, int size, int pageNo, int depth, int subSize) {
        ArrayList<Comment> out = new ArrayList<Comment>();
        if (size <= 0) return out;
        int from = (Math.max(pageNo, 1) - 1) * size;
        for (int i = from; i < nodes.size() && i < from + size; i++) out.add(copy(nodes.get(i), depth, subSize));
        return out;
    }

    /** A copy for the caller, with up to subSize replies (oldest first) on each of depth levels. */
    private static Comment copy(Node n, int depth, int subSize) {
        Comment c = new Comment();
        c.comment_id = n.c.comment_id;
        c.content = n.c.content;
        c.create_time = n.c.create_time;
        c.passport = n.c.passport;
        c.ip_location = n.c.ip_location;
        c.support_count = n.c.support_count;
        c.reply_count = n.replies.size();
        for (int i = 0; depth > 0 && i < n.replies.size() && i < subSize; i++) {
            c.comments.add(copy(n.replies.get(i), depth - 1, subSize));
        }
        return c;
    }
}
