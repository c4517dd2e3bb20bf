/*
 * Shows one gift pack taken from the "gift" intent extra as JSON, with its game's header, a claim
 * or copy button and a download button for the game. onCreate builds the StateLayout first and
 * then calls initDate, which, if a gift was parsed, starts three things keyed by the gift's uuid.
 * getGame fetches the game and then fills the gift fields through initGift, registerReceiver
 * listens for download progress broadcasts, and getDownLoadUrlAndGame sets up the download button
 * from the local database or the server. The game field is set only by getGame's success callback,
 * and the header click reads it.
 */
package com.example.leyugm.main.gift.detail;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.AppManageActivity;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.LoginActivity;
import com.example.leyugm.model.AdminDomain;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Gift_record;
import com.example.leyugm.model.Web_users;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.util.GiftUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.util.WebUserUtil;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.NumImageView;
import com.example.leyugm.view.StateLayout;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

public class GiftDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView gift_detail_image;
    private TextView gift_detail_gamename;
    private TextView gift_detail_size;
    private TextView gift_detail_jianjie;
    private TextView gift_detail_gift_name;
    private TextView gift_detail_shenyu;
    private TextView gift_detail_lingqu;
    private TextView gift_detail_gift_jianjie;
    private TextView gift_detail_context;
    private TextView gift_detail_duihuanfangshi;
    private TextView gift_detail_zhuyi;
    private ImageView gift_detail_fanhui;
    private TextView gift_detail_time;
    private ImageButton share_close_publish;
    private StateLayout stateLayout;

    /**
     * Parsed from the intent; when the parse yields null the empty view stays up and the share
     * action only shows a toast.
     */
    private Gift gift;
    private ProgressBar gift_detail_progressBar;
    //下载按钮
    private DownloadProgressButton gift_detail_download;
    /**
     * The gift's uuid, sent to the server as the game id and stored as the download button's tag
     * that broadcasts are matched against.
     */
    private String uuid;
    /**
     * Filled by getGame's success callback; the header click reads it to build the game detail
     * screen's data.
     */
    private Game game;
    //下载管理工具类
    private DownLoadUtil downLoadUtil;
    private LinearLayout gift_detail_lin;

    /**
     * Claim records stored for the logged-in user; initGift uses them to switch the claim button
     * to copy mode.
     */
    private List<Gift_record> giftsUser;   //礼包码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initDate, because initDate and its callbacks write to the views
        // that getsuccessView looks up.
        initView();
        initDate();
    }

    @Override
    protected void onResume() {
        // Updates the download badge on every resume; image_num already exists because onCreate
        // ran initView first.
        setNumnerImage();
        super.onResume();
    }

    private void initDate() {
        gift = JSON.parseObject(getIntent().getStringExtra("gift"), Gift.class);
        if (gift == null) {
            stateLayout.showEmptyView();
        } else {
            uuid = gift.getUuid();
            // The receiver compares this tag with each DownLoad's uuid, so it is set before the
            // receiver is registered.
            gift_detail_download.setTag(uuid);
            getGame();
            // Registered only when a gift exists, which is why onDestroy has to tolerate a
            // receiver that was never registered.
            registerReceiver(uuid);
            //初始化下载按钮
            getDownLoadUrlAndGame(uuid, gift_detail_download);
        }
    }

    private void initView() {
        LinearLayout lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.VERTICAL);
        stateLayout = new StateLayout(this);
        lin.addView(stateLayout);
        stateLayout.bindSuccessView(getsuccessView());
        setContentView(lin);
        stateLayout.showLoadingView();
    }

    public View getsuccessView() {
        View successView = View.inflate(this, R.layout.activity_gift_detail, null);
        gift_detail_image = (ImageView) successView.findViewById(R.id.gift_detail_image);
        gift_detail_gamename = (TextView) successView.findViewById(R.id.gift_detail_gamename);
        gift_detail_size = (TextView) successView.findViewById(R.id.gift_detail_size);
        gift_detail_jianjie = (TextView) successView.findViewById(R.id.gift_detail_jianjie);
        gift_detail_gift_name = (TextView) successView.findViewById(R.id.gift_detail_gift_name);
        gift_detail_shenyu = (TextView) successView.findViewById(R.id.gift_detail_shenyu);
        gift_detail_lingqu = (TextView) successView.findViewById(R.id.gift_detail_lingqu);
        gift_detail_gift_jianjie = (TextView) successView.findViewById(R.id.gift_detail_gift_jianjie);
        gift_detail_context = (TextView) successView.findViewById(R.id.gift_detail_context);
        gift_detail_duihuanfangshi = (TextView) successView.findViewById(R.id.gift_detail_duihuanfangshi);
        gift_detail_zhuyi = (TextView) successView.findViewById(R.id.gift_detail_zhuyi);
        gift_detail_download = (DownloadProgressButton) successView.findViewById(R.id.gift_detail_download);
        gift_detail_progressBar = (ProgressBar) successView.findViewById(R.id.gift_detail_progressBar);
        gift_detail_fanhui = (ImageView) successView.findViewById(R.id.gift_detail_fanhui);
        share_close_publish = (ImageButton) successView.findViewById(R.id.share_close_publish);
        image_num = (NumImageView) successView.findViewById(R.id.image_num);
        gift_detail_time = (TextView) successView.findViewById(R.id.gift_detail_time);
        gift_detail_lin = (LinearLayout) successView.findViewById(R.id.gift_detail_lin);
        gift_detail_lin.setOnClickListener(this);
        gift_detail_fanhui.setOnClickListener(this);
        share_close_publish.setOnClickListener(this);
        image_num.setOnClickListener(this);

        return successView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_detail_fanhui:
                finish();
                break;
            case R.id.gift_detail_lin:
                // Opens the game detail screen; this relies on game having been set by getGame's
                // success callback.
                Intent intent_game = new Intent(this, GameDetailsActivity.class);
                //进行转换,统一操作
                AppIndexImgRotate appIndexImgRotate = new AppIndexImgRotate();
                appIndexImgRotate.setG_image(game.getImg());
                appIndexImgRotate.setG_num(game.getDowlonnum());
                appIndexImgRotate.setG_type(game.getTypeid2());
                appIndexImgRotate.setG_uuid(game.getUuid() + "");
                appIndexImgRotate.setGameName(game.getName());
                appIndexImgRotate.setI_name(game.getListdescription());
                appIndexImgRotate.setG_size(game.getSize());
                intent_game.putExtra("gameImage", game.getImg());
                intent_game.putExtra("game", JSON.toJSONString(appIndexImgRotate));
                // From Lollipop on, the game image is shared with the detail screen under the
                // transition name "item_game_image"; older versions fall back to a slide
                // animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions compat = ActivityOptions.makeSceneTransitionAnimation(this, Pair.create((View) gift_detail_image, "item_game_image"));
                    startActivity(intent_game, compat.toBundle());
                } else {
                    startActivity(intent_game);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                break;
            case R.id.share_close_publish:
                if (gift != null) {
                    // The share link is built from the first stored AdminDomain row, e.g. its
                    // domain plus "/gift/info/12.html" for gift id 12; with no stored rows the
                    // click does nothing.
                    List<AdminDomain> adminDomain = finalDb.findAll(AdminDomain.class);
                    if (!adminDomain.isEmpty()) {
                        String domain = adminDomain.get(0).getDomain();
                        domain = domain + "/gift/info/" + gift.getId() + ".html";
                        showShare(domain);
                    }
                } else {
                    // Reached when initDate found no gift, so there is nothing to share and only a
                    // toast is shown.
                    ToastUtil.show(this, "分享系统正在初始化，请稍后再分享");
                }
                break;
            case R.id.image_num:
                Intent intent = new Intent(this, AppManageActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    private void showShare(String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitleUrl(url);
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        // The share image is the gift's game image path appended to the same server base that the
        // requests use.
        String image = "http://portal.example:80" + gift.getGamaimg();
        oks.setTitle(gift.getGamename());
        oks.setText(gift.getSynopsis());
        oks.setComment(gift.getSynopsis());
        oks.setImageUrl(image);
        oks.show(GiftDetailActivity.this);
    }

    /**
     * Posts the uuid and reads data.game from the answer; only on success are the header, the gift
     * fields and the content view filled, so a failure leaves the error view up and game null.
     */
    public void getGame() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("uuid", uuid);
        app.getFianlHttp().post("http://portal.example:80/app/game/info.html", ajaxParams,new HttpAjaxCallBack(this, new Handler()){
            @Override
            public void onSuccess(Object result) {
                JSONObject object = JSON.parseObject(result.toString());
                if (object.getBoolean("success")) {
                    String data = object.getString("data");
                    // The data text is parsed to a map, and its game entry is serialized again so
                    // it can be bound to Game.
                    Map<String, Object> map = (Map<String, Object>) JSON.parse(data);
                    game = JSON.parseObject(JSON.toJSONString(map.get("game")), Game.class);
                    finalBitmap.display(gift_detail_image, UrlUtil.encodeUrl("http://portal.example:80" + game.getImg()));
                    gift_detail_gamename.setText(game.getName());
                    gift_detail_size.setText(game.getSize());
                    gift_detail_jianjie.setText(game.getListdescription());
                    // initGift runs only here, after the game answer, so the gift fields stay
                    // behind the loading view until then.
                    initGift();
                    stateLayout.showSuccessView();
                } else {
                    stateLayout.showErrorView();
                    ToastUtil.show(GiftDetailActivity.this, object.getString("msg"));
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                stateLayout.showErrorView();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Handles progress for the download whose uuid is in the action name; progress is applied
     * first, and the state then picks the button's label and click action.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str_download = intent.getStringExtra("download");
            DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
            if (downLoad != null) {
                Log.e("-----------", "gift_detail_download.getTag()=" + gift_detail_download.getTag() + "  " + "downLoad.getUuid()=" + downLoad.getUuid());
                // Broadcasts whose DownLoad uuid differs from the button's tag are ignored by this
                // comparison.
                if (TextUtils.equals(gift_detail_download.getTag().toString(), downLoad.getUuid())) {
                    gift_detail_download.setProgress((int) downLoad.getProgress());
                    // Any progress of 0 or more refreshes the badge and sets the interim label,
                    // which the state branches below may then replace.
                    if (downLoad.getProgress() >= 0) {
                        //设置图片呢
                        setNumnerImage();
                        gift_detail_download.setCurrentText("准备中");
                    }
                    // The label colour is reset on each broadcast and turns white once the
                    // button's progress passes 50, e.g. at 51.
                    gift_detail_download.setTextColor(SystemHelper.getColor(context, R.color.zhutise_two));
                    //自定义文字的颜色
                    if (gift_detail_download.getProgress() > 50) {
                        gift_detail_download.setTextColor(SystemHelper.getColor(context, R.color.white));
                    }
                    // State 3 offers opening the installed app by package name, 2 installs the
                    // file at targetPath, 4 pauses with a disk error toast and a retry label, 1
                    // pauses with a resume label; any other state keeps only the progress update.
                    if (downLoad.getState() == 3) {
                        gift_detail_download.setCurrentText("打 开");
                        gift_detail_download.setOnClickListener(v -> {
                            if (downLoadUtil != null) {
                                downLoadUtil.startApp(downLoad.getPackName());
                            }
                        });
                    } else if (downLoad.getState() == 2) {
                        gift_detail_download.setCurrentText("安  装");
                        gift_detail_download.setOnClickListener(v -> NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()), context));
                    } else if (downLoad.getState() == 4) {
                        gift_detail_download.pause();
                        gift_detail_download.setTextColor(SystemHelper.getColor(context, R.color.red));
                        gift_detail_download.setCurrentText("重  试");
                        ToastUtil.show(context, context.getResources().getString(R.string.err_disk));
                    } else if (downLoad.getState() == 1) {
                        gift_detail_download.pause();
                        gift_detail_download.setCurrentText("继续");
                    }
                }
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerReceiver(String uuid) {
        // The action is a fixed prefix followed by the uuid, so this screen only gets broadcasts
        // for its own gift's game.
        IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui" + uuid);
        registerReceiver(broadcast, intentFilter);
    }

    /**
     * 根据uuid查找下载链接地址
     */
    public void getDownLoadUrlAndGame(String uuid, DownloadProgressButton gift_detail_down) {
        // This local game shadows the field; a stored row with that uuid skips the network and
        // builds the button at once.
        Game game = GameUtil.findDownByUuid(finalDb, uuid);
        if (game == null) {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("uuid", uuid);
            // The callback's toasts use the application context rather than this activity.
            app.getFianlHttp().post("http://portal.example:80/app/gamedown/dowlonGame.html", ajaxParams, new HttpAjaxCallBack(MyApp.getContext(), new Handler()) {
                @Override
                public void onSuccess(Object result) {
                    JSONObject object = JSON.parseObject(result.toString());
                    if (object.getBoolean("success")) {
                        JSONObject jsonObject = JSON.parseObject(object.getString("data"));
                        Game game = JSON.parseObject(jsonObject.getString("game"), Game.class);
                        String url = jsonObject.getString("url");
                        if (game != null) {
                            // The URL arrives beside the game in the answer, so it is copied into
                            // the game before the game is stored for later lookups.
                            game.setAndroidurl(url);
                            GameUtil.savaOrUpdate(finalDb, game);
                            downLoadUtil = new DownLoadUtil(GiftDetailActivity.this, app, gift_detail_down, game);
                            // Both paths end with initDownBut(1) on the same button; without a
                            // stored game or a successful answer no DownLoadUtil is made.
                            downLoadUtil.initDownBut(1);
                        }
                    } else {
                        ToastUtil.show(MyApp.getContext(), object.getString("msg"));
                    }
                }
            });
        } else {
            downLoadUtil = new DownLoadUtil(this, app, gift_detail_down, game);
            downLoadUtil.initDownBut(1);
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when initDate found no gift; the exception is swallowed so
        // destruction goes on.
        try {
            unregisterReceiver(broadcast);
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    /**
     * Fills the gift texts and decides between the claim and copy behaviour of the button; it runs
     * after getGame succeeds.
     */
    @SuppressLint("SetTextI18n")
    private void initGift() {
        gift_detail_gift_name.setText(gift.getName());
        gift_detail_gift_jianjie.setText(gift.getSynopsis());
        gift_detail_context.setText(gift.getGiftcontext());
        gift_detail_duihuanfangshi.setText(gift.getGiftmethod());
        // Semicolons in the requirement text become line breaks, e.g. "a;b" shows as two lines;
        // null shows as empty text.
        gift_detail_zhuyi.setText(gift.getGiftneed() == null ? "" : gift.getGiftneed().replace(";", "\n"));
        gift_detail_time.setText(gift.getGifttime());
        // Claim records are looked up only for a logged-in user, by that user's id.
        Web_users webUsers = WebUserUtil.getWebUserLogin(FinalDb.create(this));
        if (webUsers != null) {
            giftsUser = finalDb.findAllByWhere(Gift_record.class, "webuserid='" + webUsers.getId() + "'");
        }
        String perNum = gift.getPerNum();
        // perNum is read as a percentage such as "35.6%": stripping the sign and truncating gives
        // progress 35. A blank value or the fixed text compared here greys the button and sets
        // progress to 0 without a click listener.
        if (!TextUtils.isEmpty(perNum) && !TextUtils.equals("已领完", perNum)) {
            Double d = Double.parseDouble(perNum.replace("%", ""));
            int pro = d.intValue();
            gift_detail_progressBar.setProgress(pro);
            gift_detail_shenyu.setText("(" + gift.getPerNum() + ")");
            // The gift rides on the button's tag and is read back in the click, so the listener
            // uses the gift as it was at this point.
            gift_detail_lingqu.setTag(gift);
            gift_detail_lingqu.setOnClickListener(v -> {
                //判断用户是否登录,登录的话就获取礼包,没有登录就进入登录界面
                Web_users webUsers_t = WebUserUtil.getWebUserLogin(FinalDb.create(GiftDetailActivity.this));
                // Login is checked again at click time, so a login made after the screen opened is
                // seen; without one the login screen opens.
                if (webUsers_t == null) {
                    Intent intent = new Intent(GiftDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Gift gift1 = (Gift) v.getTag();
                    // GiftUtil receives the user and gift ids as text together with this button.
                    GiftUtil.getGiftForUser(this, app, String.valueOf(webUsers_t.getId()), String.valueOf(gift1.getId()), gift_detail_lingqu, null);
                }
            });
        } else {
            gift_detail_progressBar.setProgress(0);
            gift_detail_shenyu.setText("(剩余0%)");
            gift_detail_lingqu.setBackgroundColor(getResources().getColor(R.color.ddd));
        }
        //读取数据库中是否领取了礼包码了,领取了就要显示复制了
        if (giftsUser != null && !giftsUser.isEmpty()) {    //用户信息在数据库中可以被找到
            // A record whose gift id matches this gift, compared as text, recolours the button and
            // replaces the claim listener with one that copies the record's cdk to the clipboard;
            // this runs after the branch above, so copy mode wins.
            for (Gift_record userGift : giftsUser) {
                if (TextUtils.equals(String.valueOf(userGift.getGiftid()), String.valueOf(gift.getId()))) {
                    gift_detail_lingqu.setText("复制");
                    gift_detail_lingqu.setBackgroundColor(getResources().getColor(R.color.zhutise_two));
                    gift_detail_lingqu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 得到剪贴板管理器
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(userGift.getCdk());
                            ToastUtil.show(GiftDetailActivity.this, "礼包码已复制！");
                        }
                    });

                }
            }
        }
    }

    /**
     * Download count badge in the header; clicking it opens AppManageActivity.
     */
    private NumImageView image_num;      //头部显示到下载

    /**
     * 设置图片的数量
     */
    public void setNumnerImage() {
        // The count is read from a static getter on NumImageView rather than from this view's own
        // state.
        int number = NumImageView.getNumber();  //获取图片的数量
        image_num.setNum(number);
    }
}
