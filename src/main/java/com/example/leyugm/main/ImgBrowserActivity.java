/*
 * Full-screen image viewer. It reads a JSON array of relative image paths and a start index from
 * the launching Intent. Each path gets its own PreImage, loaded through FinalBitmap, and the
 * images are paged in a ViewPager. A TextView counter shows current/total and follows page
 * changes. Tapping an image without horizontal movement closes the activity.
 */
package com.example.leyugm.main;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.R;
import com.example.leyugm.adapter.BrowserImagesAdpter;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.PreImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片预览
 */
public class ImgBrowserActivity extends Activity {

    private ViewPager images;// 预览图片

    private TextView detail;// 显示页面
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_browser);

        // The translucent status bar flag is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        init();
    }

    private void init() {
        images = (ViewPager) findViewById(R.id.images);
        detail = (TextView) findViewById(R.id.detail);
        // Keeps the counter drawn above the pager when the two overlap in the layout.
        detail.bringToFront();
        String imgString = this.getIntent().getStringExtra("images");
        List<String> arrayImages = JSON.parseArray(imgString, String.class);
        List<View> viewList = new ArrayList<>();
        // If the array is null, no views are added, so the pager is empty and the counter reads
        // "0/0".
        if (arrayImages != null) {
            for (String url : arrayImages) {
                PreImage imageView=new PreImage(this);
                FinalBitmap fb=MyApp.createFinalBitmap();
                // Each path is appended to a fixed host prefix and encoded by UrlUtil before
                // loading.
                fb.display(imageView,UrlUtil.encodeUrl("http://games.example:80"+url));
                imageView.setOnTouchListener(new View.OnTouchListener() {

                    // X coordinate recorded at ACTION_DOWN; it is compared with the X coordinate
                    // at ACTION_UP.
                    float flage=0;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Only exact equality with the UP position counts as a tap, so a
                                // movement of even one pixel does not close the viewer.
                                flage=MotionEventCompat.getX(event, event.getActionIndex());
                                break;
                            case MotionEvent.ACTION_UP:
                                // a tap without horizontal movement closes the browser
                                if (flage==MotionEventCompat.getX(event, event.getActionIndex())) {
                                    finish();
                                    return false;
                                }
                                break;
                            default:
                                break;
                        }

                        // Returning true consumes ACTION_DOWN, so this listener keeps receiving
                        // the rest of the gesture, including the ACTION_UP that the tap check
                        // needs.
                        return true;
                    }
                });
                viewList.add(imageView);// 添加图片
            }
        }
        final int total = viewList.size();
        // With 5 images the counter shows "1/5"; with none it shows "0/0".
        detail.setText((total > 0 ? 1 : 0) + "/" + total);
        images.setAdapter(new BrowserImagesAdpter(viewList,this));
        position = this.getIntent().getIntExtra("position", 0);
        images.setCurrentItem(position);// 添加完成后，开始显示指定页面
        // Rewritten once the start page is known. For example, position 2 with 5 images shows
        // "3/5".
        detail.setText((total > 0 ? position + 1 : 0) + "/" + total);
        images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("ImgBrowserActivity", "onPageScrollStateChanged");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("ImgBrowserActivity", "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                // Page indices are zero-based, so page 0 reads "1/total".
                detail.setText(position+1 + "/" + total);
            }

        });
    }
}
