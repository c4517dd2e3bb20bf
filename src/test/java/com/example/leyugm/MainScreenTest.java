/*
 * Tests the main screen: which fragment each bottom tab shows, the top bar's buttons and download
 * badge, the camera permission asked before scanning, how a scanned result becomes a screen to
 * open, and the first back press. The field main holds the activity of the running test.
 * assertOpens and shown both read it, so each test builds the activity first. scanned imitates the
 * scanner by handing the main screen a result with code 1000, and returns the intent that result
 * starts, or null.
 */
package com.example.leyugm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.leyugm.fragment.game.main.GameMainFragment;
import com.example.leyugm.fragment.gameopen.main.GameOpenMainFragment;
import com.example.leyugm.fragment.gift.main.GiftMainFragment;
import com.example.leyugm.fragment.my.MyFragment;
import com.example.leyugm.fragment.sort.main.SortMainFragment;
import com.example.leyugm.main.AppManageActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.WebActivity;
import com.example.leyugm.main.gamesearch.SearchActivity;
import com.example.leyugm.main.setting.SettingActivity;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.view.NumImageView;
import com.yzq.testzxing.zxing.android.CaptureActivity;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 主页：底部标签、顶栏、扫码结果、返回键，以及扫码打开的网页 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    private MainActivity main;

    @Test
    public void eachTabShowsItsOwnFragmentKeptWhenSwitchingBack() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any click, the game tab's fragment must be the only one not hidden.
        Fragment game = shown();
        assertTrue(game instanceof GameMainFragment);
        // Each row holds a bottom button id, the fragment class that button must show, and whether
        // the top bar main_top_lin stays visible. In these rows only the my tab hides the bar.
        Object[][] tabs = {{R.id.b_nav_sort, SortMainFragment.class, true}, {R.id.b_nav_gift, GiftMainFragment.class, true},
                {R.id.b_nav_opengm, GameOpenMainFragment.class, true}, {R.id.b_nav_my, MyFragment.class, false}};
        for (Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            assertEquals(tab[1], shown().getClass());
            assertEquals(tab[2], main.findViewById(R.id.main_top_lin).getVisibility() == View.VISIBLE);
        }
        // Returning to the game tab must show the same fragment instance. All five fragments added
        // across the tabs must still be in the manager, so switching hides fragments rather than
        // replacing them.
        main.findViewById(R.id.b_nav_game).performClick();
        assertSame(game, shown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_top_lin).getVisibility());
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void topBarOpensSearchSettingsAndDownloadsWithTheirCount() {
        // Three downloads are saved with states 0, 1 and 5 before the activity is built. The badge
        // must read 2, so not every state is counted.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        for (int state : new int[]{0, 1, 5}) {
            DownLoad d = new DownLoad();
            d.setUuid("g" + state);
            d.setState(state);
            db.save(d);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NumImageView badge = main.findViewById(R.id.dow);
        assertEquals(2, badge.getNum());
        // The search and download buttons are on the top bar of the default game tab.
        assertOpens(R.id.main_search, SearchActivity.class);
        assertOpens(R.id.dow, AppManageActivity.class);
        // The settings button is reached from the my tab, so that tab is switched to first.
        main.findViewById(R.id.b_nav_my).performClick();
        assertOpens(R.id.shezhi, SettingActivity.class);
    }

    @Test
    public void scanAsksForTheCameraThenOpensTheScanner() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no camera permission granted, the scan button must request CAMERA. Robolectric
        // records both the request and the permission intent it starts.
        main.findViewById(R.id.main_saoma).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        // A denied result must show a toast built from app_name and must start nothing.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.app_name) + "无摄像权限,请手动打开权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The permission is granted in the application shadow too before a granted result is
        // delivered. The scanner must then be started for a result with request code 1000.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(1000, scanner.requestCode);
    }

    @Test
    public void scannedGameCodeOpensItsDetails() throws Exception {
        // A scanned game page address carries uuid and a URL-encoded gameImage. The details intent
        // must get both as extras, with the image decoded back to its full address.
        String image = "http://gamehub.example:80/upload/g3.png";
        Intent details = scanned("http://games.example/app/game/info.html?uuid=g3&gameImage=" + URLEncoder.encode(image, "UTF-8"));
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("g3", details.getStringExtra("uuid"));
        assertEquals(image, details.getStringExtra("gameImage"));
    }

    @Test
    public void scannedWebAddressOpensTheWebPageUnderItsTitle() {
        // Another http address opens WebActivity. The page must show the intent's title extra in
        // its title bar and load exactly the scanned address.
        String url = "http://www.games.example/app/article/info.html?aid=1";
        Intent web = scanned(url);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("title"), ((TextView) page.findViewById(R.id.web_biaoti)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    @Test
    public void unknownCodeIsRefused() {
        // Content that is not an address must start nothing and show a toast.
        assertNull(scanned("12345678"));
        assertEquals("无法识别此二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstBackShowsHowToLeave() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A full press is sent as down then up. The first press must only show a toast naming the
        // app and must leave the activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出" + main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** 像扫码界面一样把结果交给主页：结果码 1000，附带 codedContent；返回主页打开的界面 */
    private Intent scanned(String content) {
        // The camera is granted first, so the scan button starts the scanner directly and the next
        // started activity is the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_saoma).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        // receiveResult delivers the given intent to main as if the scanner had finished with
        // result code 1000.
        shadowOf(main).receiveResult(scanner, 1000, new Intent().putExtra("codedContent", content));
        // Returns null when the result started nothing, as for unrecognised content.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpens(int id, Class<?> screen) {
        // Clicks the view with that id in main and checks the class of the next started activity's
        // component.
        main.findViewById(id).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** 主页容器中正在显示的 Fragment */
    private Fragment shown() {
        // Runs pending main-looper tasks first, so fragment transactions from the last click are
        // applied before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // Fails when a second fragment is not hidden. Returns null if every fragment is
                // hidden.
                assertNull("one fragment shown", visible);
                visible = f;
            }
        }
        return visible;
    }
}
