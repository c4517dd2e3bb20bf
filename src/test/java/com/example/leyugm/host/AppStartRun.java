/*
 * Runs the app in Robolectric as if it were opened from the launcher, and follows each activity it
 * starts until a screen shows a list with rows. Each pass of the loop waits on the current
 * activity, takes the intent it started, records the screen with show and builds the target
 * activity as the new current one. When no activity was started, the last screen gets extra
 * main-looper time and is recorded too. runStartedServices, waitUntil and shownTexts come from
 * AppTestSupport.
 */
package com.example.leyugm.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.example.leyugm.AppTestSupport;
import com.example.leyugm.main.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令（README）：作为宿主启动应用。服务器替身和代理设置由 AppTestSupport 启动，
 * 运行应用要求启动的服务，启动 StartActivity，运行主线程直到 MainActivity 显示、游戏页加载出列表；
 * 把到过的每个界面画到 target/screens/*.png，并打印界面上的文字。不在 mvn test 中运行（pom 的 excludes）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Comes before the first activity is built, so the services are already running when
        // StartActivity is set up.
        runStartedServices();
        Activity screen = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        int n = 1;
        while (true) {
            final Activity current = screen;
            // The wait ends on either condition: a queued intent means the screen has moved on,
            // and rows in a list mean the last page has loaded. peek leaves the intent queued for
            // the next line.
            waitUntil("the next screen", () -> shadowOf(current).peekNextStartedActivity() != null || hasRows(current.getWindow().getDecorView()));
            // getNextStartedActivity removes the intent, so each one is followed once; null means
            // no activity was started and the current screen is the last.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Draws the screen before the next one is built, numbered in visit order, e.g.
            // 1-StartActivity.png.
            show(n++, current);
            // The class is resolved from the intent's component name, so the intent must be
            // explicit; an implicit one has no component and this line fails.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // 列表出来后再让图片加载一会儿
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 20 ms on the main looper plus 20 ms of real sleep give about one
            // second of each, so work on other threads can post its results back to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        show(n, screen);
    }

    /** 界面里有已显示出行的列表：游戏页加载完了 */
    private static boolean hasRows(View view) {
        // A hidden view ends the search for its whole subtree, so a list inside an invisible or
        // gone page never counts.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Any laid-out child counts as a row; an empty RecyclerView falls through to the loop
        // below, which has no children to check.
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasRows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void show(int n, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is not checked; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + file);
        System.out.println(String.join(" | ", shownTexts(decor)));
    }
}
