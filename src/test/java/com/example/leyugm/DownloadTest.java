/*
 * Drives game downloads end to end against the stub server. Download buttons on the details screen
 * and in list rows start downloads through the app's download service, and DownloadGate pauses
 * transfers at a fixed byte. The assertions read FinalDb DownLoad rows, files on disk, started
 * intents and broadcasts, plus the download, installed and update tabs of the app manage screen.
 * In these tests a row is STATE1 after a pause, STATE2 when finished, STATE3 once installed,
 * STATE4 after a failure, and STATE5 for a record that was never started. ShadowPackageManager and
 * the system package broadcasts stand in for installing and removing packages.
 */
package com.example.leyugm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.leyugm.fragment.appmanage.AlreadyFragment;
import com.example.leyugm.fragment.appmanage.UpdateFragment;
import com.example.leyugm.main.AppManageActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.service.MyDownLoadService;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.NumImageView;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 下载游戏（暂停续传、完成安装、失败重试、装上与卸载）和应用管理的三个页 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {

    /**
     * Relative to the working directory: the stub server's apk files, which are compared byte for
     * byte with the downloaded copies.
     */
    private static final String APKS = "stubs/server/data/files/apk/";

    /**
     * Null until the details screen has created the game's record, which details() waits for.
     */
    private static DownLoad row(String uuid) {
        return DownLoadUtil.findDownByUuid(FinalDb.create(RuntimeEnvironment.getApplication()), uuid);
    }

    /** 打开游戏详情页，等下载按钮备好（已取得下载地址、建了等待中的下载记录） */
    private static GameDetailsActivity details(String uuid) throws Exception {
        // Runs the started services first, so the download service exists before any button is
        // clicked.
        runStartedServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class)
                .putExtra("uuid", uuid).putExtra("gameImage", "/upload/" + uuid + ".png");
        GameDetailsActivity activity = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        waitUntil("the download record", () -> row(uuid) != null);
        return activity;
    }

    private static DownloadProgressButton button(GameDetailsActivity activity) {
        return activity.findViewById(R.id.game_details_download);
    }

    /** 显示着的、合乎 wanted 的视图 */
    private static View find(View view, Predicate<View> wanted) {
        // Only views that isShown reports match, meaning the view and all its ancestors are
        // visible; children of a hidden view are searched but cannot match.
        if (view.isShown() && wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 应用管理里显示着 text 的那一行 */
    private static View item(AppManageActivity manage, String text) {
        // A card matches when any shown text inside it contains text, so either a game title or a
        // package name finds it.
        return find(manage.getWindow().getDecorView(), v -> v.getId() == R.id.item_app_manage_card && shows(v, text));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 安装包下了 3000 字节（DownloadGate 停住的地方） */
    private static boolean heldAt3000(String uuid) {
        // Reads the file length on disk, which stays at exactly 3000 bytes while the gate holds
        // the connection.
        return row(uuid).getTargetPath() != null && new File(row(uuid).getTargetPath()).length() == 3000;
    }

    /**
     * Presses the positive button of the latest dialog, so the caller must have just opened a
     * confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void downloadFromAListRowKeepsTheGameAndCountsOnTheBadge() throws Exception {
        runStartedServices();
        // Built directly, without going through the splash screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        // List-row download buttons carry their game's uuid as their tag, which picks out g5's
        // row.
        Predicate<View> g5 = v -> v instanceof DownloadProgressButton && "g5".equals(v.getTag());
        // Waits for both the button and g5's record, so the click has a record to act on.
        waitUntil("a game row ready to download", () -> find(screen, g5) != null && row("g5") != null);
        DownloadProgressButton button = (DownloadProgressButton) find(screen, g5);
        NumImageView badge = main.findViewById(R.id.dow);
        assertEquals(0, badge.getNum());

        // 服务收下载广播的接收器不收别的应用发来的
        for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (r.intentFilter.hasAction(MyDownLoadService.ACTION_DOWNLOAD_START)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, r.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        button.performClick();
        // The text changes as soon as the click runs, before the service has reacted.
        assertEquals("准备中", button.getText().toString());
        waitUntil("the download to finish", () -> row("g5").getState() == DownLoadUtil.STATE2);
        waitUntil("the button to offer install", () -> button.getText().toString().equals("安  装"));
        assertEquals(1, badge.getNum());
        // Finishing also stores the Game row for g5, with its name taken from the server.
        assertEquals("暗影猎手", GameUtil.findDownByUuid(FinalDb.create(main), "g5").getName());
    }

    @Test
    public void finishedDownloadIsTheServersApkAndInstalls() throws Exception {
        GameDetailsActivity activity = details("g1");
        DownloadProgressButton button = button(activity);
        button.performClick();
        waitUntil("the button to offer install", () -> button.getText().toString().equals("安  装"));

        DownLoad done = row("g1");
        assertEquals(DownLoadUtil.STATE2, done.getState());
        assertArrayEquals(Files.readAllBytes(new File(APKS + "g1.apk").toPath()), Files.readAllBytes(new File(done.getTargetPath()).toPath()));
        assertEquals("com.example.stubgame.g1", done.getPackName());
        // 下载完成时服务就弹出安装；点“安装”再弹出一次
        Intent onFinish = shadowOf(activity).getNextStartedActivity();
        button.performClick();
        for (Intent install : new Intent[]{onFinish, shadowOf(activity).getNextStartedActivity()}) {
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(done.getTargetPath(), install.getData().getPath());
        }
        // 安装器读得到安装包，别的应用改不了它
        for (int i = 0; i < 20; i++) {
            Set<PosixFilePermission> mode = Files.getPosixFilePermissions(new File(done.getTargetPath()).toPath());
            assertTrue(mode.toString(), mode.contains(PosixFilePermission.OTHERS_READ) && !mode.contains(PosixFilePermission.OTHERS_WRITE));
            Thread.sleep(50);
        }
    }

    @Test
    public void pausedDownloadKeepsItsBytesAndResumesFromThem() throws Exception {
        GameDetailsActivity activity = details("g2");
        DownloadProgressButton button = button(activity);
        List<String> seen = new ArrayList<>();
        // Records each g2 progress broadcast as "state text white", using the button's text and
        // colour at the moment it is received.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getIntExtra("state", -1) + " " + button.getText() + " " + (button.getCurrentTextColor() == Color.WHITE));
            }
        }, new IntentFilter("com.example.leyugm.update.uig2"));

        // The gate holds the apk body at 3000 bytes, so the pause lands at a known offset;
        // try-with-resources restores the proxy port even when an assertion fails.
        try (DownloadGate gate = new DownloadGate(3000)) {
            button.performClick();
            waitUntil("the first bytes", () -> row("g2").getTargetPath() != null && new File(row("g2").getTargetPath()).length() == 3000);
            // The second click pauses: the text and the row's state change at once, while the
            // connection is still held open.
            button.performClick();
            assertEquals("继续", button.getText().toString());
            assertEquals(DownLoadUtil.STATE1, row("g2").getState());
            // The condition is true at once, so this only idles the main looper one step to
            // deliver the pause before the connection is cut.
            waitUntil("the pause to reach the service", () -> true);
            // Closing the held socket ends the stalled read, so the service finishes the pause
            // with the 3000 bytes kept.
            gate.cut();
            waitUntil("the download to stop", () -> seen.contains("1 继续 true"));
            assertEquals(3000, new File(row("g2").getTargetPath()).length());

            button.performClick();
            waitUntil("the download to finish", () -> seen.get(seen.size() - 1).startsWith("2 "));
            // 续传从保留的字节处开始，按钮从那里的百分比走（过半白字）
            assertEquals("0 准备中 false", seen.get(0));
            assertEquals("0 63% true", seen.get(seen.indexOf("1 继续 true") + 1));
            assertEquals("2 安  装 true", seen.get(seen.size() - 1));
            // The resumed request asks only for the bytes from 3000 on, and the joined file equals
            // the server's apk.
            assertTrue(gate.requests.toString().contains("Range: bytes=3000-"));
            assertArrayEquals(Files.readAllBytes(new File(APKS + "g2.apk").toPath()), Files.readAllBytes(new File(row("g2").getTargetPath()).toPath()));
        }
    }

    /** 连不上服务器时点下载，等它出错 */
    private static void failDownload(DownloadProgressButton button) throws Exception {
        // A port that was bound and closed again has nothing listening, so every download
        // connection is refused.
        String serverPort = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            button.performClick();
            waitUntil("the failure to show", () -> button.getText().toString().equals("重  试"));
        } finally {
            System.setProperty("http.proxyPort", serverPort);
        }
    }

    @Test
    public void failedDownloadShowsRetryAndRetryingFinishes() throws Exception {
        GameDetailsActivity activity = details("g3");
        failDownload(button(activity));
        // The failure leaves the row in STATE4 and shows a toast with the err_disk string.
        assertEquals(DownLoadUtil.STATE4, row("g3").getState());
        assertEquals(activity.getString(R.string.err_disk), ShadowToast.getTextOfLatestToast());
        // With the proxy port restored, clicking 重  试 downloads again until the row reaches
        // STATE2.
        button(activity).performClick();
        waitUntil("the retried download to finish", () -> row("g3").getState() == DownLoadUtil.STATE2);
    }

    @Test
    public void installedAndRemovedPackageTurnTheRowToOpenAndBack() throws Exception {
        GameDetailsActivity activity = details("g4");
        DownloadProgressButton button = button(activity);
        button.performClick();
        waitUntil("the download to finish", () -> row("g4").getState() == DownLoadUtil.STATE2);
        String pack = row("g4").getPackName();
        Application app = RuntimeEnvironment.getApplication();
        // Installs the apk's own PackageInfo with no extra flags; the launcher activity and its
        // filter are added below so the app can find something to open.
        install("g4", 0);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(pack, pack + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        // The package-added broadcast moves the row to STATE3 and the button to 打  开.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pack)));
        waitUntil("the button to offer open", () -> button.getText().toString().equals("打  开"));
        assertEquals(DownLoadUtil.STATE3, row("g4").getState());
        // Drops the earlier intents, such as the install prompt sent on finishing, so the next one
        // is the launch.
        shadowOf(activity).clearNextStartedActivities();
        button.performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        // Removal moves the row back to STATE2, so the kept file is offered for install again.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pack)));
        waitUntil("the button to offer install again", () -> button.getText().toString().equals("安  装"));
        assertEquals(DownLoadUtil.STATE2, row("g4").getState());
    }

    @Test
    @Config(qualifiers = "h1200dp")   // 三行下载都在屏幕上
    public void downloadingTabSwitchesAllAndDeletesAfterConfirming() throws Exception {
        // Sets up four records: g1 finished, g5 only recorded, and g2 and g4 held mid-download;
        // the download tab lists three of them.
        button(details("g1")).performClick();
        waitUntil("g1 to finish", () -> row("g1").getState() == DownLoadUtil.STATE2);
        String g1File = row("g1").getTargetPath();
        details("g5"); // 只建了记录、还在等待的不列出
        DownloadProgressButton g2 = button(details("g2")), g4 = button(details("g4"));
        try (DownloadGate gate = new DownloadGate(3000)) {
            g2.performClick();
            g4.performClick();
            waitUntil("g2 and g4 to download", () -> heldAt3000("g2") && heldAt3000("g4"));
            AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
            waitUntil("the downloads", () -> item(manage, "斗破仙域") != null && item(manage, "王者战魂") != null && item(manage, "消消乐园") != null);
            assertNull(item(manage, "暗影猎手"));
            View done = item(manage, "斗破仙域");
            // The finished row reads size/size(100%) and offers install; 4.76 kB is the apk's
            // size.
            assertEquals("4.76 kB/4.76 kB(100%)安装", text(done, R.id.item_app_manage_downsize) + "/" + text(done, R.id.item_app_manage_filesize)
                    + "(" + text(done, R.id.item_app_manage_pro) + "%)" + text(done, R.id.item_app_manage_down_but));

            TextView all = manage.findViewById(R.id.download_manage_all_one);
            assertEquals("全部暂停", all.getText().toString());
            // 全部暂停 pauses every running download, and the label flips to 全部开始 at once.
            all.performClick();
            assertEquals("全部开始", all.getText().toString());
            waitUntil("the pause to reach the service", () -> true);
            gate.cut();
            View running = item(manage, "王者战魂"), other = item(manage, "消消乐园");
            waitUntil("g2 and g4 to pause", () -> text(running, R.id.item_app_manage_down_but).equals("继续")
                    && text(other, R.id.item_app_manage_down_but).equals("继续"));
            // Paused rows show the 3000 bytes held, divided by 1000 and printed with two decimals
            // as 3.00 kB.
            assertEquals("3.00 kB", text(running, R.id.item_app_manage_downsize));
            assertEquals("3.00 kB", text(other, R.id.item_app_manage_downsize));

            all.performClick();
            assertEquals("全部暂停", all.getText().toString());
            waitUntil("g2 and g4 to finish", () -> text(running, R.id.item_app_manage_down_but).equals("安  装")
                    && text(other, R.id.item_app_manage_down_but).equals("安  装"));
            // Splitting with limit -1 gives one more piece than there are matches, so 2 means g2
            // and g4 each resumed from byte 3000 exactly once.
            assertEquals(2, gate.requests.toString().split("Range: bytes=3000-", -1).length - 1);
            for (String uuid : new String[]{"g2", "g4"}) {
                assertArrayEquals(Files.readAllBytes(new File(APKS + uuid + ".apk").toPath()), Files.readAllBytes(new File(row(uuid).getTargetPath()).toPath()));
            }
        }
        // Read before the delete, because the path goes away with the row.
        String g2File = row("g2").getTargetPath();
        // A new manage screen, opened after the gate has closed.
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        waitUntil("the downloads", () -> item(manage, "王者战魂") != null);
        // Deleting one row asks for confirmation; confirming removes both its record and its file.
        item(manage, "斗破仙域").findViewById(R.id.item_app_manage_delete_but).performClick();
        confirm();
        waitUntil("the row to go", () -> item(manage, "斗破仙域") == null);
        assertEquals("删除完成！", ShadowToast.getTextOfLatestToast());
        assertNull(row("g1"));
        assertFalse(new File(g1File).exists());

        // Delete-all removes g2 and g4 with their files but keeps g5's waiting record in STATE5,
        // which was never listed.
        manage.findViewById(R.id.download_manage_all_two).performClick();
        confirm();
        waitUntil("the rows to go", () -> item(manage, "王者战魂") == null && item(manage, "消消乐园") == null);
        assertNull(row("g2"));
        assertNull(row("g4"));
        assertFalse(new File(g2File).exists());
        assertEquals(DownLoadUtil.STATE5, row("g5").getState());
    }

    @Test
    public void deleteAllAlsoDropsAFailedDownloadThatHasNoFile() throws Exception {
        // A failed download leaves a record but no file, and delete-all still removes that record.
        failDownload(button(details("g3")));
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        waitUntil("the failed download", () -> item(manage, "三国卡牌传") != null);
        manage.findViewById(R.id.download_manage_all_two).performClick();
        confirm();
        waitUntil("the row to go", () -> item(manage, "三国卡牌传") == null);
        assertNull(row("g3"));
    }

    /** 装上服务器上游戏 uuid 的安装包 */
    private static void install(String uuid, int flags) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(new File(APKS + uuid + ".apk").getAbsolutePath(), 0);
        info.applicationInfo.flags |= flags;
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void installedTabListsUserAppsAndDropsAnUninstalledOne() {
        install("g1", 0);
        install("g2", ApplicationInfo.FLAG_SYSTEM);
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        // Page 1 of the pager is the installed tab.
        manage.app_manage_viewpager.setCurrentItem(1);
        AlreadyFragment installed = (AlreadyFragment) manage.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AlreadyFragment).findFirst().get();
        installed.onRefresh(); // 第一遍查找还没完就下拉刷新，再刷新一次
        installed.onRefresh();
        waitUntil("the installed apps", () -> item(manage, "com.example.stubgame.g1") != null);
        long end = System.currentTimeMillis() + 1000;
        // Waits a full second so the scans started by the repeated refreshes have time to end.
        waitUntil("the other scans", () -> System.currentTimeMillis() > end);
        installed.onRefresh(); // 列表已显示过再刷新：旧行的删除按钮不再收卸载广播
        waitUntil("the rescanned apps", () -> item(manage, "com.example.stubgame.g1") != null);
        List<View> rows = new ArrayList<>();
        // The predicate collects every matching title and returns false, so the search walks the
        // whole tree; exactly one match shows the repeated scans added no duplicate rows.
        find(manage.getWindow().getDecorView(), v -> v.getId() == R.id.item_app_manage_title && shows(v, "game 1") && rows.add(v) && false);
        assertEquals(1, rows.size());
        // Neither the system app g2 nor the app itself is listed.
        assertNull(item(manage, "com.example.stubgame.g2"));
        assertNull(item(manage, "com.example.leyugm"));
        View app = item(manage, "com.example.stubgame.g1");
        assertEquals("game 1", text(app, R.id.item_app_manage_title));
        // Version code, version name in parentheses, then the size in MB with two decimals.
        assertEquals("1(1.1.0) 0.00MB", text(app, R.id.item_app_manage_downsize));

        app.findViewById(R.id.item_app_manage_delete_but).performClick();
        Intent uninstall = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.stubgame.g1", uninstall.getDataString());
        // The test removes the package itself and sends the broadcast that a real uninstall would
        // send.
        shadowOf(manage.getPackageManager()).deletePackage("com.example.stubgame.g1");
        manage.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.stubgame.g1")));
        waitUntil("the row to go", () -> item(manage, "com.example.stubgame.g1") == null);
        assertEquals("卸载成功！", ShadowToast.getTextOfLatestToast());
        // A single toast shows that only the current row reacted to the removal broadcast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void updatesTabShowsItsOwnEmptyView() {
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        // Page 2 is the updates tab; with nothing to update, it shows its own empty view.
        manage.app_manage_viewpager.setCurrentItem(2);
        waitUntil("the updates page", () -> shows(manage.getWindow().getDecorView(), "您安装的游戏都是最新的哦！"));
        Fragment page = manage.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateFragment).findFirst().get();
        ImageView picture = page.getView().findViewById(R.id.img_error);
        // Identifies the empty view's picture by the resource the drawable was created from.
        assertEquals(R.mipmap.gongxi, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
