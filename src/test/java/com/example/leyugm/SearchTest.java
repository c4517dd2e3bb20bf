/*
 * Tests the search flow under Robolectric: the search screen's hot words and history, the results
 * screen's game and gift tabs, and a new search started from the results screen. History is read
 * straight from the FinalDb table of HistorySearch rows, so the assertions see what the screens
 * saved, not what they show. results() starts the app first and then builds the results activity
 * with the word in the "name" extra, the same extra each search is expected to pass on.
 */
package com.example.leyugm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.gamesearch.SearchActivity;
import com.example.leyugm.main.gamesearch.SearchResultActivity;
import com.example.leyugm.main.gamesearch.fragment.SearchGameFragment;
import com.example.leyugm.main.gamesearch.fragment.SearchGiftFragment;
import com.example.leyugm.model.HistorySearch;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BrowseSupport {

    private static List<String> history() {
        List<String> words = new ArrayList<>();
        // The names come in the order findAll returns them, and the assertions compare them with a
        // list in the order the words were searched.
        for (HistorySearch h : FinalDb.create(RuntimeEnvironment.getApplication()).findAll(HistorySearch.class)) words.add(h.getName());
        return words;
    }

    /** Types the word into the screen's box and presses its search button. */
    private static void search(Activity screen, String word) {
        ((EditText) screen.findViewById(R.id.search_ed_sousuo)).setText(word);
        screen.findViewById(R.id.search_tx_sousuo).performClick();
    }

    private static SearchResultActivity results(String word) throws Exception {
        // The app is started before the results screen is built.
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", word);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    @Test
    public void searchShowsHotWordsAndHistoryAndSavesEachWordOnce() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.main_search).performClick();
        // The main screen's search button only starts an intent, and Robolectric does not launch
        // started activities, so the test builds SearchActivity from that intent itself.
        Intent toSearch = started(main);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        assertEquals(Arrays.asList("斗破", "三国", "格斗", "消消乐", "仙", "传奇"), shownTexts(search.findViewById(R.id.search_rm_warplin)));
        // With nothing saved yet, the history section stays hidden.
        assertFalse(search.findViewById(R.id.search_history_lin).isShown());

        // An empty word starts nothing.
        search(search, "");
        assertNull(shadowOf(search).getNextStartedActivity());
        search(search, "斗破");
        opens(search, SearchResultActivity.class, "name", "斗破");
        // The search screen finishes itself once the results are started, so each later step
        // builds a new instance from the same intent.
        assertTrue(search.isFinishing());

        search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        // The new instance lists the searched word as history; tapping it searches again, and
        // tapping a hot word adds that word.
        assertEquals(Arrays.asList("斗破"), shownTexts(search.findViewById(R.id.search_bd_warplin)));
        tap(search.findViewById(R.id.search_bd_warplin), "斗破");
        opens(search, SearchResultActivity.class, "name", "斗破");
        search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        tap(search.findViewById(R.id.search_rm_warplin), "三国");
        opens(search, SearchResultActivity.class, "name", "三国");
        // The first word was searched twice but is saved once, followed by the hot word in search
        // order.
        assertEquals(Arrays.asList("斗破", "三国"), history());

        search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        // The delete button only asks first; the history keeps both words until the positive
        // button is pressed.
        search.findViewById(R.id.search_delete).performClick();
        assertEquals(2, history().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click reaches its listener through a main-thread message, so the looper is
        // idled before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history().isEmpty());
        assertFalse(search.findViewById(R.id.search_history_lin).isShown());
    }

    @Test
    public void resultsListGamesAndGiftsOfTheWordAndSearchAgain() throws Exception {
        SearchResultActivity result = results("斗破");
        View games = fragment(result, SearchGameFragment.class).getView(), gifts = fragment(result, SearchGiftFragment.class).getView();
        // The results for the word list the matching game and both gifts, and no game without the
        // word.
        waitUntil("the games and gifts of 斗破", () -> shows(games, "斗破仙域") && shows(gifts, "独家VIP礼包"));
        assertTrue(shows(gifts, "新手礼包"));
        assertFalse(shows(games, "王者战魂"));
        stripAbovePages(result.findViewById(R.id.search_result_tab), result.findViewById(R.id.search_result_viewpager));
        ((View) text(result.findViewById(R.id.search_result_tab), "礼包").getParent()).performClick();   // the tab that holds the title
        // Tapping the second tab's title moves the pager to page 1.
        assertEquals(1, ((ViewPager) result.findViewById(R.id.search_result_viewpager)).getCurrentItem());

        // A search from the results screen starts a new results screen with the new word and saves
        // that word, after which the history holds only this word.
        search(result, "格斗");
        Intent again = started(result);
        assertEquals("格斗", again.getStringExtra("name"));
        assertEquals(Arrays.asList("格斗"), history());
        result = Robolectric.buildActivity(SearchResultActivity.class, again).setup().get();
        View fightGames = fragment(result, SearchGameFragment.class).getView(), fightGifts = fragment(result, SearchGiftFragment.class).getView();
        // The second word matches a game but no gift, so the gift tab shows its no-data text.
        waitUntil("the games of 格斗 and no gifts", () -> shows(fightGames, "热血格斗") && text(fightGifts, "暂无数据") != null);
    }

    @Test
    public void aBlankWordIsRefusedWithTheServersMessage() throws Exception {
        // A word of two spaces still reaches the server, and its refusal message appears as a
        // toast.
        results("  ");
        waitUntil("the server's refusal", () -> "请输入搜索内容".equals(ShadowToast.getTextOfLatestToast()));
    }
}
