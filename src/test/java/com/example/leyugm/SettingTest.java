/*
 * Tests the settings screen: the version line, the download and cache sizes and their clearing
 * after a confirming dialog, the update check, and logging out. The update check runs against
 * AppServer, first with its default data and then with data that offers an update. press() clicks
 * a dialog button and then idles the main looper, because the button's listener runs from a
 * main-thread message; every assertion made after a dialog relies on that. The update test starts
 * the default server again in its finally block.
 */
package com.example.leyugm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.setting.SettingActivity;
import com.example.leyugm.util.WebUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestSupport {

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowVersionAndSizesAndClearEachAfterConfirming() throws Exception {
        // The first instance is built only to reach the cache directory; the file written there is
        // measured by the second instance, which is built after the write.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File download = new File(s.getCacheDir(), "g1.apk");
        Files.write(download.toPath(), new byte[2048]);
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(shows(s.getWindow().getDecorView(), "当前版本1.0.0(正式版)"));
        // 2048 bytes show as 2.00KB on both the file line and the cache line, so both lines count
        // the same file in the cache directory.
        assertEquals("2.00KB", text(s, R.id.setting_file_text));
        assertEquals("2.00KB", text(s, R.id.setting_huancun_text));
        assertEquals(View.GONE, s.findViewById(R.id.setting_tuichu).getVisibility());

        s.findViewById(R.id.setting_file).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0B", text(s, R.id.setting_file_text));
        assertEquals("0KB", text(s, R.id.setting_huancun_text));

        Files.write(download.toPath(), new byte[4096]);
        s.findViewById(R.id.setting_huancun).performClick();
        // The negative button leaves the new 4096-byte file in place; only the positive one
        // empties the cache directory.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(download.exists());
        s.findViewById(R.id.setting_huancun).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0KB", text(s, R.id.setting_huancun_text));
        assertEquals(0, s.getCacheDir().listFiles().length);
    }

    @Test
    public void checkForUpdateSaysLatestOrOffersTheDownload() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.setting_update).performClick();
        waitUntil("the answer", () -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The default data is copied with update.isupdate set to "true" into a temporary file, and
        // the server is started on it, so the check offers the update whose text the dialog must
        // show.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(AppServer.DEFAULT_DATA).toPath()), StandardCharsets.UTF_8));
        data.getJSONObject("update").put("isupdate", "true");
        File file = File.createTempFile("update", ".json");
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        try {
            AppServer.start(file);
            SettingActivity u = Robolectric.buildActivity(SettingActivity.class).setup().get();
            u.findViewById(R.id.setting_update).performClick();
            waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), data.getJSONObject("update").getString("text")));
            press(DialogInterface.BUTTON_POSITIVE);
            // The download runs in the background, so the install intent is awaited; the file it
            // points to must have the same length as the server's update apk.
            waitUntil("the install", () -> shadowOf(u).peekNextStartedActivity() != null);
            Intent install = shadowOf(u).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(new File("stubs/server/data/files/apk/update.apk").length(), new File(install.getData().getPath()).length());
        } finally {
            // This puts back the default server even when an assertion fails.
            AppServer.start();
            file.delete();
        }
    }

    @Test
    public void logOutSignsTheUserOutAndTheMyTabOffersLogin() {
        // A new phone number signs up, which leaves a logged-in user for the settings screen.
        AccountTest.signUp(AccountTest.newPhone());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logOut = s.findViewById(R.id.setting_tuichu);
        logOut.performClick();
        // After logout no login is stored, and the logout row hides itself.
        assertNull(WebUserUtil.getWebUserLogin(s.finalDb));
        assertEquals(View.GONE, logOut.getVisibility());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.b_nav_my).performClick();
        // The my tab's view appears only after the tab is switched, so it is awaited.
        waitUntil("the my tab", () -> main.findViewById(R.id.my_user_login) != null);
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.my_user_login)).getText().toString());
    }
}
