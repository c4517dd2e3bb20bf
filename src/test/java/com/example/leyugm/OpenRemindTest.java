/*
 * Tests opening reminders: setting and cancelling them from the coming-openings list, their order
 * and cancelling on the my-openings screen, and RemindService's checking thread and notifications.
 * Reminders are read straight from the app's FinalDb. The service's threads are found by any stack
 * frame whose class is nested in RemindService. The tests expect one thread across restarts,
 * ending when the service is destroyed, and one notification per opening that has passed.
 * aMinuteLater interrupts those threads in place of the minute the service sleeps between checks.
 */
package com.example.leyugm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.leyugm.fragment.gameopen.GameOpenAboutFragment;
import com.example.leyugm.fragment.gameopen.main.GameOpenMainFragment;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.StartActivity;
import com.example.leyugm.main.my.activity.MyOpenActivity;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.service.RemindService;
import com.example.leyugm.util.OpenRemindUtil;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 开服提醒：提醒我与取消提醒、我的开服、开服时间到了的通知 */
@RunWith(RobolectricTestRunner.class)
public class OpenRemindTest extends AppTestSupport {

    /**
     * Reads every saved OpenRemind, so the counts include reminders set by earlier steps of the
     * same test.
     */
    private static List<OpenRemind> reminders() {
        return FinalDb.create(RuntimeEnvironment.getApplication()).findAll(OpenRemind.class);
    }

    /** 列表里区服名为 server 的那一行的提醒按钮 */
    private static TextView remindButton(View view, String server) {
        // The search stops at each direct child of a RecyclerView. If that row's name view shows
        // exactly server, its remind button is returned; otherwise that row is not searched
        // further. Unlike the row search in GiftTest, hidden groups are searched too.
        if (view.getParent() instanceof RecyclerView) {
            TextView name = view.findViewById(R.id.item_gameopen_nobtn_openname);
            return name != null && server.contentEquals(name.getText()) ? view.findViewById(R.id.item_gameopen_nobtn_tixing) : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = remindButton(((ViewGroup) view).getChildAt(i), server);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void remindComingOpeningsListThemByTimeAndCancel() throws Exception {
        runStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.b_nav_opengm).performClick();
        // More than one fragment in the manager means the openings tab's fragment has been added
        // next to the game tab's.
        waitUntil("the openings tab", () -> main.getSupportFragmentManager().getFragments().size() > 1);
        GameOpenMainFragment openings = (GameOpenMainFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameOpenMainFragment).findFirst().get();
        // The coming-openings list lives in GameOpenAboutFragment, a child fragment of
        // GameOpenMainFragment.
        View coming = openings.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameOpenAboutFragment).findFirst().get().getView();
        waitUntil("the coming openings", () -> remindButton(coming, "双线3服") != null);

        TextView later = remindButton(coming, "双线3服");
        assertEquals("提醒我", later.getText().toString());
        // Setting a reminder shows a toast, flips the label and starts RemindService with a "wkf"
        // extra whose text holds the server name.
        later.performClick();
        assertEquals("开服提醒设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消提醒", later.getText().toString());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RemindService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("wkf").contains("双线3服"));
        // Three reminders are set, and the third, 暗夜1服, is tapped again to cancel it. That leaves
        // 2 saved.
        remindButton(coming, "战魂3区").performClick();
        TextView third = remindButton(coming, "暗夜1服");
        third.performClick();
        third.performClick();
        assertEquals("已取消开服提醒", ShadowToast.getTextOfLatestToast());
        assertEquals("提醒我", third.getText().toString());
        assertEquals(2, reminders().size());

        View mine = Robolectric.buildActivity(MyOpenActivity.class).setup().get().getWindow().getDecorView();
        waitUntil("my openings", () -> remindButton(mine, "双线3服") != null);
        // The screen's shown texts are joined, and their order is checked: 战魂3区 must appear before
        // 双线3服.
        String shown = shownTexts(mine).toString();
        assertTrue(shown, shown.indexOf("战魂3区") < shown.indexOf("双线3服"));
        // Cancelling here must show a toast, remove the row from the list and drop the reminder
        // from the database.
        remindButton(mine, "战魂3区").performClick();
        assertEquals("已取消开服提醒", ShadowToast.getTextOfLatestToast());
        waitUntil("the cancelled one to go", () -> remindButton(mine, "战魂3区") == null);
        assertEquals(1, reminders().size());
    }

    private static OpenRemind reminder(String server, long opentimeOffsetHours) {
        // Builds a reminder for game g1 whose opening lies the given number of hours from now;
        // negative hours put it in the past. For example, -26 gives a time 26 × 3600000 ms, which
        // is 26 hours, ago.
        OpenRemind r = new OpenRemind();
        r.setUuid("g1");
        r.setGameName("斗破仙域");
        r.setGameImage("/upload/g1.png");
        r.setServicename(server);
        r.setOpentime(new Date(System.currentTimeMillis() + opentimeOffsetHours * 3600000L));
        return r;
    }

    private static int remindingThreads() {
        int n = 0;
        // Counts threads, not frames. Because of the break, a thread with several frames nested in
        // RemindService still counts once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith(RemindService.class.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** 应用每次开提醒服务都先停掉它（停掉的服务不再查），同一服务再开也只有一个线程在查 */
    @Test
    public void restartedReminderServiceKeepsOneThreadThatEndsWithIt() throws Exception {
        // Threads left by earlier tests are counted first, so both waits below compare against
        // that number.
        int before = remindingThreads(); // 别的测试留下的
        FinalDb.create(RuntimeEnvironment.getApplication()).save(reminder("双线3服", 2));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceController<RemindService> service = null;
        // Each of the three rounds starts the service through OpenRemindUtil and destroys the
        // previous controller. It then creates a service from the started intent and sends start
        // commands with ids 1 and 2. Afterwards there must be exactly one more checking thread
        // than before.
        for (int i = 0; i < 3; i++) {
            OpenRemindUtil.startService(activity);
            if (service != null) {
                service.destroy();
            }
            service = Robolectric.buildService(RemindService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
            service.startCommand(0, 2);
        }
        waitUntil("one reminding thread", () -> remindingThreads() == before + 1);
        // Destroying the last service must end its thread, bringing the count back to the starting
        // number.
        service.destroy();
        waitUntil("no reminding thread", () -> remindingThreads() == before);
    }

    /** 提醒服务每查一轮睡一分钟：叫醒它的线程，当作过了一分钟 */
    private static void aMinuteLater() {
        // Interrupts every thread that has a frame of a class nested in RemindService. There is no
        // break, so such a thread is interrupted once per matching frame.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith(RemindService.class.getName() + "$")) {
                    t.interrupt();
                }
            }
        }
    }

    @Test
    public void passedOpeningIsNotifiedOnceAndItsDetailsClearIt() throws Exception {
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        // One reminder opened 26 hours ago and one opens in 2 hours. StartActivity is then built
        // and the started services are run.
        db.save(reminder("双线2服", -26));
        db.save(reminder("双线3服", 2));
        Robolectric.buildActivity(StartActivity.class).setup();
        runStartedServices();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the passed opening is notified, with the game name as title and the server in the
        // text. Its reminder is then deleted, while the coming one stays.
        waitUntil("the notification", () -> shadowOf(manager).size() == 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("斗破仙域", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("温馨提醒双线2服已开服", n.extras.getString(Notification.EXTRA_TEXT));
        waitUntil("the passed reminder to go", () -> reminders().size() == 1);
        assertEquals("双线3服", reminders().get(0).getServicename());

        // The notification's content intent opens GameDetailsActivity, and building that activity
        // must clear the notification.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GameDetailsActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(GameDetailsActivity.class, open).setup();
        assertEquals(0, shadowOf(manager).size());

        // 又一个提醒的开服时间到了：一分钟后服务再查时只通知它，已通知过的不再来
        db.save(reminder("双线1服", -1));
        // The interrupt makes the service check again without waiting a minute. The earlier
        // notification was cleared, so a size of 1 means only 双线1服 was posted and 双线2服 was not
        // posted again.
        aMinuteLater();
        waitUntil("the next notification", () -> shadowOf(manager).size() == 1);
        assertEquals("温馨提醒双线1服已开服", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
