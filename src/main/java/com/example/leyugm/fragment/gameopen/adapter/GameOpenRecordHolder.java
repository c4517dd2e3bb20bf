/*
 * Binds one Game_open record into a list row: the game image, names, open time, type, size, gift
 * and rebate labels, a reminder toggle and a download button. setData reads the activity's FinalDb
 * for saved reminders and gifts and inflates a fresh DownloadProgressButton. It then asks
 * getDownLoadUrlAndGame to attach a DownLoadUtil to that button and re-registers the holder's
 * single broadcast receiver for the row's uuid. That receiver updates the button's progress, label
 * and click action from DownLoad JSON carried in broadcasts. Each bind replaces the previous
 * button, receiver filter and downLoadUtil, so the holder tracks only its most recently bound row.
 * Tapping the row opens GameDetailsActivity.
 */
package com.example.leyugm.fragment.gameopen.adapter;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.Game_open;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.FormatCurrentData;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.OpenRemindUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.DownloadProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class GameOpenRecordHolder extends BaseViewHolder<Game_open> {
    /**
     * The hosting activity. It also supplies finalDb, the finalBitmap image loader and the app
     * HTTP client used throughout the holder.
     */
    private BaseActivity context;
    private ImageView item_gameopen_nobtn_image;
    private TextView item_gameopen_nobtn_gamename;
    private TextView item_gameopen_nobtn_soufa;
    private TextView item_gameopen_nobtn_libao;
    private TextView item_gameopen_nobtn_leixin;
    private TextView item_gameopen_nobtn_fanli;
    private TextView item_gameopen_nobtn_size;
    private TextView item_gameopen_nobtn_opentime;
    private TextView item_gameopen_nobtn_julitime;
    private TextView item_gameopen_nobtn_tixing;
    private LinearLayout item_gameopen_nobtn_addlin;
    private TextView item_gameopen_nobtn_openname;

    /**
     * Uses R.layout.item_game_open_nobut for the row. The view fields are assigned in
     * onInitializeView, not here.
     */
    public GameOpenRecordHolder(ViewGroup parent, BaseActivity mContext) {
        super(parent, R.layout.item_game_open_nobut);
        this.context = mContext;
    }

    @Override
    public void setData(final Game_open game_open) {
        super.setData(game_open);
        // Appends the record's head image path to a fixed host and port, encodes it with
        // UrlUtil.encodeUrl, and has the activity's FinalBitmap load it.
        context.finalBitmap.display(item_gameopen_nobtn_image, UrlUtil.encodeUrl("http://games.example:80" + game_open.getGameheadimg()));
        // A null game name or service name throws NullPointerException at trim().
        item_gameopen_nobtn_gamename.setText(game_open.getGamename().trim());
        item_gameopen_nobtn_openname.setText(game_open.getServicename().trim());
        // This full-format open time feeds both the day-distance check and the relative-time text,
        // while the open-time label uses the shorter MM-dd HH:mm pattern.
        String opentime = SystemHelper.dateToString(game_open.getOpentime());
        String type = GameTypeUtil.getGameTypeNameOne(context, game_open.getGametype());
        item_gameopen_nobtn_leixin.setText(type);
        item_gameopen_nobtn_size.setText(game_open.getSize());
        // A type name equal to R.string.wfl hides the rebate label here, but the isrebate check at
        // the end of setData sets that label's visibility again either way.
        if (TextUtils.equals(context.getString(R.string.wfl), type)) {
            item_gameopen_nobtn_fanli.setVisibility(View.GONE);
        }
        item_gameopen_nobtn_opentime.setText(SystemHelper.dateToString(game_open.getOpentime(), "MM-dd HH:mm"));
        // A negative distance takes the first branch; zero or more takes the reminder branch. The
        // Long is unboxed in both comparisons.
        Long isOpen = SystemHelper.getDistanceDays(opentime);

        // This branch shows R.string.ykf as black text on a transparent background and attaches no
        // click listener.
        if (isOpen < 0) {
            item_gameopen_nobtn_julitime.setText(FormatCurrentData.getTimeRange(opentime));
            item_gameopen_nobtn_tixing.setText(context.getString(R.string.ykf));
            item_gameopen_nobtn_tixing.setTextColor(context.getResources().getColor(R.color.black));
            item_gameopen_nobtn_tixing.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        } else if (isOpen >= 0) {
            // The toggle label depends on the local OpenRemind rows with this openid: none gives
            // R.string.txw, and one or more gives R.string.qxtx.
            item_gameopen_nobtn_tixing.setTextColor(context.getResources().getColor(R.color.white));
            item_gameopen_nobtn_julitime.setText(FormatCurrentData.getTimeRangeOut(opentime));
            List<OpenRemind> openReminds = context.finalDb.findAllByWhere(OpenRemind.class, "openid=" + game_open.getId());
            if (openReminds.isEmpty()) {
                item_gameopen_nobtn_tixing.setText(context.getString(R.string.txw));
                item_gameopen_nobtn_tixing.setBackgroundColor(context.getResources().getColor(R.color.zhutise_two));
            } else {
                item_gameopen_nobtn_tixing.setText(context.getString(R.string.qxtx));
                item_gameopen_nobtn_tixing.setBackgroundColor(context.getResources().getColor(R.color.jiaqun));
            }
            // The record is kept as the view's tag, so the listener works on the record this view
            // was last bound to.
            item_gameopen_nobtn_tixing.setTag(game_open);
            item_gameopen_nobtn_tixing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen from the label currently shown, which is why every
                    // branch below updates the text together with the database.
                    TextView textView = (TextView) v;
                    String textView_info = textView.getText().toString().trim();
                    Game_open game_open = (Game_open) textView.getTag();
                    // Reminders are queried again at click time, so a record that already has a
                    // reminder is not saved twice.
                    List<OpenRemind> openReminds = context.finalDb.findAllByWhere(OpenRemind.class, "openid=" + game_open.getId());
                    if (TextUtils.equals(textView_info, context.getString(R.string.txw))) {
                        if (openReminds.isEmpty()) {
                            // The reminder copies the fields needed to show it later without the
                            // Game_open record. The uuid is stored as text through string
                            // concatenation.
                            OpenRemind openRemind = new OpenRemind();
                            openRemind.setOpenid(game_open.getId());
                            openRemind.setGameImage(game_open.getGameheadimg());
                            openRemind.setServicename(game_open.getServicename());
                            openRemind.setUuid(game_open.getUuid() + "");
                            openRemind.setOpentime(game_open.getOpentime());
                            openRemind.setGameName(game_open.getGamename());
                            openRemind.setGameType(game_open.getGametype());
                            openRemind.setSize(game_open.getSize());
                            openRemind.setIsrebate(game_open.getIsrebate());
                            // If the first save throws, the OpenRemind table is dropped, which
                            // removes every stored reminder, and the save runs once more. An
                            // exception from that second save is not caught here.
                            try {
                                context.finalDb.save(openRemind);
                            } catch (Exception e) {
                                context.finalDb.dropTable(OpenRemind.class);
                                context.finalDb.save(openRemind);
                            }
                        }
                        // Starts the reminder service even when a reminder already existed, then
                        // switches the label and colour to the cancel state.
                        OpenRemindUtil.startService(context);
                        textView.setText(context.getString(R.string.qxtx));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.jiaqun));
                        ToastUtil.show(context, context.getString(R.string.txcg));
                    } else if (TextUtils.equals(textView_info, context.getString(R.string.qxtx))) {
                        // Cancelling deletes every OpenRemind row with this openid and resets the
                        // label and colour to the set-reminder state.
                        context.finalDb.deleteByWhere(OpenRemind.class, "openid=" + game_open.getId());
                        textView.setText(context.getString(R.string.txw));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.zhutise_two));
                        ToastUtil.show(context, context.getString(R.string.qxcg));
                    }
                }
            });
        }
        // Inflates a new down_button layout on every bind. The button's tag carries the uuid
        // string that the receiver compares with DownLoad.getUuid().
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.down_button, null, false);
        DownloadProgressButton downloadProgressButton = (DownloadProgressButton) view.findViewById(R.id.down_btn);
        downloadProgressButton.setTag(String.valueOf(game_open.getUuid()));
        // The server request inside may finish later, so the button can be configured after it is
        // already shown in the row.
        getDownLoadUrlAndGame(game_open.getUuid(), downloadProgressButton);
        // the holder shows one row's button at a time
        downloadProgressButtonList.clear();
        downloadProgressButtonList.add(downloadProgressButton);
        // addView throws IllegalStateException for a child that already has a parent, so the
        // button is detached from its inflated layout first. getParent is null when down_btn is
        // itself the layout root, and then nothing is removed.
        ViewGroup parent = (ViewGroup) downloadProgressButton.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // Emptying the container removes the button of the row this holder showed before.
        item_gameopen_nobtn_addlin.removeAllViews();
        item_gameopen_nobtn_addlin.addView(downloadProgressButton);
        // Points the holder's receiver at broadcasts for this row's uuid, replacing the filter
        // from the previous bind.
        registerReceiver(game_open.getUuid());
        // quotes are doubled so the uuid cannot break out of the SQL literal
        List<Gift> list = context.finalDb.findAllByWhere(Gift.class, "uuid='" + String.valueOf(game_open.getUuid()).replace("'", "''") + "'");
        // The gift label is visible only when at least one Gift row with this uuid is stored
        // locally.
        if (list.isEmpty()) {
            item_gameopen_nobtn_libao.setVisibility(View.GONE);
        } else {
            item_gameopen_nobtn_libao.setVisibility(View.VISIBLE);
        }
        // An isrebate of 1 hides the rebate label, and any other value shows it. Because this runs
        // last in setData, it decides the label's final visibility.
        if (game_open.getIsrebate() == 1) {
            item_gameopen_nobtn_fanli.setVisibility(View.GONE);
        } else {
            item_gameopen_nobtn_fanli.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        // Each row view is looked up once here, so later setData calls can rebind without
        // searching the layout again.
        item_gameopen_nobtn_image = (ImageView) findViewById(R.id.item_gameopen_nobtn_image);
        item_gameopen_nobtn_gamename = (TextView) findViewById(R.id.item_gameopen_nobtn_gamename);
        item_gameopen_nobtn_soufa = (TextView) findViewById(R.id.item_gameopen_nobtn_soufa);
        item_gameopen_nobtn_libao = (TextView) findViewById(R.id.item_gameopen_nobtn_libao);
        item_gameopen_nobtn_leixin = (TextView) findViewById(R.id.item_gameopen_nobtn_leixin);
        item_gameopen_nobtn_fanli = (TextView) findViewById(R.id.item_gameopen_nobtn_fanli);
        item_gameopen_nobtn_size = (TextView) findViewById(R.id.item_gameopen_nobtn_size);
        item_gameopen_nobtn_opentime = (TextView) findViewById(R.id.item_gameopen_nobtn_opentime);
        item_gameopen_nobtn_julitime = (TextView) findViewById(R.id.item_gameopen_nobtn_julitime);
        item_gameopen_nobtn_tixing = (TextView) findViewById(R.id.item_gameopen_nobtn_tixing);
        item_gameopen_nobtn_addlin = (LinearLayout) findViewById(R.id.item_gameopen_nobtn_addlin);
        item_gameopen_nobtn_openname = (TextView) findViewById(R.id.item_gameopen_nobtn_openname);
    }

    @Override
    public void onItemViewClick(Game_open game_open) {
        super.onItemViewClick(game_open);
        // The details screen receives the uuid as text and the image URL built from the same host
        // prefix as in setData, here without encodeUrl.
        Intent intent = new Intent(context, GameDetailsActivity.class);
        intent.putExtra("uuid", game_open.getUuid() + "");
        intent.putExtra("gameImage", "http://games.example:80" + game_open.getGameheadimg());
        // From Lollipop on, the row image is shared with the next screen under the transition name
        // item_game_image. Older versions use slide animations instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context, Pair.create(item_gameopen_nobtn_image, "item_game_image")).toBundle());
        } else {
            context.startActivity(intent);
            context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * 注册广播
     *
     * @param uuid
     */
    private void registerReceiver(String uuid) {
        // the holder's receiver listens for the game of the row bound last only
        try {
            // Unregistering first keeps the one receiver from collecting several filters. The
            // IllegalArgumentException raised when it is not registered, as on the holder's first
            // bind, is ignored.
            context.unregisterReceiver(broadcast);
        } catch (IllegalArgumentException e) {
        }
        // The action is a fixed prefix followed by the uuid, so a registration hears updates for
        // one game only. For example, uuid 42 yields the prefix ending in 42.
        IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui" + uuid);
        // On Android 13 and later, a runtime receiver must declare its export state.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcast, intentFilter);
        }
    }

    /**
     * Set by getDownLoadUrlAndGame for the current row and read by the receiver's open action. It
     * stays null until a Game is found locally or returned by the server.
     */
    private DownLoadUtil downLoadUtil;

    /**
     * Holds at most one button, the current row's, because setData clears it before each add. The
     * receiver searches it by tag.
     */
    private List<DownloadProgressButton> downloadProgressButtonList = new ArrayList<>();
    /**
     * Parses the download extra into a DownLoad. For the button whose tag matches its uuid, it
     * sets progress, text colour, label and click action. A null parse result is ignored.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String str_download = intent.getStringExtra("download");
            final DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
            if (downLoad != null) {
                for (final DownloadProgressButton downloadProgressButton : downloadProgressButtonList) {
                    if (TextUtils.equals(downloadProgressButton.getTag().toString(), downLoad.getUuid())) {
                        downloadProgressButton.setProgress((int) downLoad.getProgress());
                        // Any non-negative progress first sets the label to 准备中 (preparing), which
                        // the state branches may replace. The text turns white once the button's
                        // progress exceeds 50; for example, progress 72 with state 0 shows 准备中 in
                        // white.
                        if (downLoad.getProgress() >= 0) {
                            downloadProgressButton.setCurrentText("准备中");
                        }
                        downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.zhutise_two));
                        if (downloadProgressButton.getProgress() > 50) {
                            downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.white));
                        }
                        // State 3 shows 打 开 (open) and launches the package through the holder's
                        // current downLoadUtil, doing nothing while that is null. State 2 shows 安
                        // 装 (install) and installs the APK at the download's target path.
                        if (downLoad.getState() == 3) {
                            downloadProgressButton.setCurrentText("打  开");
                            downloadProgressButton.setOnClickListener(v -> {
                                if (downLoadUtil != null) {
                                    downLoadUtil.startApp(downLoad.getPackName());
                                }
                            });
                        } else if (downLoad.getState() == 2) {
                            downloadProgressButton.setCurrentText("安  装");
                            downloadProgressButton.setOnClickListener(v -> {
                                NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()), context);
                            });

                        } else if (downLoad.getState() == 4) {
                            // State 4 pauses the button, shows 重 试 (retry) in red and toasts a
                            // disk error. State 1 pauses it with 继续 (continue). Other states keep
                            // the label set above.
                            downloadProgressButton.pause();
                            downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.red));
                            downloadProgressButton.setCurrentText("重  试");
                            ToastUtil.show(context, context.getResources().getString(R.string.err_disk));
                        } else if (downLoad.getState() == 1) {
                            downloadProgressButton.pause();
                            downloadProgressButton.setCurrentText("继续");
                        }
                    }
                }
            }

        }
    };

    /**
     * Uses a Game already saved for this uuid at once. Otherwise it posts the uuid to the download
     * endpoint and builds the DownLoadUtil from the response.
     */
    public void getDownLoadUrlAndGame(String uuid, final DownloadProgressButton downloadProgressButton) {
        final Game game = GameUtil.findDownByUuid(context.finalDb, uuid);
        if (game == null) {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("uuid", uuid);
            context.app.getFianlHttp().post("http://games.example:80/app/gamedown/dowlonGame.html", ajaxParams, new HttpAjaxCallBack(MyApp.getContext(), new Handler()) {
                @Override
                public void onSuccess(Object data) {
                    // Expects JSON with a boolean success. When that is true, data is a JSON
                    // string holding a game object and a separate url, which becomes androidurl
                    // before the game is saved or updated locally.
                    JSONObject object = JSON.parseObject(data.toString());
                    if (object.getBoolean("success")) {
                        JSONObject jsonObject = JSON.parseObject(object.getString("data"));
                        Game game = JSON.parseObject(jsonObject.getString("game"), Game.class);
                        String url = jsonObject.getString("url");
                        // A response without a game changes nothing, and the button stays as it
                        // was inflated.
                        if (game != null) {
                            game.setAndroidurl(url);
                            GameUtil.savaOrUpdate(GameOpenRecordHolder.this.context.finalDb, game);
                            downLoadUtil = new DownLoadUtil(GameOpenRecordHolder.this.context, GameOpenRecordHolder.this.context.app, downloadProgressButton, game);
                            // Both the local and the fetched path call initDownBut(1), so the
                            // button is set up the same way either way.
                            downLoadUtil.initDownBut(1);

                        }
                    } else {
                        // When success is false, the server's msg is shown in a toast using the
                        // application context.
                        ToastUtil.show(MyApp.getContext(), object.getString("msg"));
                    }
                }
            });
        } else {
            downLoadUtil = new DownLoadUtil(context, context.app, downloadProgressButton, game);
            downLoadUtil.initDownBut(1);
        }
    }
}
