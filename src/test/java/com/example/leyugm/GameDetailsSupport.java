/*
 * Shared helpers for the game-details tests. cacheStartData does what the start screen does: it
 * runs the started services and the four fetch utilities, then polls the local database until each
 * table is filled. open builds the details activity from a uuid alone. tab, list and row locate a
 * page's fragment, its RecyclerView and a visible row. signIn and comment act on the comment SDK,
 * and comment blocks through waitUntil until the SDK callbacks fill a shared array.
 */
package com.example.leyugm;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.ArticleTypeUtil;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.WebConfigUtil;
import com.example.leyugm.util.WebUserUtil;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

import net.tsz.afinal.FinalDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 游戏详情各测试共用：启动页缓存的数据、登录的用户、别的玩家发的评论 */
abstract class GameDetailsSupport extends AppTestSupport {

    /**
     * The utilities below take this MyApp instance twice per call, so one cast here serves every
     * call.
     */
    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** 启动页做的：缓存游戏类型、资讯类型、网站配置和礼包 */
    static void cacheStartData() throws Exception {
        runStartedServices();
        GameTypeUtil.getGameType(app(), app());
        ArticleTypeUtil.getArticleType(app(), app());
        WebConfigUtil.getWebConFig(app(), app());
        GiftUtil.getGiftAll(app(), app());
        // The four fetches return without waiting, so readiness is judged from stored data:
        // non-empty game and article types, a web config whose kfqq is set, and at least one Gift
        // row.
        waitUntil("the start data", () -> !GameTypeUtil.getSqlLitGameType(app()).isEmpty()
                && !ArticleTypeUtil.getSqlLitArticleType(app()).isEmpty()
                && WebConfigUtil.getSqlLitWebConFig(app()).getKfqq() != null
                && !FinalDb.create(app()).findAll(Gift.class).isEmpty());
    }

    /** 由二维码、通知等只带uuid打开详情 */
    static GameDetailsActivity open(String uuid) {
        Intent intent = new Intent(app(), GameDetailsActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("gameImage", "http://games.example:80/upload/" + uuid + ".png");
        // setup() drives create, start and resume, so the returned activity already has its views.
        return Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
    }

    /** 转到第index页，返回那页的Fragment */
    static <T extends Fragment> T tab(GameDetailsActivity a, int index, Class<T> type) {
        ViewPager pager = a.findViewById(R.id.game_details_viewpager);
        // ViewPager ignores setCurrentItem while it has no adapter, so the page is switched only
        // after the adapter arrives.
        waitUntil("the tabs", () -> pager.getAdapter() != null);
        pager.setCurrentItem(index);
        // Lookup is by class, not by index, so the first attached fragment of the requested type
        // is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static RecyclerView list(Fragment tab) {
        // getView() is null until the fragment has created its view, so call this only on a tab
        // whose page has been shown.
        return tab.getView().findViewById(R.id.recyclerView);
    }

    /** 列表中显示着这段文字的那一行 */
    static View row(RecyclerView list, String text) {
        // Only attached children are scanned, so a row scrolled out of the list is not found.
        waitUntil("a row with " + text, () -> shows(list, text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** 登录后应用存下的用户，并像登录页一样登录评论服务 */
    static void signIn() {
        Web_users user = new Web_users();
        user.setId(1);
        user.setName("玩家一号");
        user.setUserimg("/userImg/morenuser.png");
        user.setAppstate(1);
        WebUserUtil.savaOrUpdate(FinalDb.create(app()), user);
        // loginCy gives the comment SDK the same signed-in account that the stored user
        // represents.
        Robolectric.buildActivity(LoginActivity.class).setup().get().loginCy(user);
    }

    /** 另一位玩家在游戏的话题下发评论（replyId>0为回复），返回评论id */
    static long comment(String uuid, String nick, String text, long replyId) throws Exception {
        CyanSdk sdk = CyanSdk.getInstance(app());
        AccountInfo account = new AccountInfo();
        // Using the nickname as the refer id makes each nickname a separate commenter.
        account.isv_refer_id = nick;
        account.nickname = nick;
        // ids[0] holds the topic id and ids[1] the comment id, and 0 means no answer yet; an array
        // is used because the callbacks can only capture an effectively final local.
        long[] ids = new long[2];
        sdk.setAccountInfo(account, new CallBack() {
            public void success() {
            }

            public void error(CyanException e) {
            }
        });
        // The topic key is gameDetails- plus the uuid, for example gameDetails-g2.
        sdk.loadTopic("gameDetails-" + uuid, null, null, null, 3, 3, "indent", "indent", 30, 10, answer(r -> ids[0] = r.topic_id));
        waitUntil("the topic", () -> ids[0] > 0);
        // A replyId of 0 posts a top-level comment, and a positive id posts a reply to that
        // comment.
        sdk.submitComment(ids[0], text, replyId, null, 42, 0, "", GameDetailsSupport.<SubmitResp>answer(r -> ids[1] = r.id));
        waitUntil("the comment", () -> ids[1] > 0);
        return ids[1];
    }

    /**
     * A failed request throws an AssertionError carrying the SDK's error_msg.
     */
    static <T> CyanRequestListener<T> answer(java.util.function.Consumer<T> then) {
        return new CyanRequestListener<T>() {
            public void onRequestSucceeded(T data) {
                then.accept(data);
            }

            public void onRequestFailed(CyanException e) {
                throw new AssertionError(e.error_msg);
            }
        };
    }
}
