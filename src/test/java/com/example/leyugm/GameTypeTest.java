/*
 * Tests the game type screen that the choiceness page's type shortcuts open. It checks the title,
 * one tab per subtype with that subtype's games, the default when no extras are given, and a list
 * that fails while the server is stopped and then reloads after the server restarts. The shortcut
 * helper only captures the intent the main screen starts. Each test builds GameTypeActivity from
 * that intent itself, so a test can stop the server between the two steps. Tab pages are found by
 * the "id" argument of their fragment, not by position.
 */
package com.example.leyugm;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.leyugm.fragment.game.ChoicenessFragment;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.gametype.GameTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game types screen, and a list's empty and error views with its reload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GameTypeTest extends BrowseSupport {

    /** What the choiceness page's shortcut of that type starts. */
    private static Intent shortcut(String name) throws Exception {
        // Starts the app, waits for the shortcut's text and taps it. It then returns the intent
        // started from the main activity without launching that intent.
        MainActivity main = startApp();
        View page = fragment(main, ChoicenessFragment.class).getView();
        waitUntil("the type shortcuts", () -> text(page, name) != null);
        tap(page, name);
        return started(main);
    }

    /** The page of the level-2 type with that id. */
    private static View tab(GameTypeActivity activity, int typeId) {
        // The comparison is made as text because the fragment's "id" argument is read as a String.
        // When no fragment matches, the test fails with an AssertionError that names the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (String.valueOf(typeId).equals(f.getArguments().getString("id"))) return f.getView();
        }
        throw new AssertionError("no tab for type " + typeId);
    }

    private static String title(GameTypeActivity types) {
        return ((TextView) types.findViewById(R.id.title_biaoti)).getText().toString();
    }

    @Test
    public void shortcutOpensItsTypeWithATabPerSubtypeListingItsGames() throws Exception {
        GameTypeActivity types = Robolectric.buildActivity(GameTypeActivity.class, shortcut("BT游戏")).setup().get();
        assertEquals("BT游戏", title(types));
        assertEquals(Arrays.asList("角色扮演", "竞技格斗", "卡牌策略", "休闲益智", "动作冒险", "仙侠修真"),
                shownTexts(types.findViewById(R.id.game_type_tab)));
        // Type ids 1, 2 and 3 belong to the first three subtype tabs in order. So id 2 is 竞技格斗 and
        // id 3 is 卡牌策略, which sits at pager index 2.
        View fight = tab(types, 2), cards = tab(types, 3);
        waitUntil("the games of BT游戏 in each subtype", () -> shows(fight, "热血格斗") && shows(cards, "策略帝国"));
        assertTrue(shows(fight, "暗影猎手") && shows(cards, "三国卡牌传"));
        assertFalse(shows(fight, "王者战魂")); // 竞技格斗 of 满V游戏

        stripAbovePages(types.findViewById(R.id.game_type_tab), types.findViewById(R.id.game_type_viewpager));
        // Clicking a tab's label must move the pager to that tab's index, which is 2 for the third
        // label.
        text(types.findViewById(R.id.game_type_tab), "卡牌策略").performClick();
        assertEquals(2, ((ViewPager) types.findViewById(R.id.game_type_viewpager)).getCurrentItem());
        tap(cards, "三国卡牌传");
        opens(types, GameDetailsActivity.class, "game", "\"g_uuid\":\"g3\"");
    }

    @Test
    public void withoutATypeItIsTheDefaultTitleAndType24() throws Exception {
        startApp();
        // Built with no intent, the screen must fall back to the default title 游戏类型. Its
        // role-playing tab (id 1) must list 满V游戏 games and must not list 消消乐园.
        GameTypeActivity types = Robolectric.buildActivity(GameTypeActivity.class).setup().get();
        assertEquals("游戏类型", title(types));
        View rpg = tab(types, 1);
        waitUntil("the 满V游戏 role-playing games", () -> shows(rpg, "魔域传奇") && shows(rpg, "斗破仙域"));
        assertFalse(shows(rpg, "消消乐园"));
    }

    @Test
    public void aFailedListShowsTheErrorViewAndItsReloadTheDataOrTheEmptyView() throws Exception {
        // The intent is taken while the server runs, because the shortcut needs the choiceness
        // page loaded. The server is stopped only before the type screen is built, so both tab
        // lists fail.
        Intent bt = shortcut("BT游戏");
        AppServer.stop();
        GameTypeActivity types = Robolectric.buildActivity(GameTypeActivity.class, bt).setup().get();
        View fight = tab(types, 2), rpg = tab(types, 1);
        waitUntil("the error views", () -> text(fight, "网络出错了，点击重试") != null && text(rpg, "网络出错了，点击重试") != null);
        // The server is restarted before the taps, so the reloads succeed. 竞技格斗 gets its games
        // back, and 角色扮演, which has no BT game, shows the empty view 暂无数据.
        AppServer.start();
        tap(fight, "网络出错了，点击重试");
        tap(rpg, "网络出错了，点击重试");
        waitUntil("the data after the reload", () -> shows(fight, "热血格斗"));
        waitUntil("the empty view: no BT role-playing game", () -> text(rpg, "暂无数据") != null);
        // Once data is shown, the error view's text must be gone from the tab.
        assertFalse(shows(fight, "网络出错了"));
    }
}
