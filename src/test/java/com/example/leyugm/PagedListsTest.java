/*
 * Drives the main screen's paged lists under Robolectric against an AppServer started once for the
 * class with five copies of each game. Each test reaches a list through page(), which taps a
 * bottom-navigation item and then a top tab. It then watches the RecyclerView's item count grow as
 * scrolling asks for further pages. The expected counts (50 then 60 new games, 30 per board, 25
 * exclusive gifts, 45 open games) follow from that fivefold data. The helpers share no state
 * beyond the running server and the activity passed in. The failure test stops the server and
 * starts it again with five copies before it ends.
 */
package com.example.leyugm;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.leyugm.fragment.game.ChoicenessFragment;
import com.example.leyugm.fragment.game.NewGameFragment;
import com.example.leyugm.fragment.gameopen.GameOpenAboutFragment;
import com.example.leyugm.fragment.gameopen.GameOpenAlreadyFragment;
import com.example.leyugm.fragment.gameopen.GameOpenTodayFragment;
import com.example.leyugm.fragment.gift.ExclusiveFragment;
import com.example.leyugm.fragment.gift.GiftNewFragment;
import com.example.leyugm.fragment.sort.DownSortFragment;
import com.example.leyugm.fragment.sort.GoodSortFragment;
import com.example.leyugm.fragment.sort.NewSortFragment;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.gift.detail.GiftDetailActivity;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.view.DownloadProgressButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paged lists of the main screen's tabs, on the server's data with five copies of each game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PagedListsTest extends BrowseSupport {

    @BeforeClass
    public static void moreData() throws Exception {
        startServerWithCopies(5);
    }

    /** A user's tap on the bottom tab, then on the page's top tab. */
    private static View page(MainActivity main, int navId, int tab, Class<? extends Fragment> type) {
        main.findViewById(navId).performClick();
        // The fragment for the bottom tab may appear only after the click is handled, so it is
        // awaited before it is looked up.
        waitUntil("the tab", () -> fragment(main, type) != null);
        // The top TabLayout is found in the parent fragment's view, not in the page's own view;
        // after the tab is selected, the chosen fragment's view is returned for the tests to read
        // rows from.
        find(fragment(main, type).getParentFragment().getView(), TabLayout.class).getTabAt(tab).select();
        return fragment(main, type).getView();
    }

    private static int rows(View page) {
        // This counts adapter items, not laid-out children, so rows off screen count too, and so
        // does the footer row once it is added.
        return find(page, RecyclerView.class).getAdapter().getItemCount();
    }

    /** Scrolls on until all the rows and the no-more footer are there. */
    private static void readToTheEnd(View page, int all) {
        // Each poll scrolls to the end again, so every new page gets its own scroll; the loop
        // stops at all plus one items, the extra one being the footer that holds the no-more text
        // (for 25 gifts it waits for 26 items).
        waitUntil("all " + all + " rows and the end", () -> {
            scrollToEnd(page);
            return rows(page) == all + 1 && text(page, "没有更多了！") != null;
        });
    }

    /** The list comes to rest on its last row (a scroll that ends there). */
    private static void restOnTheLastRow(RecyclerView list) {
        // A one-pixel smooth scroll that is stopped at once takes the list into a scrolling state
        // and back to idle at its current position; the tests use this to make the list rest on
        // its last row more than once.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    /** Lets the main thread take the answers that come within a second. */
    private static void aSecond() {
        // This waits on a fixed span of wall-clock time rather than a condition, so answers that
        // arrive late are taken before the test checks that nothing more changed.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newGamesByDayPagedRefreshedToTheEnd() throws Exception {
        MainActivity main = startApp();
        View page = page(main, R.id.b_nav_game, 2, NewGameFragment.class);
        // The first page holds 50 rows, and the second page brings the total to 60, which is the
        // whole list; a third scroll to the end brings only the end message.
        waitUntil("the first page of 50", () -> rows(page) == 50);
        // This is today's date in the format the sticky header uses; once the list is laid out,
        // the header at the top must show it.
        String today = SystemHelper.getTimetoString(new Date());
        waitUntil("the sticky header", () -> today.equals(shown(page, R.id.tv_sticky_header_view)));
        // This row carries its own header view, which must be visible and show the date one day
        // earlier (86400000 ms before now), so the row opens a new day's group.
        View yesterday = row(page, "暗影猎手").findViewById(R.id.tv_sticky_header_view);
        assertTrue(yesterday.isShown());
        assertEquals(SystemHelper.getTimetoString(new Date(System.currentTimeMillis() - 86400000L)), ((TextView) yesterday).getText());

        scrollToEnd(page);
        waitUntil("the second page", () -> rows(page) == 60);
        scrollToEnd(page);
        // In this list the end is reported by a toast with the no-more text, not by a footer row.
        waitUntil("the end of the list", () -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
        // A pull to refresh drops the second page and loads the first again, so the count goes
        // back from 60 to 50.
        pull(page);
        waitUntil("the first page again", () -> rows(page) == 50);
    }

    @Test
    public void rankingBoardsInTheServersOrdersPagedOpeningGames() throws Exception {
        MainActivity main = startApp();
        View good = page(main, R.id.b_nav_sort, 0, GoodSortFragment.class);
        View fresh = page(main, R.id.b_nav_sort, 1, NewSortFragment.class);
        View down = page(main, R.id.b_nav_sort, 2, DownSortFragment.class);
        // Each board's first page holds 30 rows.
        waitUntil("the three boards", () -> rows(good) == 30 && rows(fresh) == 30 && rows(down) == 30);
        // each board's first two games (five copies each) by its order: goodsort, newest, downloads
        String[][] firsts = {{"蜀山剑侠", "斗破仙域"}, {"魔域传奇", "暗影猎手"}, {"消消乐园", "斗破仙域"}};
        View[] boards = {good, fresh, down};
        for (int i = 0; i < 3; i++) {
            // The five copies of a game sit next to each other in the board's order, so the first
            // game's first copy is ranked 1 and the second game's first copy is ranked 6; this
            // checks both the order and the grouping.
            assertEquals("1", shown(row(boards[i], firsts[i][0]), R.id.item_game_sort_index));
            assertEquals("6", shown(row(boards[i], firsts[i][1]), R.id.item_game_sort_index));
        }

        tap(down, "斗破仙域");
        // The started intent carries the whole game as JSON under "game", and its g_uuid must be
        // g1.
        opens(main, GameDetailsActivity.class, "game", "\"g_uuid\":\"g1\"");
        // The download board ends after 60 rows, two pages of 30.
        readToTheEnd(down, 60);
    }

    @Test
    public void giftTabsPagedOpeningDetailsAndLoginForAClaim() throws Exception {
        MainActivity main = startApp();
        View fresh = page(main, R.id.b_nav_gift, 0, GiftNewFragment.class);
        View exclusive = page(main, R.id.b_nav_gift, 1, ExclusiveFragment.class);
        // Each tab must show only its own kind of gift: the first name only on the new tab, the
        // second only on the exclusive tab.
        waitUntil("ten gifts a page", () -> rows(fresh) >= 10 && rows(exclusive) >= 10);
        assertTrue(shows(fresh, "新手礼包") && !shows(fresh, "独家VIP礼包"));
        assertTrue(shows(exclusive, "独家VIP礼包") && !shows(exclusive, "新手礼包"));

        tap(exclusive, "独家VIP礼包");
        opens(main, GiftDetailActivity.class, "gift", "\"name\":\"独家VIP礼包\"");
        // The claim button inside a row leads to the login screen, which is checked through the
        // class of the next started activity.
        row(exclusive, "独家VIP礼包").findViewById(R.id.gift_btn_lingqu).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        // The exclusive tab ends after 25 gifts plus the footer row.
        readToTheEnd(exclusive, 25);
    }

    @Test
    public void openingTabsTodayComingAndOpenPagedOpeningGames() throws Exception {
        MainActivity main = startApp();
        View today = page(main, R.id.b_nav_opengm, 0, GameOpenTodayFragment.class);
        View coming = page(main, R.id.b_nav_opengm, 1, GameOpenAboutFragment.class);
        View open = page(main, R.id.b_nav_opengm, 2, GameOpenAlreadyFragment.class);
        // Today's list may hold fewer than a full page, so the test only waits for it to be
        // non-empty; the coming and open lists fill a first page of 30.
        waitUntil("the three lists", () -> rows(today) > 0 && rows(coming) == 30 && rows(open) == 30);
        RecyclerView todays = find(today, RecyclerView.class);
        // Only the laid-out children are checked, and each opening time must begin with today's
        // month and day.
        for (int i = 0; i < todays.getChildCount(); i++) {
            String time = shown(todays.getChildAt(i), R.id.item_gameopen_nobtn_opentime);
            assertTrue(time, time.startsWith(SystemHelper.dateToString(new Date(), "MM-dd")));
        }
        // coming: the earliest first (in an hour); open: the latest first (an hour ago)
        assertEquals("战魂3区", shown(coming, R.id.item_gameopen_nobtn_openname));
        assertEquals("蜀国1服", shown(open, R.id.item_gameopen_nobtn_openname));
        // A server that is already open must not appear among the coming ones.
        assertFalse(shows(coming, "蜀国1服"));

        tap(open, "蜀国1服");
        // Here the details screen gets only the game's uuid g3 under "uuid", while the ranking
        // board passes the whole game as JSON.
        opens(main, GameDetailsActivity.class, "uuid", "g3");
        // The open list holds 45 servers in all: a page of 30 and then one of 15.
        readToTheEnd(open, 45);
    }

    @Test
    public void newGamesShowAPageAskedForAgainOrOutdatedByAPullOnce() throws Exception {
        MainActivity main = startApp();
        View page = page(main, R.id.b_nav_game, 2, NewGameFragment.class);
        waitUntil("the first page of 50", () -> rows(page) == 50);
        RecyclerView list = find(page, RecyclerView.class);
        // The name of the top row is kept so that the test can later check that the list starts
        // from the refreshed first page.
        String newest = shown(list.getChildAt(0), R.id.item_game_gamename);
        list.scrollToPosition(49);
        waitUntil("the last row", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == 49);
        // The list rests on its last row twice, so the next page is asked for twice; after the
        // following second the count must be exactly 60, meaning the page was added only once.
        restOnTheLastRow(list);
        restOnTheLastRow(list);
        waitUntil("the second page", () -> rows(page) >= 60);
        aSecond();
        assertEquals(60, rows(page));

        // The pull brings the list back to the first page of 50.
        pull(page);
        waitUntil("the first page again", () -> rows(page) == 50);
        list.scrollToPosition(49);
        waitUntil("the last row", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == 49);
        restOnTheLastRow(list);
        pull(page); // 下一页还没答复就下拉刷新
        // The answer to the next-page request may arrive during this second, after the refresh has
        // started.
        aSecond();
        list.scrollToPosition(0);
        // The top row must still be the newest game, so no late page may be placed ahead of the
        // refreshed one.
        waitUntil("the top", () -> newest.equals(shown(list.getChildAt(0), R.id.item_game_gamename)));
        // Either count passes: 60 if the late page was added after the refresh, 50 if it was
        // dropped.
        assertTrue(rows(page) == 50 || rows(page) == 60);
    }

    @Test
    public void aFailedNextPageShowsTheErrorViewAndItsReloadTheListAgain() throws Exception {
        MainActivity main = startApp();
        // Each pair holds a bottom-tab id and a top-tab index; it matches, by position, a fragment
        // class in types, and all three loops index both arrays with the same i.
        int[][] tabs = {{R.id.b_nav_gift, 0}, {R.id.b_nav_gift, 1}, {R.id.b_nav_sort, 0}, {R.id.b_nav_sort, 1}, {R.id.b_nav_sort, 2},
                {R.id.b_nav_opengm, 0}, {R.id.b_nav_opengm, 1}, {R.id.b_nav_opengm, 2}};
        Class<?>[] types = {GiftNewFragment.class, ExclusiveFragment.class, GoodSortFragment.class, NewSortFragment.class, DownSortFragment.class,
                GameOpenTodayFragment.class, GameOpenAboutFragment.class, GameOpenAlreadyFragment.class};
        View[] pages = new View[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            // Each list loads its first page while the server is running, so any error below can
            // only come from a next-page request.
            View p = pages[i] = page(main, tabs[i][0], tabs[i][1], types[i].asSubclass(Fragment.class));
            waitUntil("the first page", () -> rows(p) > 0);
        }
        // With the server stopped, scrolling to the end makes the next-page request fail, and
        // every page must show the retry text instead of more rows.
        AppServer.stop();
        for (int i = 0; i < tabs.length; i++) {
            View p = page(main, tabs[i][0], tabs[i][1], types[i].asSubclass(Fragment.class));
            scrollToEnd(p);
            waitUntil("the error view of " + types[i].getSimpleName(), () -> text(p, "网络出错了，点击重试") != null);
        }
        // The server starts again with the same five copies; tapping the retry text on each page
        // must replace it with the visible RecyclerView.
        startServerWithCopies(5);
        for (int i = 0; i < tabs.length; i++) {
            View p = page(main, tabs[i][0], tabs[i][1], types[i].asSubclass(Fragment.class));
            tap(p, "网络出错了，点击重试");
            waitUntil("the list again in " + types[i].getSimpleName(), () -> text(p, "网络出错了，点击重试") == null && find(p, RecyclerView.class).isShown());
        }
    }

    @Test
    public void redrawnRowsListenOnceForTheirGamesDownloads() throws Exception {
        MainActivity main = startApp();
        // These four lists hold download buttons: the choiceness tab, new games, the good-sort
        // board and the open games.
        int[][] tabs = {{R.id.b_nav_game, 1}, {R.id.b_nav_game, 2}, {R.id.b_nav_sort, 0}, {R.id.b_nav_opengm, 2}};
        Class<?>[] types = {ChoicenessFragment.class, NewGameFragment.class, GoodSortFragment.class, GameOpenAlreadyFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            View p = page(main, tabs[i][0], tabs[i][1], types[i].asSubclass(Fragment.class));
            waitUntil("the rows of " + types[i].getSimpleName(), () -> find(p, v -> v instanceof DownloadProgressButton && v.isShown()) != null);
            for (int k = 0; k < 2; k++) { // 列表原地重画（刷新、滚回来）
                // Some of these pages use a ListView and others a RecyclerView, so the adapter is
                // notified through whichever one is showing; two notifications redraw every
                // visible row twice.
                View list = find(p, v -> (v instanceof RecyclerView || v instanceof ListView) && v.isShown());
                if (list instanceof ListView) ((BaseAdapter) ((ListView) list).getAdapter()).notifyDataSetChanged();
                else ((RecyclerView) list).getAdapter().notifyDataSetChanged();
                // This waits until the layout pass caused by the notification has run.
                waitUntil("the redrawn rows", () -> !list.isLayoutRequested());
            }
        }
        aSecond(); // 精选页在另起的线程上登记
        // Each key joins the receiver's identity hash with an action, so a receiver registered
        // twice for the same action counts 2, while different receivers or actions are counted
        // apart; only actions with the update.ui prefix are counted.
        Map<String, Integer> registrations = new HashMap<>();
        for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            for (int a = 0; a < r.intentFilter.countActions(); a++) {
                if (r.intentFilter.getAction(a).startsWith("com.example.leyugm.update.ui")) {
                    registrations.merge(System.identityHashCode(r.broadcastReceiver) + r.intentFilter.getAction(a), 1, Integer::sum);
                }
            }
        }
        // Collections.max throws on an empty collection, so emptiness is checked first; a maximum
        // of 1 then means that, after the redraws, no receiver is registered twice for the same
        // action.
        assertFalse(registrations.isEmpty());
        assertEquals(1, (int) Collections.max(registrations.values()));
    }
}
