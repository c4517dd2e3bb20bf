/*
 * Tests two tabs of game g1's details screen. The openings list is checked for order, relative
 * times and setting a reminder. The gifts list is checked for claiming by a signed-out user, by an
 * account the server rejects and by a signed-in user. Each test calls cacheStartData, opens g1's
 * details and takes the RecyclerView of the tab at index 2 or 3. The bind helper rebinds a row's
 * view holder to another position, to check that a claimed state does not stay on a recycled row.
 */
package com.example.leyugm;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.fragment.game.details.GiftFragment;
import com.example.leyugm.fragment.game.details.OpenFragment;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.main.gift.detail.GiftDetailActivity;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.WebUserUtil;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenAndGiftTabsTest extends GameDetailsSupport {

    @Test
    public void openingsTabListsTheGamesOpeningsAndRemindsOfAComingOne() throws Exception {
        cacheStartData();
        GameDetailsActivity a = open("g1");
        RecyclerView list = list(tab(a, 2, OpenFragment.class));
        // Times are shown relative to now. The opened server shows 1天前, while the coming one may
        // show 2小时后 or 1小时后, so both are accepted.
        View opened = row(list, "双线2服");
        assertTrue(shows(opened, "斗破仙域") && shows(opened, "已开服") && shows(opened, "1天前"));
        View coming = row(list, "双线3服");
        assertTrue(shows(coming, "2小时后") || shows(coming, "1小时后"));
        assertTrue(shows(list.getChildAt(0), "双线2服") && shows(list.getChildAt(1), "双线1服")); // 已开的从近到远，再是未开的
        assertTrue(shows(list.getChildAt(2), "双线3服"));
        // The adapter holds 4 items, while only the first three are checked by position.
        assertEquals(4, list.getAdapter().getItemCount());

        // Reminding on a coming opening flips the label to 取消提醒, shows a toast and saves an
        // OpenRemind for that server. get(0) reads the first saved reminder, so the database is
        // expected to hold only this one.
        TextView remind = coming.findViewById(R.id.item_gameopen_tixing);
        assertEquals("提醒我", remind.getText().toString());
        remind.performClick();
        assertEquals("取消提醒", remind.getText().toString());
        assertEquals("开服提醒设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("双线3服", FinalDb.create(app()).findAll(OpenRemind.class).get(0).getServicename());
    }

    @Test
    public void giftsTabClaimsForTheSignedInUserAndCopiesTheCode() throws Exception {
        cacheStartData();
        GameDetailsActivity a = open("g1");
        RecyclerView list = list(tab(a, 3, GiftFragment.class));
        // Remaining stock is shown as a percentage: 67% for the starter gift and 100% for the
        // unclaimed VIP gift.
        assertTrue(shows(row(list, "新手礼包"), "(剩余67%)"));
        View gift = row(list, "独家VIP礼包");
        assertTrue(shows(gift, "(剩余100%)") && shows(gift, "已有0个玩家领取"));
        TextView claim = gift.findViewById(R.id.item_gift_lingqu);
        claim.performClick(); // 未登录：去登录
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Web_users stranger = new Web_users(); // 服务器不认识的账号：显示服务器的话
        stranger.setId(99);
        stranger.setAppstate(1);
        WebUserUtil.savaOrUpdate(FinalDb.create(app()), stranger);
        // The refusal text comes from the server as a toast, and the button must stay 领取.
        claim.performClick();
        waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取", claim.getText().toString());

        // After signIn the claim succeeds. The button turns to 复制, the code GB02A1074 is copied,
        // and the claim count goes from 0 to 1.
        signIn();
        claim.performClick();
        waitUntil("the code", () -> "复制".equals(claim.getText().toString()));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GB02A1074", clipboard.getText().toString());
        assertTrue(shows(gift, "已有1个玩家领取"));
        // With the clipboard cleared, a second tap copies the same code again at once and shows a
        // toast.
        clipboard.setText("");
        claim.performClick();
        assertEquals("GB02A1074", clipboard.getText().toString());
        assertEquals("礼包码已复制！", ShadowToast.getTextOfLatestToast());

        // Clicking the row body starts GiftDetailActivity with the gift passed as JSON in the
        // "gift" extra.
        gift.findViewById(R.id.item_gift_lin).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("独家VIP礼包", JSON.parseObject(detail.getStringExtra("gift"), Gift.class).getName());

        // 这一行被列表拿去显示另一个（未领的）礼包：按钮回到“领取”
        bind(list, gift, list.getChildAdapterPosition(row(list, "新手礼包")));
        assertEquals("领取", claim.getText().toString());
    }

    /** 列表复用一行的视图去显示 position 的那一项 */
    @SuppressWarnings("unchecked")
    static void bind(RecyclerView list, View row, int position) {
        // Calls the adapter's onBindViewHolder directly on an attached row's holder, as the list
        // does when it reuses that row for another position. The adapter is used as a raw type,
        // hence the suppressed unchecked warning.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), position);
    }
}
