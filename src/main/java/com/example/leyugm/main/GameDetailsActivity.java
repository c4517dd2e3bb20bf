/*
 * Shows one game's detail page: a collapsing header with name, type, player count and blurred
 * artwork, a tabbed pager, a download button, and actions to share, comment and open the download
 * manager. It can start from a banner model passed as JSON in the intent, which fills the header
 * at once. Otherwise it fetches the game from the server by uuid. initView must set the uuid
 * before the download-state receiver is registered, because that receiver listens on an action
 * name that ends with the uuid. The broadcast receiver and DownLoadUtil both drive the same
 * progress button. initCommentNumber builds the pager only after the comment-topic request
 * answers.
 */
package com.example.leyugm.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.fragment.game.adapter.GameDetailsTopFragmentAdapter;
import com.example.leyugm.model.AdminDomain;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.AvoidOverlappingSubmitUtil;
import com.example.leyugm.util.CyUtil;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.Fastblur;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.util.WebUserUtil;
import com.example.leyugm.view.AppBarStateChangeListener;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.NumImageView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.zhuiji7.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * Handles its own clicks and pager page changes. The fields below are filled by initView and by
 * async callbacks, so any of them may still be null or zero until their request returns.
 */
public class GameDetailsActivity extends AppCompatActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private ViewPager mViewPager;
    private TabLayout mTab;
    private ImageView imageView;
    private ImageView image_url_jianbian;
    private ImageButton share_close_publish;
    private DownloadProgressButton game_details_download;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView game_details_gameimage;
    private TextView game_details_leixin_number;
    private TextView game_details_jianjie;
    private ImageButton image_right_dow;

    private GameDetailsTopFragmentAdapter adapter;
    private FinalBitmap finalBitmap;
    private FinalDb finalDb;
    private SharedPreferences sharedPreferences;
    private NumImageView numImageView;

    private String gameImage;
    /**
     * Background image URL from the "src" extra. When it is empty, initFinalBitmap shows a blurred
     * copy of gameImage instead.
     */
    private String srcImage = null;
    private MyApp app;
    private String domain = null;
    private String size = null;
    /**
     * Game id used for the receiver action, the server requests, the comment topic key, the share
     * link and the download button tag. It is set in initView before any of those read it.
     */
    private String uuid = null;
    private Game game;
    private AppIndexImgRotate appIndexImgRotate;
    /**
     * Comment total from the last topic load. The collapsed app-bar state reads it to decide
     * whether the comment button may stay shown.
     */
    private int cmt_sum;
    /**
     * Created asynchronously in getDownLoadUrlAndGame, so click handlers null-check it before use.
     */
    private DownLoadUtil downLoadUtil;
    public boolean iszd = false;// 是否置顶显示
    /**
     * Last download payload received by the broadcast receiver. The button lambdas read this field
     * when clicked, so they act on the newest state rather than the one current when they were
     * attached.
     */
    public DownLoad downLoad = null;
    private final String TAG = "游戏详情ACTYVITY--";

    /**
     * 广播接收器
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each broadcast carries a JSON DownLoad, and in most states a JSON SQLDownLoadInfo,
            // and redraws the download button from them.
            String str_download = intent.getStringExtra("download");
            downLoad = JSON.parseObject(str_download, DownLoad.class);
            // State 3 turns the button into "open", and pressing it launches the downloaded
            // package by its package name.
            if (downLoad.getState() == 3) {
                game_details_download.setCurrentText( "打  开");
                game_details_download.setOnClickListener( v -> {
                    if (downLoadUtil != null) {
                        downLoadUtil.startApp(downLoad.getPackName());
                    }
                });
            } else {
                String str_sqlDownLoadInfo = intent.getStringExtra("sqlDownLoadInfo");
                SQLDownLoadInfo sqlDownLoadInfo = JSON.parseObject(str_sqlDownLoadInfo, SQLDownLoadInfo.class);
                // Updates are applied only when no task info came with the broadcast, or when the
                // task ID equals the button tag. The tag is the game uuid set in initView, so
                // broadcasts for other tasks are ignored.
                if (sqlDownLoadInfo == null || ((game_details_download.getTag() != null)
                        && TextUtils.equals(game_details_download.getTag().toString(), sqlDownLoadInfo.getTaskID()))) {
                    game_details_download.setProgress((int) downLoad.getProgress());
                    // Any non-negative progress first shows "preparing". States 2, 4 and 1 below
                    // then replace that label, so "preparing" stays only for other states.
                    if (downLoad.getProgress() >= 0) {
                        game_details_download.setCurrentText( "准备中");
                    }
                    //设置字体的颜色不同
                    game_details_download.setTextColor(SystemHelper.getColor(MyApp.getContext(), R.color.black));
                    // The text sits over the filled bar, so it turns white once progress passes 50
                    // and stays black at 50 or below.
                    if (game_details_download.getProgress() > 50) {
                        game_details_download.setTextColor(SystemHelper.getColor(MyApp.getContext(), R.color.white));
                    }
                    // State 2 offers "install" and hands the APK at the target path to the
                    // installer.
                    if (downLoad.getState() == 2) {
                        game_details_download.setCurrentText("安  装");
                        game_details_download.setOnClickListener( v -> {
                            NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()), GameDetailsActivity.this);
                        });
                    } else if (downLoad.getState() == 4) {
                        game_details_download.pause();
                        game_details_download.setTextColor(SystemHelper.getColor(MyApp.getContext(), R.color.red));
                        game_details_download.setCurrentText("重  试");

                        ToastUtil.show(MyApp.getContext(), getResources().getString(R.string.err_disk));
                    } else if (downLoad.getState() == 1) {
                        game_details_download.pause();
                        game_details_download.setCurrentText( "继续");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_game_details);
        // On Lollipop and later the status bar is made transparent so the header image runs behind
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
        app = (MyApp) getApplicationContext();
        // This order matters: initView sets uuid, registerReceiver builds its action from uuid,
        // and the download lookup also needs it.
        initView();
        registerReceiver();
        getDownLoadUrlAndGame(uuid);

    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Reads the intent extras, binds the views, and fills the header from either the banner
        // model or a server fetch.
        gameImage = getIntent().getStringExtra("gameImage");
        finalDb = FinalDb.create(this);
        finalBitmap = MyApp.createFinalBitmap();
        sharedPreferences = getSharedPreferences("leyugm", MODE_PRIVATE);
        srcImage = getIntent().getStringExtra("src");
        // The "game" extra holds a banner model as JSON. When it yields null, the else branch
        // below loads the game by the "uuid" extra.
        appIndexImgRotate = JSON.parseObject(getIntent().getStringExtra("game"), AppIndexImgRotate.class);

        numImageView = (NumImageView) findViewById(R.id.image_num);
        numImageView.setOnClickListener(this);
        // Registers the badge view with the application object so other code can reach it.
        app.setNumImageView(numImageView);
        mTab = (TabLayout) findViewById(R.id.game_details_tab);
        mViewPager = (ViewPager) findViewById(R.id.game_details_viewpager);
        imageView = (ImageView) findViewById(R.id.ivImage);
        image_url_jianbian = (ImageView) findViewById(R.id.image_url_jianbian);
        share_close_publish = (ImageButton) findViewById(R.id.share_close_publish);
        game_details_download = (DownloadProgressButton) findViewById(R.id.game_details_download);
        // Raises the download button above sibling views that would otherwise draw over it.
        game_details_download.bringToFront();
        appBarLayout = (AppBarLayout) findViewById(R.id.game_details_appbar);
        game_details_gameimage = (ImageView) findViewById(R.id.game_details_gameimage);
        game_details_leixin_number = (TextView) findViewById(R.id.game_details_leixin_number);
        game_details_jianjie = (TextView) findViewById(R.id.game_details_jianjie);
        image_right_dow = (ImageButton) findViewById(R.id.image_right_dow);
        // Multiplying by gray darkens the background so the header text stays readable.
        imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        image_right_dow.setOnClickListener(this);
        share_close_publish.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

        if (appIndexImgRotate != null) {
            size = appIndexImgRotate.getG_size();
            double number = appIndexImgRotate.getG_num();
            String str_number = appIndexImgRotate.getG_num() + "";
            // Counts above 10000 are shown in units of ten thousand with two decimals. For
            // example, 12345 becomes 1.2345 and is formatted as "1.23万".
            if (number > 10000) {
                number = number / 10000;
                DecimalFormat df = new DecimalFormat("#.00");
                str_number = df.format(number) + "万";
            }

            collapsingToolbarLayout.setTitle(appIndexImgRotate.getGameName());
            game_details_leixin_number.setText(GameTypeUtil.getGameTypeName(this, appIndexImgRotate.getG_type()) + "  " + str_number + "人在玩");
            game_details_jianjie.setText(appIndexImgRotate.getI_name());
            finalBitmap.display(game_details_gameimage, UrlUtil.encodeUrl("http://games.example:80" + appIndexImgRotate.getG_image()));
            uuid = appIndexImgRotate.getG_uuid();
            // Requests this game's gifts through GiftUtil. initCommentNumber then counts the gifts
            // already stored locally and builds the tabs once the comment topic answers.
            GiftUtil.getGiftByUuid(this, app, uuid);
            initCommentNumber(appIndexImgRotate.getG_uuid());
            initDownLoadButton(game_details_download, appIndexImgRotate.getG_size());

        } else {
            // String.valueOf turns a missing extra into the text "null" rather than a null
            // reference.
            uuid = String.valueOf(getIntent().getStringExtra("uuid"));
            int tzxxid = getIntent().getIntExtra("tzxxid", 0);
            // Removes the notification with that id so it does not stay in the tray after being
            // used to open this page.
            if (tzxxid > 0) { // 大于0表示是从通知栏打开过来的
                NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notifyManager.cancel(tzxxid);
            }

            // Shows the icon from the gameImage extra until getGame replaces it with the server's
            // image.
            finalBitmap.display(game_details_gameimage, UrlUtil.encodeUrl(gameImage));
            getGame();
        }

        initFinalBitmap();
        // The tag is the uuid that the broadcast receiver compares against the task ID.
        game_details_download.setTag(uuid);
        // Page changes toggle the comment button through onPageSelected.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws, so the exception is caught
        // and ignored before the superclass teardown.
        try {
            unregisterReceiver(broadcast);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {

        // The action name ends with the game uuid, so this page hears only its own game's updates.
        IntentFilter intentFilter = new IntentFilter(
                "com.example.leyugm.update.ui" + uuid);
        registerReceiver(broadcast, intentFilter);
    }

    private void initDownLoadButton(DownloadProgressButton downloadProgressButton, String size) {
        // Initial label "download now (size)". getGame checks for this prefix before it rewrites
        // the label.
        downloadProgressButton.setCurrentText("立即下载("+ size+")");
    }

    /**
     * 获取游戏信息
     */
    public void getGame() {
        // Posts the uuid to the game info endpoint. On success it fills the header, records the
        // size, requests gifts and builds the tabs through initCommentNumber.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("uuid", uuid);
        app.getFianlHttp().post("http://games.example:80/app/game/info.html", ajaxParams, new HttpAjaxCallBack(this, new Handler()) {
            @Override
            public void onSuccess(Object o) {
                JSONObject object = JSON.parseObject(o.toString());
                if (object.getBoolean("success")) {
                     String data = object.getString("data");
                    // The response's "data" is a JSON object whose "game" member is re-serialized
                    // and then mapped onto Game.
                    Map<String, Object> map = (Map<String, Object>) JSON.parse(data);
                    game = JSON.parseObject(JSON.toJSONString(map.get("game")), Game.class);
                    // The tabs are built from the fetched game's own uuid, turned into text.
                    initCommentNumber(game.getUuid()+"");
                    double number = game.getDowlonnum();
                    String str_number = game.getDowlonnum() + "";
                    if (number > 10000) {
                        number = number / 10000;
                        DecimalFormat df = new DecimalFormat("#.00");
                        str_number = df.format(number) + "万";
                    }
                    collapsingToolbarLayout.setTitle(game.getName());
                    game_details_leixin_number.setText(GameTypeUtil.getGameTypeName(GameDetailsActivity.this, game.getTypeid2()) +"  "+ str_number + "人在玩");
                    game_details_jianjie.setText(game.getListdescription());
                    finalBitmap.display(game_details_gameimage, UrlUtil.encodeUrl("http://games.example:80" + game.getImg()));

                    size = game.getSize();
                    GiftUtil.getGiftByUuid(GameDetailsActivity.this,app,uuid);
                    // The label is rewritten only if it still reads "download now", so text
                    // already set by a download-state broadcast or by DownLoadUtil is kept.
                    if (game_details_download.getText().toString().contains("立即下载")) {
                        initDownLoadButton(game_details_download, game.getSize());
                    }
                } else {
                    // A failed response shows the server's "msg" text as a toast.
                    ToastUtil.show(GameDetailsActivity.this, object.getString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });

    }

    public void initFinalBitmap() {
        // With no "src" extra, a blurred copy of the game image fills the header. Otherwise the
        // "src" image is loaded into the plain background view.
        if (TextUtils.isEmpty(srcImage)) {
            loadBlurAndSetStatusBar(gameImage);
        } else {
            finalBitmap.display(imageView, UrlUtil.encodeUrl(srcImage));
        }
    }

    /**
     * Builds the tab adapter with the comment count and gift count as text, then links the tabs to
     * the pager. It runs each time initCommentNumber gets an answer. The app-bar listener switches
     * the header details and the comment button between the expanded, collapsed and middle states.
     */
    private void initData(String pNumber,String gNumber,String uuid){
        adapter = new GameDetailsTopFragmentAdapter(getSupportFragmentManager(), GameDetailsActivity.this, pNumber, gNumber,uuid);
        mViewPager.setAdapter(adapter);
        mTab.setupWithViewPager(mViewPager);
        mTab.bringToFront();
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.d("STATE", state.name());
                // Expanded: header details are restored if they were hidden, and the comment
                // button is then allowed and shown, but only on page 1.
                if (state == State.EXPANDED) {
                    //展开状态
                    if (game_details_gameimage.getVisibility() == View.GONE) {
                        game_details_gameimage.setVisibility(View.VISIBLE);
                        game_details_leixin_number.setVisibility(View.VISIBLE);
                        game_details_jianjie.setVisibility(View.VISIBLE);
                        image_right_dow.setVisibility(View.GONE);
                    }
                    iszd = true;
                    showRightDow();
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    game_details_gameimage.setVisibility(View.GONE);
                    game_details_leixin_number.setVisibility(View.GONE);
                    game_details_jianjie.setVisibility(View.GONE);
                    // Collapsed: with comments present, the flag is cleared but the button's
                    // visibility is left as it was. With zero comments, the button is allowed and
                    // shown on page 1.
                    if (cmt_sum != 0) {
                        iszd = false;
                    } else {
                        iszd = true;
                        showRightDow();
                    }
                } else {
                    //中间状态
                    game_details_gameimage.setVisibility(View.VISIBLE);
                    game_details_leixin_number.setVisibility(View.VISIBLE);
                    game_details_jianjie.setVisibility(View.VISIBLE);
                    image_right_dow.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showRightDow() {
        // The comment button appears only when page 1 is selected and the flag allows it.
        // Otherwise its visibility is left unchanged.
        if (mViewPager.getCurrentItem() == 1) {
            if (iszd) {
                image_right_dow.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideRightDow() {
        image_right_dow.setVisibility(View.GONE);
    }


    private void loadBlurAndSetStatusBar(String img) {
        // Relative image paths get the server base address prepended and are URL-encoded. Full
        // addresses are used as they are.
        if(!img.contains("http://games.example:80")){
            img = UrlUtil.encodeUrl("http://games.example:80"+img);
        }
        // Only the image cache is checked, with no network load. On a cache miss the disconnected
        // placeholder is blurred instead.
        Bitmap bitmap = finalBitmap.getBitmapFromCache(img);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.network_disconnected);
        }
        // The blurred bitmap goes into the gradient view, and the plain background view is hidden.
        bitmap = Fastblur.blur(bitmap, 60, 1);
        imageView.setVisibility(View.GONE);
        image_url_jianbian.setVisibility(View.VISIBLE);
        image_url_jianbian.setImageBitmap(bitmap);
    }

    /**
     * 根据uuid获取downLoad表
     */
    public void getDownLoadUrlAndGame(String uuid) {

        // Checks the local database for this game's download record first. Only on a miss is the
        // server asked, and the answer is saved so the next visit finds it locally.
        Game game = GameUtil.findDownByUuid( finalDb, uuid);
        if (game == null) {

            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("uuid", uuid);

            app.getFianlHttp().post("http://games.example:80/app/gamedown/dowlonGame.html", ajaxParams,
                    new HttpAjaxCallBack(MyApp.getContext(), new Handler()) {
                        @Override
                        public void onSuccess(Object o) {

                            JSONObject object = JSON.parseObject(o.toString());
                            // The download URL comes in next to the game object. It is stored on
                            // the game as its Android URL before saving, so the local record
                            // carries it.
                            if (object.getBoolean("success")) {
                                JSONObject jsonObject = JSON.parseObject(object.getString("data"));
                                Game game = JSON.parseObject( jsonObject.getString("game"), Game.class);
                                String  url = jsonObject.getString("url");
                                if (game != null) {
                                    // The helper is created only after the record exists, so the
                                    // button stays inactive until this request succeeds.
                                    game.setAndroidurl(url);
                                    GameUtil.savaOrUpdate(finalDb, game);
                                    downLoadUtil = new DownLoadUtil(GameDetailsActivity.this, app, game_details_download, game);
                                    downLoadUtil.initDownBut(0);
                                }
                            } else {
                                ToastUtil.show(MyApp.getContext(), object.getString("msg"));
                            }
                        }
                    });
        } else {
            // Local hit: the stored game drives the button right away.
            downLoadUtil = new DownLoadUtil(this, app, game_details_download, game);
            downLoadUtil.initDownBut(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_num:
                // Disables the badge for 1000 to block repeated taps before opening the download
                // manager.
                AvoidOverlappingSubmitUtil.disabledView(numImageView, 1000);
                Intent intent = new Intent(GameDetailsActivity.this, AppManageActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            //　发布评论
            case R.id.image_right_dow:
                // Sets comment options on the current SDK instance, then fetches the instance for
                // this activity and loads this game's topic to get its id.
                MyApp.cyanSdk.config.comment.showScore = false;
                MyApp.cyanSdk.config.comment.useFace = true;
                MyApp.cyanSdk.config.comment.uploadFiles = false;
                MyApp.cyanSdk.config.ui.toolbar_btn = getResources().getColor(R.color.white);
                MyApp.cyanSdk = CyanSdk.getInstance(GameDetailsActivity.this);
                MyApp.cyanSdk.loadTopic("gameDetails-" + uuid, null, null, null, 3, 3, "indent", "indent", 30, 10, new CyanRequestListener<TopicLoadResp>() {
                    @Override
                    public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
                        // Only a logged-in local user is passed with the topic id to the
                        // post-comment flow. Without one, the login screen opens. Load failures
                        // are ignored.
                        Web_users web_users = WebUserUtil.getWebUserLogin(FinalDb.create(GameDetailsActivity.this));
                        if (web_users != null) {
                            Intent intent = new Intent(GameDetailsActivity.this, CyanPostCommentActivity.class);
                            intent.putExtra("topicTitle", "发布评论");
                            intent.putExtra("topic_id", topicLoadResp.topic_id);
                            CyUtil.Cylogin(GameDetailsActivity.this, web_users.getId() + "", web_users.getName(), web_users.getUserimg(), intent);
                        } else {
                            Intent intent1 = new Intent(GameDetailsActivity.this, LoginActivity.class);
                            startActivity(intent1);
                        }
                    }

                    @Override
                    public void onRequestFailed(CyanException e) {
                    }
                });
                break;
            case R.id.share_close_publish:
                // Builds the share link from the first stored domain row plus the game's page
                // path. If no domain is stored, nothing is shared.
                List<AdminDomain> adminDomain = finalDb.findAll(AdminDomain.class);
                if (!adminDomain.isEmpty()) {
                    domain = adminDomain.get(0).getDomain();
                    domain = domain + "/gameDetails/" + uuid + ".html";
                    Log.e("----", domain);
                    showShare(domain);
                }
                break;
            default:
                break;
        }
    }

    private void showShare(final String url) {
        // Opens the one-key share panel. Title, text and image come from the banner model first,
        // then the fetched game, then placeholder text asking the user to retry.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // url是分享的链接
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        // The image defaults to the intent's gameImage and is replaced by the banner model's image
        // when that model exists.
        String image = getIntent().getStringExtra("gameImage");
        if (appIndexImgRotate != null) {
            image = "http://games.example:80" + appIndexImgRotate.getG_image();
            // 分享标题
            oks.setTitle(appIndexImgRotate.getGameName());
            // text是分享文本
            oks.setText(appIndexImgRotate.getI_name());
            // 评论框的初始内容
            oks.setComment(appIndexImgRotate.getI_name());
        } else if (game != null) {
            oks.setTitle(game.getName());
            oks.setText(game.getListdescription());
            oks.setComment(game.getListdescription());
        } else {
            oks.setTitle("正在获取游戏名");
            oks.setText("请重试");
            oks.setComment("请重试");
        }
        // 分享游戏图片
        oks.setImageUrl(image);
        oks.show(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Refreshes the badge from the shared static count each time the page returns to the
        // foreground.
        int number = NumImageView.getNumber();
        numImageView.setNum(number);
        super.onResume();
    }

    /**
     * 评论数量和礼包数量
     */
    private void initCommentNumber(String uuid) {
        // 转义单引号，避免拼接查询条件时被注入
        String safeUuid = uuid == null ? null : uuid.replace("'", "''");
        List<Gift> list = finalDb.findAllByWhere(Gift.class,"uuid='"+safeUuid+"'");
        // Counts gifts for this uuid in the local database. It stays 0 when none match.
        int gNumber = 0;
        if (!list.isEmpty()){
            gNumber = list.size();
        }
        final int finalGNumber = gNumber;
        // The tab builder waits for the topic load. On failure it still builds the tabs, with a
        // comment count of 0.
        MyApp.cyanSdk = CyanSdk.getInstance(this);
        MyApp.cyanSdk.loadTopic("gameDetails-" + uuid, null, null, null, 3, 3, "indent", "indent", 30, 10, new CyanRequestListener<TopicLoadResp>() {
            @Override
            public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
                // Stored so the collapsed app-bar state can check whether any comments exist.
                cmt_sum = topicLoadResp.cmt_sum;
                initData(String.valueOf(cmt_sum), ""+ finalGNumber,uuid);
            }

            @Override
            public void onRequestFailed(CyanException e) {
                initData("0",""+ finalGNumber, uuid);
            }
        });
    }

    public void switchPingLun() {
        // Lets child pages jump to page 1.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The comment button is hidden on every page except 1. On page 1 it appears only when the
        // app-bar flag allows it.
        if (position != 1) {
            hideRightDow();
        } else {
            showRightDow();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
