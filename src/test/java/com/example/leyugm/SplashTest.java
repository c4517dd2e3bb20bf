/*
 * Tests the start screen: the skip countdown, leaving it early, the start image saved by an
 * earlier main screen, the update dialog in its forced and optional forms, and the local caches
 * filled at start. The server's default JSON is parsed into data for each test; it supplies
 * expected values, and once serveUpdate changes it, it also becomes the data of a restarted
 * server. @After starts the default server again. second() advances the main looper one second at
 * a time, so each step of the countdown is checked exactly. db is the app's FinalDb, read to check
 * what the screens saved.
 */
package com.example.leyugm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.StartActivity;
import com.example.leyugm.model.AdminDomain;
import com.example.leyugm.model.Article_type;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game_type;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Gift_record;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.model.Search;
import com.example.leyugm.model.StartImage;
import com.example.leyugm.model.Web_config;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.service.RemindService;
import com.example.leyugm.util.WebUserUtil;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;

import stubserver.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动页：检查更新、倒计时、启动图、启动时的本地缓存 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestSupport {

    /**
     * JUnit makes a new instance for each test, so data is parsed fresh each time and
     * serveUpdate's changes do not carry over to the next test.
     */
    private final JSONObject data = JSON.parseObject(read(new File(AppServer.DEFAULT_DATA)));
    private final FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());

    @After
    public void defaultServer() throws Exception {
        // Tests that call serveUpdate leave a changed server running, and this puts back the
        // default one after each test.
        AppServer.start();
    }

    @Test
    public void countsDownOnTheSkipTextThenGoesOn() throws Exception {
        cacheStartImage();
        StartActivity start = answered();
        TextView skip = start.findViewById(R.id.start_tiaoguo);
        // After the first second the skip text reads 3, then 2, then 1, with no screen started;
        // the fourth second starts MainActivity, and a fifth starts nothing more.
        for (int left = 3; left > 0; left--) {
            second();
            assertEquals("跳过" + left, skip.getText().toString());
            assertNull(shadowOf(start).peekNextStartedActivity());
        }
        second();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        second();
        assertNull("goes on once", shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void backDuringTheCountdownLeavesWithoutTheMainScreen() throws Exception {
        cacheStartImage();
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = splash.get();
        // This waits for the same click listener as answered(), but keeps the controller so the
        // screen can be destroyed afterwards.
        waitUntil("the update answer", start.findViewById(R.id.start_tiaoguo)::hasOnClickListeners);
        second();
        // Back is pressed and the screen goes through pause, stop and destroy; the five seconds
        // that follow are more than the countdown has left, yet no main screen may start.
        start.onBackPressed();
        splash.pause().stop().destroy();
        for (int i = 0; i < 5; i++) {
            second();
        }
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void tappingSkipGoesOnAtOnce() throws Exception {
        cacheStartImage();
        StartActivity start = answered();
        // Skip starts the main screen at once and finishes the start screen.
        start.findViewById(R.id.start_tiaoguo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void startImageIsShownNextTimeAndOpensItsGame() throws Exception {
        Bitmap picture = cacheStartImage();
        StartImage kept = db.findAll(StartImage.class).get(0);
        // The record saved in the database must hold the uuid of the server's start image.
        assertEquals(data.getJSONObject("startImage").getString("uuid"), kept.getUuid());

        StartActivity start = answered();
        ImageView image = start.findViewById(R.id.start_image);
        // The start screen must show the same pixels as the picture the main screen loaded, even
        // though the copy in memory was dropped afterwards.
        assertArrayEquals(pixels(picture), pixels(((BitmapDrawable) image.getDrawable()).getBitmap()));
        // Tapping the image passes its game uuid to the main screen, which opens the game's
        // details with that uuid and an image path ending in the game icon.
        image.performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(kept.getUuid(), main.getStringExtra("uuid"));

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent details = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(kept.getUuid(), details.getStringExtra("uuid"));
        assertTrue(details.getStringExtra("gameImage").endsWith(kept.getGameIcon()));
    }

    @Test
    public void acceptingTheUpdateDownloadsAndInstallsIt() throws Exception {
        // The value "0" for iscoerce makes the update optional; the dialog shows the update's text
        // as its message.
        serveUpdate("0");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = dialog();
        assertEquals(data.getJSONObject("update").getString("text"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting starts the download; when it finishes, notification 0 shows its install text
        // and a progress of 100.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        NotificationManager nm = (NotificationManager) start.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the download", () -> shadowOf(nm).getNotification(0) != null
                && "点击安装".equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT)));
        // Two activities start in order: the install intent first, then the main screen.
        Intent install = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The apk is saved in the cache directory and has the same length as the server's apk.
        assertEquals(start.getCacheDir(), apk.getParentFile());
        assertEquals(new File("stubs/server/data/files/apk/update.apk").length(), apk.length());
        Notification done = shadowOf(nm).getNotification(0);
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        // Tapping the notification opens an intent with the same install type.
        assertEquals("application/vnd.android.package-archive", shadowOf(done.contentIntent).getSavedIntent().getType());
    }

    @Test
    public void cancellingClosesTheAppOnlyWhenTheUpdateIsForced() throws Exception {
        // With iscoerce "1", cancelling finishes the screen and starts nothing.
        serveUpdate("1");
        StartActivity forced = Robolectric.buildActivity(StartActivity.class).setup().get();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());

        // With "0", cancelling lets the countdown go on: one second later the skip text reads 1,
        // and the next second starts the main screen.
        serveUpdate("0");
        StartActivity optional = Robolectric.buildActivity(StartActivity.class).setup().get();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        second();
        assertEquals("跳过1", ((TextView) optional.findViewById(R.id.start_tiaoguo)).getText().toString());
        second();
        assertEquals(MainActivity.class.getName(), shadowOf(optional).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startFillsTheLocalCaches() throws Exception {
        // The first seeded user logs in through the server, is saved as the logged-in user with
        // appstate 1, and then claims the first gift, so the server holds one gift record for that
        // user.
        JSONObject seed = data.getJSONArray("users").getJSONObject(0);
        Web_users user = JSON.parseObject(post("webuser/login.html", "phone", seed.getString("phone"), "pwd", seed.getString("password"))
                .getString("data"), Web_users.class);
        user.setAppstate(1);
        WebUserUtil.savaOrUpdate(db, user);
        String giftId = data.getJSONArray("gifts").getJSONObject(0).getString("id");
        assertTrue(post("gift/getGift.html", "webUserId", String.valueOf(user.getId()), "giftId", giftId).getBoolean("success"));
        // Before the start, a download for g1 in state 0 and an opening reminder for g2 one hour
        // ahead (3600000 ms) are saved.
        DownLoad downLoad = new DownLoad();
        downLoad.setUuid("g1");
        downLoad.setState(0);
        db.save(downLoad);
        OpenRemind remind = new OpenRemind();
        remind.setUuid("g2");
        remind.setOpentime(new Date(System.currentTimeMillis() + 3600000L));
        db.save(remind);

        Robolectric.buildActivity(StartActivity.class).setup();
        // Start fills each table from the server, so the test waits for all of them together:
        // sizes matching the server's arrays, and one gift record for the claim.
        waitUntil("the caches", () -> db.findAll(Search.class).size() == data.getJSONArray("hotSearch").size()
                && db.findAll(Gift_record.class).size() == 1 && !db.findAll(Web_config.class).isEmpty()
                && db.findAll(Game_type.class).size() == data.getJSONArray("gameTypes").size()
                && db.findAll(Article_type.class).size() == data.getJSONArray("articleTypes").size()
                && db.findAll(Gift.class).size() == data.getJSONArray("gifts").size()
                && !db.findAll(AdminDomain.class).isEmpty());
        assertEquals(data.getString("domain"), db.findAll(AdminDomain.class).get(0).getDomain());
        assertEquals(giftId, String.valueOf(db.findAll(Gift_record.class).get(0).getGiftid()));
        assertEquals(data.getJSONObject("config").getString("title"), db.findAll(Web_config.class).get(0).getTitle());
        // The saved download's state changes from 0 to 1 at start.
        assertEquals(1, db.findAll(DownLoad.class).get(0).getState());
        Intent service;
        // Other services may have been started first, so started services are taken one by one
        // until the remind service appears; its "wkf" extra holds the saved reminders as JSON.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!RemindService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals("g2", JSON.parseArray(service.getStringExtra("wkf"), OpenRemind.class).get(0).getUuid());
    }

    /** 先进一次主页：主页取到启动图、保存记录并加载图片；然后进程结束（内存里的图片没了，数据库和文件还在） */
    private Bitmap cacheStartImage() throws Exception {
        // The main screen fetches the start image, saves its record and loads the picture into a
        // hidden image view, and the wait covers both.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView preload = main.findViewById(R.id.main_gone_image);
        waitUntil("the start image", () -> preload.getDrawable() != null && !db.findAll(StartImage.class).isEmpty());
        forgetPicturesInMemory();
        return ((BitmapDrawable) preload.getDrawable()).getBitmap();
    }

    private static int[] pixels(Bitmap bitmap) {
        // With a stride equal to the width, getPixels packs the rows one after another into an
        // array of width times height ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** 启动页收到了“不需更新”的回答 */
    private StartActivity answered() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView skip = start.findViewById(R.id.start_tiaoguo);
        waitUntil("the update answer", skip::hasOnClickListeners);
        return start;
    }

    private static void second() {
        // This advances the main looper's clock by one second and runs whatever became due, which
        // is how the countdown steps are driven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog dialog() {
        // The dialog appears only after the server answers, so the test waits until an AlertDialog
        // is showing.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** 对话框按钮的点击经主线程消息送到监听器 */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serveUpdate(String iscoerce) throws Exception {
        JSONObject update = data.getJSONObject("update");
        // The update object belongs to this test's data, so the changes reach the server through
        // the temporary file it is started on; deleteOnExit removes that file when the JVM exits.
        update.put("isupdate", "true");
        update.put("iscoerce", iscoerce);
        File file = File.createTempFile("update", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        AppServer.start(file);
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv holds keys at even indexes and values at odd ones, and the values are URL-encoded;
        // for example ("phone","1","pwd","a b") becomes phone=1&pwd=a+b.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // setDoOutput makes this a POST; the whole response body is read with the \A delimiter and
        // parsed as JSON.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://games.example/app/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String read(File file) {
        // Read errors are wrapped as unchecked, so the method can be used in the data field's
        // initializer.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
