package com.example.leyugm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.StartActivity;
import com.example.leyugm.model.Game_type;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Search;
import com.example.leyugm.model.Web_config;

import net.tsz.afinal.FinalDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.function.Predicate;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the browsing tests: the app started as a user starts it, its fragments, views and gestures. */
abstract class BrowseSupport extends AppTestSupport {

    /** The splash screen caches the server's lists (types, config, gifts, hot words), then goes on to the main screen. */
    static MainActivity startApp() throws Exception {
        runStartedServices();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        waitUntil("the splash's caches", () -> !db.findAll(Game_type.class).isEmpty() && !db.findAll(Web_config.class).isEmpty() && !db.findAll(Gift.class).isEmpty()
                && !db.findAll(Search.class).isEmpty() && shadowOf(start).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, started(start)).setup().get();
    }

    /** The server on its data with n copies of each game (uuid "_k", name k), with their gifts and openings. */
    static void startServerWithCopies(int n) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(AppServer.DEFAULT_DATA)), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String key : new String[] {"games", "gifts", "openings"}) {
            JSONArray all = data.getJSONArray(key), more = new JSONArray();
            for (int k = 2; k <= n; k++) {
                for (Object o : all) {
                    JSONObject c = new JSONObject(new LinkedHashMap<>((JSONObject) o));
                    c.put("uuid", c.getString("uuid") + "_" + k);
                    c.put("id", c.getIntValue("id") + 1000 * k);
                    if (key.equals("games")) c.put("name", c.getString("name") + k);
                    more.add(c);
                }
            }
            all.addAll(more);
        }
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        AppServer.start(file);
    }

    /** The fragment of that type anywhere in the activity's fragment tree. */
    static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Predicate<View> what) {
        if (what.test(root)) return (T) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), what);
            if (v != null) return (T) v;
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        return find(root, type::isInstance);
    }

    /** The shown TextView whose text is exactly text, or null. */
    static TextView text(View root, String text) {
        return find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the text: the nearest view holding it that reacts to a tap. */
    static void tap(View root, String text) {
        View v = text(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The row of a list (AdapterView or RecyclerView) that shows the text. */
    static View row(View root, String text) {
        View v = text(root, text);
        if (v == null) throw new AssertionError("not shown: " + text);
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Swipes the view's RecyclerView to its last row. */
    static void scrollToEnd(View root) {
        RecyclerView list = find(root, RecyclerView.class);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** Pulls the view's list down: the spinner turns and the refresh listener runs, as after the gesture. */
    static void pull(View root) throws Exception {
        SwipeRefreshLayout swipe = find(root, SwipeRefreshLayout.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** That activity started the screen with the extra holding part. */
    static void opens(Activity activity, Class<?> screen, String extra, String part) {
        Intent next = started(activity);
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        org.junit.Assert.assertTrue(next.getStringExtra(extra), next.getStringExtra(extra).contains(part));
    }

    /** The tab strip is drawn inside the window, above the first row of its pager's pages. */
    static void stripAbovePages(View strip, View pager) {
        int[] top = new int[2], pages = new int[2];
        strip.getLocationInWindow(top);
        pager.getLocationInWindow(pages);
        int bottom = top[1] + strip.getHeight();
        org.junit.Assert.assertTrue("strip " + top[1] + ".." + bottom + ", pages from " + pages[1] + ", window " + strip.getRootView().getHeight(),
                strip.getHeight() > 0 && top[1] >= 0 && bottom <= pages[1] && bottom <= strip.getRootView().getHeight());
    }

    /** The activity that activity started next. */
    static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started");
        return next;
    }
}
