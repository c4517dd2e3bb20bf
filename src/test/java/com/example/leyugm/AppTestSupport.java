/*
 * Base for the Robolectric tests. Once per class it starts the stub server. Before each test it
 * empties two static caches that would otherwise outlive that test's application. Its helpers run
 * started services, pump the main looper until a condition holds, and search the visible view tree
 * for text. waitUntil links the tests to background work, because network callbacks run only when
 * the main looper is idled.
 */
package com.example.leyugm;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.tsz.afinal.FinalBitmap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试的宿主部分：启动服务器替身（代理设置指向它），运行应用启动的服务，等待后台请求的回调。
 */
public abstract class AppTestSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** 每个测试有新的应用目录；FileProvider 静态缓存的目录属于上一个测试，宿主在这里清掉它 */
    @Before
    public void forgetOldFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the private field is absent, which fails
        // the test before it starts; the map is cleared in place, so FileProvider keeps its own
        // instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** 每个测试是应用的一个新进程：FinalBitmap 内存里的图片属于上一个测试（磁盘上的在它自己的应用目录里） */
    @Before
    public void forgetPicturesInMemory() throws Exception {
        Field cache = FinalBitmap.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((LruCache<?, ?>) cache.get(null)).evictAll();
    }

    /** 像宿主一样创建并启动应用请求启动的服务（MyApp 启动下载服务等） */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each getNextStartedService call removes one intent, so a service started while another
        // is being created is also run; the loop ends at the first null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** 让主线程处理消息，直到条件成立（后台线程的网络请求把回调投递到主线程） */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 15 s deadline is on the wall clock, because idleFor only advances Robolectric's
        // scheduler clock while the real background threads need real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks due within the next 20 ms of simulated time, so the
            // condition is checked after each batch of posted callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** 界面上显示着的文字 */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Matches substrings: any shown text that contains text counts as shown.
     */
    public static boolean shows(View view, String text) {
        for (String shown : shownTexts(view)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
