/*
 * Tests the comments tab of the game details screen against the comment service stub. Comments are
 * seeded with comment(), the screen is opened, and the tab at index 1 is taken. The first test
 * checks reply display, newest-first order, refresh, the end of the list and likes that need
 * sign-in. The second test posts a comment and a reply through the editor activity and checks that
 * both appear on the same list.
 */
package com.example.leyugm;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.leyugm.fragment.game.details.CommentFragment;
import com.example.leyugm.main.CyanPostCommentActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.model.CyComment;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends GameDetailsSupport {

    @Test
    public void commentsTabListsTheTopicRefreshesAndKeepsLikes() throws Exception {
        cacheStartData();
        Field ids = CyanSdk.class.getDeclaredField("nextCommentId"); // 评论服务的评论id超出int
        ids.setAccessible(true);
        // 1L << 32 is 4294967296, which is above Integer.MAX_VALUE (2147483647), so every seeded
        // id falls outside the int range.
        ids.set(null, 1L << 32);
        long first = comment("g6", "路人甲", "第一条", 0);
        // A non-zero last argument makes this a reply to the first comment, which its row then
        // shows as "路人乙:说得对" with "回复(1)".
        comment("g6", "路人乙", "说得对", first);
        comment("g6", "路人丙", "第二条", 0);
        GameDetailsActivity a = open("g6");
        CommentFragment tab = tab(a, 1, CommentFragment.class);
        RecyclerView list = list(tab);
        View row = row(list, "第一条");
        assertTrue(shows(row, "路人甲") && shows(row, "刚刚") && shows(row, "路人乙:说得对") && shows(row, "回复(1)"));
        assertTrue(shows(list.getChildAt(0), "第二条")); // 新的在前
        // Binding the top holder to the replied row's position checks that the reply views are
        // filled in on a reused holder.
        OpenAndGiftTabsTest.bind(list, list.getChildAt(0), list.getChildAdapterPosition(row)); // 没回复的一行复用来显示有回复的
        assertTrue(shows(list.getChildAt(0), "路人乙:说得对"));
        // Binds the top holder back to its own position, so the later steps see the list as it
        // was.
        OpenAndGiftTabsTest.bind(list, list.getChildAt(0), 0);

        // Eight more top-level comments, 第3条 through 第10条, bring the topic to ten.
        for (int i = 3; i <= 10; i++) {
            comment("g6", "路人丁", "第" + i + "条", 0);
        }
        tab.onRefresh(); // 下拉刷新
        row(list, "第10条");
        // Ten rows: the two earlier top-level comments plus the eight new ones; the reply is shown
        // inside its parent's row and is not a row of its own.
        assertEquals(10, list.getAdapter().getItemCount());
        View post = a.findViewById(R.id.image_right_dow);
        ((AppBarLayout) a.findViewById(R.id.game_details_appbar)).setExpanded(false, true);
        waitUntil("the bar to fold", () -> post.getVisibility() == View.GONE);
        // The large fling reaches the bottom; the count is still 10 afterwards, so no further page
        // was appended.
        list.fling(0, 20000); // 滑到底：没有下一页了，显示发布按钮
        waitUntil("the end of the comments", () -> post.getVisibility() == View.VISIBLE);
        assertEquals(10, list.getAdapter().getItemCount());

        row(list, "第10条").findViewById(R.id.item_comment_zanimg).performClick(); // 未登录：去登录
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        signIn();
        // After signIn the same tap likes the comment: the count text becomes 1, a toast confirms
        // it, and one CyComment row stores the like count locally.
        row(list, "第10条").findViewById(R.id.item_comment_zanimg).performClick();
        TextView likes = row(list, "第10条").findViewById(R.id.item_comment_zannum);
        waitUntil("the like", () -> "1".equals(likes.getText().toString()));
        assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
        List<CyComment> kept = FinalDb.create(app()).findAll(CyComment.class);
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getDinnumber());
    }

    @Test
    public void postingACommentOrReplySignsInAndShowsItOnTheTab() throws Exception {
        cacheStartData();
        comment("g8", "路人甲", "农场好玩", 0);
        GameDetailsActivity a = open("g8");
        CommentFragment tab = tab(a, 1, CommentFragment.class);
        RecyclerView list = list(tab);
        row(list, "农场好玩");
        View post = a.findViewById(R.id.image_right_dow);
        assertEquals(View.VISIBLE, post.getVisibility());
        post.performClick(); // 未登录：去登录
        waitUntil("the login", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        signIn();
        post.performClick();
        waitUntil("the editor", () -> shadowOf(a).peekNextStartedActivity() != null);
        // The editor is built from the very intent the details screen started, as the system would
        // build it.
        CyanPostCommentActivity editor = Robolectric.buildActivity(CyanPostCommentActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        EditText text = editor.findViewById(CyanPostCommentActivity.EDIT_VIEW);
        // Text that is only whitespace is refused with a toast.
        text.setText("  ");
        CyanPostCommentActivity.checkBtn.performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        text.setText("我也来种菜");
        CyanPostCommentActivity.checkBtn.performClick();
        // Posting finishes the editor, and row throws unless the new comment is already on the
        // tab's list without a manual refresh.
        waitUntil("the post", editor::isFinishing);
        View mine = row(list, "我也来种菜");
        assertTrue(shows(mine, "玩家一号"));

        // The reply button on an existing row opens the editor in reply mode, with a hint that
        // names the author being answered.
        row(list, "农场好玩").findViewById(R.id.item_comment_huifu).performClick();
        waitUntil("the reply editor", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent reply = shadowOf(a).getNextStartedActivity();
        CyanPostCommentActivity replying = Robolectric.buildActivity(CyanPostCommentActivity.class, reply).setup().get();
        text = replying.findViewById(CyanPostCommentActivity.EDIT_VIEW);
        assertEquals("回复:@路人甲", text.getHint().toString());
        text.setText("一起种");
        CyanPostCommentActivity.checkBtn.performClick();
        // The reply appears in its parent's row as author:text, and the parent's reply count
        // becomes 1.
        waitUntil("the reply", () -> shows(list, "玩家一号:一起种"));
        assertTrue(shows(row(list, "农场好玩"), "回复(1)"));
    }
}
