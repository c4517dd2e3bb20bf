/*
 * Checks a cold start end to end. It runs the services the app asked to start and builds the
 * splash activity. It waits until the splash launches the next screen, which must be MainActivity.
 * It then builds MainActivity from that same intent and waits until visible text names a game
 * served by the stub server.
 */
package com.example.leyugm;

import android.content.Intent;
import android.view.View;

import com.example.leyugm.main.MainActivity;
import com.example.leyugm.main.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void startReachesMainScreenShowingTheServersGames() throws Exception {
        runStartedServices();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // This only peeks at the queue, so the intent is still there when getNextStartedActivity
        // removes it on the next line.
        waitUntil("the splash to go on", () -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building the activity from the queued intent passes on the extras the splash put into
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View screen = main.getWindow().getDecorView();
        waitUntil("the game tab to show the server's games", () -> shows(screen, "斗破仙域"));
    }
}
