/*
 * Holds app-wide objects that are created once per process. onCreate stores the application
 * context and a main-thread Handler in static fields, creates the FinalHttp client and the comment
 * SDK instance, and starts the two download services. Screens register themselves through the
 * setters, so download code can later refresh their badges through setNumImageViewNumber, which
 * first moves to the main thread. The Volley image loader is built on first request.
 */
package com.example.leyugm.appLication;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.example.leyugm.fragment.game.details.CommentFragment;
import com.example.leyugm.main.MainActivity;
import com.example.leyugm.service.MyDownLoadService;
import com.example.leyugm.util.BitmapCache;
import com.example.leyugm.view.NumImageView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.zhuiji7.filedownloader.download.DownLoadService;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

/**
 * 全局Application：共用的网络请求、图片加载、主线程Handler，以及几个界面的引用
 */
public class MyApp extends Application {
    /**
     * Set in onCreate; getContext returns null until it runs.
     */
    private static Context context;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever the
     * calling thread is.
     */
    private static Handler handler;
    //畅言评论SDK
    public static CyanSdk cyanSdk;
    private FinalHttp finalHttp;
    private ImageLoader imageLoader;
    /**
     * Screens set these themselves; each is null until its setter is called, and the badge update
     * skips any that are null.
     */
    private MainActivity mainActivity;
    private CommentFragment commentFragment;
    //游戏详情页的下载数目角标
    private NumImageView numImageView;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        finalHttp = new FinalHttp();
        cyanSdk = CyanSdk.getInstance(this);
        //下载库的服务先启动，MyDownLoadService的广播接收器从它取下载管理器
        startService(new Intent(this, DownLoadService.class));
        startService(new Intent(this, MyDownLoadService.class));
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static FinalBitmap createFinalBitmap() {
        return FinalBitmap.create(context);
    }

    public FinalHttp getFianlHttp() {
        return finalHttp;
    }

    public SharedPreferences getShard() {
        // Every caller gets the same private preferences file, so keys written anywhere in the app
        // are visible here.
        return getSharedPreferences("leyugm", MODE_PRIVATE);
    }

    public ImageLoader getImageLoader() {
        // Created on first use and then reused, so every image request shares one Volley queue and
        // one BitmapCache.
        if (imageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(this, new HurlStack());
            imageLoader = new ImageLoader(queue, new BitmapCache(this));
        }
        return imageLoader;
    }

    /**
     * 生成一个指定宽高和外边距(像素)的ImageView，用于横向排列的图片
     */
    public ImageView getImageView(int width, int height, int left, int top, int right, int bottom) {
        ImageView imageView = new ImageView(this);
        // These are LinearLayout params, so the view is meant for a LinearLayout parent. Sizes and
        // margins are in pixels: (200, 120, 0, 0, 10, 0) gives a 200x120 image with a 10px gap on
        // its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public CommentFragment getCommentFragment() {
        return commentFragment;
    }

    public void setCommentFragment(CommentFragment commentFragment) {
        this.commentFragment = commentFragment;
    }

    public void setNumImageView(NumImageView numImageView) {
        this.numImageView = numImageView;
    }

    /**
     * 按未完成的下载记录数更新游戏详情页和主页的角标（可在任意线程调用）
     */
    public void setNumImageViewNumber() {
        // The update is posted because views may only be changed on the main thread; both fields
        // are read when the runnable runs, not when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (numImageView != null) {
                    numImageView.setNum(NumImageView.getNumber());
                }
                if (mainActivity != null) {
                    mainActivity.setNumnerImage();
                }
            }
        });
    }
}
