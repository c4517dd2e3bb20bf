/*
 * Every activity that extends this one gets, inside onCreate, the application cast to MyApp, a
 * FinalDb for this context and a FinalBitmap image loader, so subclasses must call super.onCreate
 * before they use them.
 */
package com.example.leyugm.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.leyugm.appLication.MyApp;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * Activity基类：提供全局的app、本地数据库finalDb和图片加载finalBitmap
 */
public class BaseActivity extends AppCompatActivity {
    public MyApp app;
    public FinalDb finalDb;
    public FinalBitmap finalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        finalDb = FinalDb.create(this);
        finalBitmap = MyApp.createFinalBitmap();
    }
}
