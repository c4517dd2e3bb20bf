/*
 * Runs the splash screen: it shows a cached start image when one is stored, asks the server
 * whether an update exists, and then moves on to MainActivity. The server reply picks the path: an
 * update dialog, a countdown that opens the main screen, or an immediate jump when the request
 * fails, reports no success, or no cached image is shown. The handler, runnable, recLen and
 * isStart are shared by the countdown, the click handler and startMainActivity, and each of these
 * removes the pending tick before leaving.
 */
package com.example.leyugm.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.AdminDomain;
import com.example.leyugm.model.StartImage;
import com.example.leyugm.util.ArticleTypeUtil;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.OpenRemindUtil;
import com.example.leyugm.util.SearchUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.util.WebConfigUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

public class StartActivity extends Activity implements View.OnClickListener{
    private TextView start_tiaoguo;
    private ImageView start_image;
    private ImageView start_gone_image;
    private FinalBitmap finalBitmap;
    public FinalDb finalDb;
    private StartImage startImage;
    public MyApp app;
    /**
     * Seconds left on the skip countdown; each tick subtracts one before showing it, so starting
     * at 4 the label reads 3, 2, 1, 0 and the main screen opens on the fourth tick.
     */
    private int recLen = 4;
    private boolean isStart = false;//是否已跳转
    private boolean noCachedStartImage = true;//是否没有缓存的启动图片
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
        // 5.0+ 半透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The callback of this request reads noCachedStartImage, which initDate sets on the next
        // line.
        getIsUpdateAndUserDomain();
        initDate();
    }

    private void initView(){
        app = (MyApp) getApplication();
        finalDb=FinalDb.create(this);
        finalBitmap=FinalBitmap.create(this);

        start_image=(ImageView)findViewById(R.id.start_image);
        start_gone_image=(ImageView)findViewById(R.id.start_gone_image);
        finalBitmap.display(start_gone_image,UrlUtil.encodeUrl("http://gamesite.example:80/upload/480x800（1）.png"));
        start_tiaoguo=(TextView)findViewById(R.id.start_tiaoguo);
    }

    private void initDate(){
        //获取启动图片
        List<StartImage> list=finalDb.findAll(StartImage.class);
        // Only the first stored StartImage is used, and its bitmap is read from FinalBitmap's
        // cache alone, with no download; on a cold cache the view stays empty and
        // noCachedStartImage stays true.
        if(!list.isEmpty()){
            startImage=list.get(0);
            Bitmap bitmap= finalBitmap.getBitmapFromCache( UrlUtil.encodeUrl("http://gamehub.example:80"+startImage.getGameImg()));
            if(bitmap!=null){
                noCachedStartImage=false;
                start_image.setImageBitmap(bitmap);
            }

        }

        //获取游戏类型
        GameTypeUtil.getGameType(this,app);

        //获取资讯分类
        ArticleTypeUtil.getArticleType(this,app);

        //获取网站配置
        WebConfigUtil.getWebConFig(this,app);

        //开启提醒服务
        OpenRemindUtil.startService(this);

        //更新下载状态
        DownLoadUtil.updateState(this,0,1);

        //获取礼包
        GiftUtil.getGiftAll(this,app);

        //获取领取的礼包
        GiftUtil.getGiftByUser(this,app);

        //获取热门搜索
        SearchUtil.getHotSrarch(this);

    }


    /**
     * Runs the countdown ticks on the main thread and is handed to HttpAjaxCallBack; its
     * handleMessage does nothing here.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };


    /**
     * Posts an empty form; the reply's data map carries string values for domain, isupdate, url,
     * text and iscoerce. A success with null data does nothing further.
     */
    private void getIsUpdateAndUserDomain(){
        AjaxParams params=new AjaxParams();
        app.getFianlHttp().post("http://gamesite.example:80/app/isupdate.html",params,new HttpAjaxCallBack(this,handler){
            @Override
            public void onSuccess(Object o) {
                JSONObject object=JSON.parseObject(o.toString());
                if(object.getBoolean("success")){
                    Map<String, String> mapModels=JSON.parseObject(object.get("data").toString(), Map.class);
                    if(mapModels!=null){
                        //保存网站域名（分享链接的前缀），只保留一条
                        String domain=mapModels.get("domain");
                        if(!TextUtils.isEmpty(domain)){
                            AdminDomain adminDomain=new AdminDomain();
                            adminDomain.setDomain(domain);
                            // An empty or missing domain leaves the previously saved row in place.
                            finalDb.deleteAll(AdminDomain.class);
                            finalDb.save(adminDomain);
                        }
                        // Boolean.parseBoolean treats anything but a case-insensitive "true", null
                        // included, as false.
                        if(Boolean.parseBoolean(mapModels.get("isupdate"))){
                            showDialog(mapModels.get("url"),mapModels.get("text"),mapModels.get("iscoerce"),mapModels.get("domain"));
                        }else{
                            // The first tick runs one second from now; clicks on the image and
                            // skip label are enabled only here and after Cancel in the update
                            // dialog.
                            handler.postDelayed(runnable, 1000);
                            start_image.setOnClickListener(StartActivity.this);
                            start_tiaoguo.setOnClickListener(StartActivity.this);
                            // With nothing shown there is nothing to wait for, so the main screen
                            // opens now and the tick just posted is cancelled.
                            if(noCachedStartImage){
                                startMainActivity();
                            }
                        }
                    }
                }else{
                    startMainActivity();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                startMainActivity();
            }
        });
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen = recLen - 1;
            start_tiaoguo.setText("跳过" + recLen);
            // Opens the main screen only while isStart is false; every other case schedules the
            // next tick.
            if (recLen <= 0 && !isStart) {
                isStart = true;
                handler.removeCallbacks(runnable);
                startMainActivity();
            } else {
                // 每隔1000ms执行一次
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // the countdown ends with the screen (back pressed): it opens no main screen after that
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Finishing removes the splash from the back stack, so Back from the main screen does not
     * return here.
     */
    private void startMainActivity(){
        // 停止倒计时，避免重复启动主界面
        isStart=true;
        handler.removeCallbacks(runnable);
        Intent intent=new Intent(StartActivity.this,MainActivity.class);
        startActivity(intent);
        StartActivity.this.finish();
    }

    /**
     * With iscoerce "1", Cancel closes the splash without opening the main screen; any other value
     * restarts a shorter countdown. Confirm starts the APK download and moves on only when
     * iscoerce is "0", so for any other value the splash stays open.
     */
    private void showDialog(final String url, String content, final String iscoerce, final String domain){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(content);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(TextUtils.equals("1",iscoerce)){
                    StartActivity.this.finish();
                }else{
                    start_image.setOnClickListener(StartActivity.this);
                    start_tiaoguo.setOnClickListener(StartActivity.this);
                    // The ticks then show 1 and 0, opening the main screen about two seconds after
                    // Cancel.
                    recLen=2;
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file name is the first five characters of a random UUID plus .apk, for
                // example 3f9a1.apk.
                NotifyDownLoadUtil.downloadApp(app,StartActivity.this,url, UUID.randomUUID().toString().substring(0,5)+".apk");
                if(TextUtils.equals("0",iscoerce)){
                    startMainActivity();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.start_image:
                // Acts only when a StartImage row was loaded, and passes that row's uuid and icon
                // to MainActivity, which the skip path does not.
                if(startImage!=null){
                    isStart=true;
                    handler.removeCallbacks(runnable);
                    Intent intent=new Intent(StartActivity.this,MainActivity.class);
                    intent.putExtra("uuid",startImage.getUuid());
                    intent.putExtra("gameImage",startImage.getGameIcon());
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.start_tiaoguo:
                startMainActivity();
                break;
        }
    }
}
