/*
 * Drives the game tab's recommend and choiceness pages under Robolectric. Each test taps entries,
 * type shortcuts, list rows, the floating button and the gift label, and checks which screen each
 * tap starts and with which extra. Every test starts the app, takes the fragment's root view, and
 * waits for a known text before its first tap, so the taps come after the list has loaded. The
 * h2400dp qualifier gives a 2400dp-tall screen, so more rows of each list are laid out at once.
 */
package com.example.leyugm;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.example.leyugm.fragment.game.ChoicenessFragment;
import com.example.leyugm.fragment.game.recommend.RecommendFragment;
import com.example.leyugm.fragment.gift.main.GiftMainFragment;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.WebActivity;
import com.example.leyugm.main.gametype.GameTypeActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game tab's recommend and choiceness pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class GameTabTest extends BrowseSupport {

    @Test
    public void recommendEntriesOpenTheirGameOrArticle() throws Exception {
        MainActivity main = startApp();
        // The first tab is selected explicitly so that the recommend page is the one shown before
        // its view is read.
        find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
        View page = fragment(main, RecommendFragment.class).getView();
        // Waiting for one entry's text means the entries are bound before any of them is tapped.
        waitUntil("the recommend entries", () -> text(page, "修仙问道：问道长生") != null);
        tap(page, "斗破仙域：满V仙侠");
        // The game entry must start GameDetailsActivity whose "game" extra, a JSON text, holds g1
        // as g_uuid.
        opens(main, GameDetailsActivity.class, "game", "\"g_uuid\":\"g1\"");
        tap(page, "《斗破仙域》全新版本今日上线");
        // The article entry must start WebActivity whose "url" extra holds the article path with
        // aid=1.
        opens(main, WebActivity.class, "url", "/app/article/info.html?aid=1");
    }

    @Test
    public void choicenessBannerShortcutsRowsLabelsAndQq() throws Exception {
        MainActivity main = startApp();
        View page = fragment(main, ChoicenessFragment.class).getView();
        waitUntil("the choiceness rows", () -> text(page, "精彩：修仙问道") != null);
        // The Banner's first child is taken as its ViewPager, and its adapter must hold exactly 3
        // pages.
        ViewPager banner = (ViewPager) ((ViewGroup) find(page, Banner.class)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        // Nothing in the test changes the page, so reaching item 1 shows that the banner turns on
        // its own.
        waitUntil("the banner to turn", () -> banner.getCurrentItem() == 1);

        // One shortcut is checked through its "title" extra and the other through its "id" extra,
        // "26".
        tap(page, "满V游戏");
        opens(main, GameTypeActivity.class, "title", "满V游戏");
        tap(page, "休闲游戏");
        opens(main, GameTypeActivity.class, "id", "26");
        tap(page, "斗破仙域");
        opens(main, GameDetailsActivity.class, "game", "\"g_uuid\":\"g1\"");
        // This row is opened through its header image rather than its text, and it must start
        // details for g6.
        row(page, "热门：蜀山剑侠").findViewById(R.id.item_game_item_header_image).performClick();
        opens(main, GameDetailsActivity.class, "game", "\"g_uuid\":\"g6\"");

        // g1: gifts, rebate; g3: gifts, isrebate 1; g7: no gift
        assertTrue(row(page, "斗破仙域").findViewById(R.id.item_game_libao).isShown());
        assertTrue(row(page, "斗破仙域").findViewById(R.id.item_game_fanli).isShown());
        assertTrue(row(page, "三国卡牌传").findViewById(R.id.item_game_libao).isShown());
        assertFalse(row(page, "三国卡牌传").findViewById(R.id.item_game_fanli).isShown());
        assertFalse(row(page, "热血格斗").findViewById(R.id.item_game_libao).isShown());

        // The floating button must start an ACTION_VIEW intent whose data ends with uin=80000. The
        // data string is also the assertion message, so a failure prints it.
        page.findViewById(R.id.fab).performClick();
        Intent qq = started(main);
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString(), qq.getDataString().endsWith("uin=80000"));

        // Tapping the 礼包 label must switch the main screen to its gift tab. The gift fragment
        // becomes visible, the bottom gift button becomes checked, and this page is hidden.
        tap(page, "礼包");
        // The null check comes first, so the condition can run before the gift fragment has been
        // added.
        waitUntil("the gift tab", () -> fragment(main, GiftMainFragment.class) != null && fragment(main, GiftMainFragment.class).isVisible());
        assertTrue(((RadioButton) main.findViewById(R.id.b_nav_gift)).isChecked());
        assertFalse(page.isShown());
    }
}
