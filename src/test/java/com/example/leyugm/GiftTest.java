/*
 * Tests gifts against the server. It covers the gift detail screen with its claim, share and game
 * link, claiming from a row of the gift tab, and the my-gifts screen that lists claimed codes.
 * Rows are found by walking the view tree for a direct child of a RecyclerView that shows a given
 * text. The gift tab helper clicks the bottom gift button and waits until such a row exists.
 * Claimed codes are read back through the application's clipboard. Where a test signs up, it uses
 * a new phone number from AccountTest.
 */
package com.example.leyugm;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.gift.detail.GiftDetailActivity;
import com.example.leyugm.main.my.activity.MyGiftActivity;
import com.example.leyugm.model.AdminDomain;
import com.example.leyugm.util.DownLoadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftTest extends AppTestSupport {

    /** 显示着这段文字的列表行 */
    private static View row(View view, String text) {
        // The first match in depth-first order is returned. Children are searched only inside
        // VISIBLE groups, so rows under a hidden tab are skipped, but a matching row's own
        // visibility is not checked.
        if (view.getParent() instanceof RecyclerView && shows(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View giftTabRow(MainActivity main, String text) {
        // The gift button is clicked on every call, then the whole decor view is searched. The row
        // is looked up again after the wait, because the condition's result is not kept.
        main.findViewById(R.id.b_nav_gift).performClick();
        View screen = main.getWindow().getDecorView();
        waitUntil("the gift row " + text, () -> row(screen, text) != null);
        return row(screen, text);
    }

    private static String clipboard() {
        // String.valueOf turns an empty clipboard's null into the text "null". A startsWith check
        // then fails rather than throwing.
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return String.valueOf(cm.getText());
    }

    @Test
    public void giftDetailShowsTheGiftClaimsSharesAndOpensItsGame() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View listRow = giftTabRow(main, "已有2个玩家领取");   // 礼包1：斗破仙域的新手礼包
        // Clicking the row itself, not its claim button, starts the detail screen. That started
        // intent is then used to build GiftDetailActivity.
        listRow.performClick();
        GiftDetailActivity d = Robolectric.buildActivity(GiftDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = d.getWindow().getDecorView();
        waitUntil("the game header", () -> shows(screen, "斗破仙域"));
        assertTrue(shows(screen, "元宝x200，铜钱x5万") && shows(screen, "即日起至活动结束") && shows(screen, "输入礼包码领取"));
        // The download button is ready once a download record with uuid g1 is in the detail
        // screen's FinalDb.
        waitUntil("the download button's game", () -> DownLoadUtil.findDownByUuid(d.finalDb, "g1") != null);

        TextView claim = d.findViewById(R.id.gift_detail_lingqu);
        // No one is signed in yet, so the first claim starts LoginActivity. After sign-up, the
        // same button claims, turns to 复制, copies a code starting GB01 and leaves a dialog
        // showing.
        claim.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        AccountTest.signUp(AccountTest.newPhone());
        claim.performClick();
        waitUntil("the code", () -> "复制".equals(claim.getText().toString()));
        assertTrue(clipboard().startsWith("GB01"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With no AdminDomain saved, the share button starts nothing. Building the game's details
        // saves one. After that, the share intent is a chooser wrapping the real intent in
        // EXTRA_INTENT, and its text ends with the gift's page address.
        d.findViewById(R.id.share_close_publish).performClick();
        assertNull("no domain kept yet", shadowOf(d).getNextStartedActivity());
        d.findViewById(R.id.gift_detail_lin).performClick();
        Intent game = shadowOf(d).getNextStartedActivity();
        assertTrue(game.getStringExtra("game").contains("\"g_uuid\":\"g1\""));
        // GameDetailsActivity is built from the game intent only so that it writes the domain into
        // the same database.
        Robolectric.buildActivity(GameDetailsActivity.class, game).setup();
        waitUntil("the game's details to keep the domain", () -> !d.finalDb.findAll(AdminDomain.class).isEmpty());
        d.findViewById(R.id.share_close_publish).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.games.example/gift/info/1.html"));

        // 列表里这一行是登录前建的，还能点领取：服务器拒绝第二次领取
        listRow.findViewById(R.id.gift_btn_lingqu).performClick();
        // The server's refusal of the second claim arrives as a toast.
        waitUntil("the refusal", () -> "您已经领取过该礼包了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void claimingFromAGiftTabRowCopiesTheCodeAndCountsUp() {
        // Signing up first lets the claim go straight to the server without a login screen.
        AccountTest.signUp(AccountTest.newPhone());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View listRow = giftTabRow(main, "畅玩礼包");
        // The same row's count must go from 0 to 1 players after the claim, and its button must
        // turn to 复制.
        assertTrue(shows(listRow, "已有0个玩家领取"));
        TextView button = listRow.findViewById(R.id.gift_btn_lingqu);
        button.performClick();
        waitUntil("the count", () -> shows(listRow, "已有1个玩家领取"));
        assertEquals("复制", button.getText().toString());
        assertTrue(clipboard().startsWith("GB05"));
    }

    @Test
    @Config(qualifiers = "h1200dp")   // 第5行礼包也在屏幕上
    public void myGiftsListTheClaimedCodesToCopyAndOpenTheirGame() {
        AccountTest.signUp(AccountTest.newPhone());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        giftTabRow(main, "新服礼包").findViewById(R.id.gift_btn_lingqu).performClick();
        waitUntil("the claim", () -> clipboard().startsWith("GB08"));
        // The claimed code is kept and the clipboard is then cleared. The later copy from my gifts
        // must therefore set the clipboard again for the equality to hold.
        String code = clipboard();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");

        main.findViewById(R.id.b_nav_my).performClick();
        // The my-gift entry is looked up only after waiting for it to exist on the my tab.
        waitUntil("the my tab", () -> main.findViewById(R.id.my_gift) != null);
        main.findViewById(R.id.my_gift).performClick();
        MyGiftActivity mine = Robolectric.buildActivity(MyGiftActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = mine.getWindow().getDecorView();
        waitUntil("my gift row", () -> row(screen, "新服礼包") != null);
        View mineRow = row(screen, "新服礼包");
        // In my gifts the row's button copies the same code at once, with no wait. A row click
        // starts GameDetailsActivity with a "uuid" extra, g9, rather than a game JSON.
        mineRow.findViewById(R.id.gift_btn_lingqu).performClick();
        assertEquals(code, clipboard());
        mineRow.performClick();
        Intent game = shadowOf(mine).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("g9", game.getStringExtra("uuid"));
    }
}
