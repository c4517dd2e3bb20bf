/*
 * Shows a web page inside the app. onCreate reads the title and url extras, turns on JavaScript
 * and DOM storage in the WebView, and shows a progress bar while pages load. The back text closes
 * the screen, while the hardware back key first steps back through the page history.
 */
package com.example.leyugm.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.leyugm.R;

/**
 * 网页界面：在WebView中打开intent的"url"，标题栏显示"title"
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private WebView web_webview;
    private ProgressBar web_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TextView web_fanhui = (TextView) findViewById(R.id.web_fanhui);
        TextView web_biaoti = (TextView) findViewById(R.id.web_biaoti);
        web_progress = (ProgressBar) findViewById(R.id.web_progress);
        web_webview = (WebView) findViewById(R.id.web_webview);
        web_fanhui.setOnClickListener(this);
        // A missing title extra leaves the heading empty.
        web_biaoti.setText(getIntent().getStringExtra("title"));

        WebSettings settings = web_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //页面内的链接继续在本界面打开
        web_webview.setWebViewClient(new WebViewClient());
        web_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                web_progress.setProgress(newProgress);
                // The bar is hidden at 100 and shown for any lower value, so it appears again when
                // a new page starts loading.
                web_progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra the page stays blank instead of loading null.
        if (url != null) {
            web_webview.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_fanhui) {
            finish();
        }
    }

    //返回键先在网页历史中后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && web_webview.canGoBack()) {
            web_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still being torn
        // down.
        web_webview.destroy();
        super.onDestroy();
    }
}
