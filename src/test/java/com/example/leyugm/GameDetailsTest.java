/*
 * Robolectric tests of the game details screen. Each test first caches start data, then opens the
 * activity from either a list row serialized as JSON under "game" or a uuid alone. The assertions
 * check the header title, text views, tab titles and the intents that clicks start. waitUntil
 * polls wherever content arrives from a server. Comments posted through the support class feed the
 * tab counts and the hot-comment section.
 */
package com.example.leyugm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.main.AppManageActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.ImgBrowserActivity;
import com.example.leyugm.main.WebActivity;
import com.example.leyugm.model.AdminDomain;
import com.example.leyugm.model.AppIndexImgRotate;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest extends GameDetailsSupport {

    private static String title(GameDetailsActivity a) {
        // String.valueOf turns a null title into "null", so an unset header fails the assertion
        // rather than throwing.
        return String.valueOf(((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar)).getTitle());
    }

    private static String text(GameDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void openedFromAListShowsTheGameGivenByTheList() throws Exception {
        cacheStartData();
        AppIndexImgRotate row = new AppIndexImgRotate(); // 列表行给的游戏
        row.setG_uuid("g1");
        row.setGameName("斗破仙域");
        row.setG_type("1,6");
        row.setG_num(128560);
        row.setI_name("上线送满V，仙侠修真大世界");
        row.setG_image("/upload/g1.png");
        row.setG_size("156.2M");
        Intent intent = new Intent(app(), GameDetailsActivity.class);
        intent.putExtra("gameImage", row.getG_image());
        intent.putExtra("game", JSON.toJSONString(row));
        GameDetailsActivity a = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();

        assertEquals("斗破仙域", title(a));
        // The type list "1,6" maps through the cached game types to two names joined by " | ". A
        // player count of 128560 shows as 12.86万: 128560 / 10000 = 12.856, rounded to two places.
        assertEquals("角色扮演 | 仙侠修真  12.86万人在玩", text(a, R.id.game_details_leixin_number));
        assertEquals("上线送满V，仙侠修真大世界", text(a, R.id.game_details_jianjie));
        assertEquals("立即下载(156.2M)", text(a, R.id.game_details_download));
        ImageView icon = a.findViewById(R.id.game_details_gameimage);
        waitUntil("the icon", () -> icon.getDrawable() != null);
        // The second activity reuses the same intent after the icon has loaded. Only widths are
        // compared, because blurring changes the pixels.
        GameDetailsActivity again = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get(); // 图已缓存：背景是它模糊后的图
        assertEquals(((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth(), background(again).getWidth());
    }

    private static Bitmap background(GameDetailsActivity a) {
        ImageView blur = a.findViewById(R.id.image_url_jianbian);
        // The blurred background must be visible before its bitmap is read.
        assertEquals(View.VISIBLE, blur.getVisibility());
        return ((BitmapDrawable) blur.getDrawable()).getBitmap();
    }

    @Test
    public void openedByUuidAloneAsksTheServer() throws Exception {
        cacheStartData();
        GameDetailsActivity unknown = open("nosuchgame");
        // An unknown uuid gets a message from the server, shown as a toast.
        waitUntil("the server's msg", () -> "游戏不存在".equals(ShadowToast.getTextOfLatestToast()));
        unknown.findViewById(R.id.share_close_publish).performClick(); // 没拿到分享域名：不分享
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertEquals(BitmapFactory.decodeResource(app().getResources(), R.mipmap.network_disconnected).getWidth(),
                background(unknown).getWidth()); // 图没有缓存：背景是占位图

        GameDetailsActivity a = open("g5");
        waitUntil("the game from the server", () -> "暗影猎手".equals(title(a)));
        // 9800 is under ten thousand, so it is shown as a plain number, unlike 12.86万.
        assertEquals("动作冒险 | 竞技格斗  9800人在玩", text(a, R.id.game_details_leixin_number));
        assertEquals("立即下载(120.8M)", text(a, R.id.game_details_download));
    }

    @Test
    public void tabTitlesCountTheGamesCommentsAndGifts() throws Exception {
        cacheStartData();
        long first = comment("g2", "路人甲", "好玩", 0);
        // A reply counts toward the comment total too, so the comment tab reads 评论(2).
        comment("g2", "路人乙", "同意", first);
        GameDetailsActivity a = open("g2");
        TabLayout tabs = a.findViewById(R.id.game_details_tab);
        waitUntil("the tabs", () -> tabs.getTabCount() == 4);
        // The four tab titles are joined so one assertion checks their order and both counts.
        assertEquals("详情 评论(2) 开服 礼包(1)", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
    }

    @Test
    public void detailTabShowsTheGameAndOpensItsParts() throws Exception {
        cacheStartData();
        long hot = comment("g1", "路人丙", "画面不错", 0);
        comment("g1", "路人丁", "是的", hot);
        GameDetailsActivity a = open("g1");
        View screen = a.getWindow().getDecorView();
        waitUntil("the detail tab", () -> shows(screen, "加入QQ群：660000"));
        // A reply in the hot-comment section is shown as nickname:text.
        waitUntil("the hot comments", () -> shows(screen, "路人丁:是的"));
        assertTrue(shows(screen, "《斗破仙域》是一款上线送满V") && shows(screen, "登录即送VIP2") && shows(screen, "单日充值满100元返利20%"));
        assertTrue(shows(a.findViewById(R.id.item_game_info_vip), "VIP4") && shows(screen, "500元"));
        // The share domain is cached in the AdminDomain table.
        assertEquals("http://www.games.example", FinalDb.create(app()).findAll(AdminDomain.class).get(0).getDomain());

        // 资讯：[类型] 标题，点开文章页
        ListView articles = a.findViewById(R.id.item_game_info_zhixun);
        assertTrue(shows(articles, "[新闻]") && shows(articles, "《斗破仙域》全新版本今日上线"));
        // The click should open WebActivity with the article's info.html URL.
        articles.getChildAt(1).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/app/article/info.html?aid=1"));

        // 宣传图：从点的那张开始浏览，翻页，轻点关闭
        ViewGroup pictures = a.findViewById(R.id.item_game_info_imglayout);
        assertEquals(3, pictures.getChildCount());
        // Clicking the second of three pictures opens the browser at 2/3, shown as position + 1
        // over the count.
        pictures.getChildAt(1).performClick();
        ImgBrowserActivity browser = Robolectric.buildActivity(ImgBrowserActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        TextView page = browser.findViewById(R.id.detail);
        assertEquals("2/3", page.getText().toString());
        ViewPager images = browser.findViewById(R.id.images);
        images.setCurrentItem(2);
        assertEquals("3/3", page.getText().toString());
        // The last attached child is taken as the page that was just shown.
        View shown = images.getChildAt(images.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, which should finish the
        // browser.
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(browser.isFinishing());

        // 相关推荐：打开那个游戏的详情
        assertTrue(shows(screen, "修仙问道") && shows(screen, "6.70万人在玩"));
        ((ViewGroup) a.findViewById(R.id.item_game_info_xgtj1)).getChildAt(0).findViewById(R.id.item_game_info_tuijian).performClick();
        Intent related = shadowOf(a).getNextStartedActivity();
        assertEquals("修仙问道", JSON.parseObject(related.getStringExtra("game"), AppIndexImgRotate.class).getGameName());

        // QQ群、意见反馈、申请返利
        a.findViewById(R.id.item_game_info_qqqun).performClick();
        // %3D is the URL-encoded '=', so the link carries k=stubqunkeyandroid.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("k%3Dstubqunkeyandroid"));
        a.findViewById(R.id.item_game_info_fankui).performClick();
        // Feedback and the rebate request both open the same QQ chat.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=80000", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.item_game_fanlishenqing).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=80000", shadowOf(a).getNextStartedActivity().getDataString());

        // 热门评论，查看更多评论转到评论页
        TextView more = a.findViewById(R.id.item_game_info_comment_chakangengduo);
        assertEquals("查看更多评论(2)", more.getText().toString());
        assertTrue(shows(screen, "画面不错"));
        more.performClick();
        // Page index 1 is the comment tab, matching the tab order 详情, 评论, 开服, 礼包.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.game_details_viewpager)).getCurrentItem());
    }

    @Test
    public void shareHandsTheGameAndItsPageToTheShareChooser() throws Exception {
        cacheStartData();
        GameDetailsActivity a = open("g3");
        View screen = a.getWindow().getDecorView();
        // Waiting for both the detail tab and the server-filled title ensures that the share text
        // has the game name and the page link.
        waitUntil("the detail tab", () -> shows(screen, "加入QQ群"));
        waitUntil("the header", () -> "三国卡牌传".equals(title(a)));
        a.findViewById(R.id.share_close_publish).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("三国卡牌传", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, the intro and the page URL, built from the cached domain plus
        // /gameDetails/ and the uuid with .html.
        assertEquals("三国卡牌传\n三国名将卡牌策略\nhttp://www.games.example/gameDetails/g3.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadBadgeOpensAppManagement() throws Exception {
        cacheStartData();
        GameDetailsActivity a = open("g4");
        // The download count badge opens app management.
        a.findViewById(R.id.image_num).performClick();
        assertEquals(AppManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
