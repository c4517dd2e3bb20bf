/*
 * Binds one ranked game row: it fills the image and text views, numbers the row from its adapter
 * position, and gives the first three ranks their own colors. Each bind inflates a fresh download
 * button tagged with the game uuid. That button is set up by a DownLoadUtil, which is built from a
 * locally stored game record or, when there is none, from a POST that returns the game and its
 * URL. A BroadcastReceiver, registered on the activity for an action ending in the uuid, then
 * updates the button's progress, text, colors and click action from DownLoad JSON. Tapping the row
 * opens GameDetailsActivity with the game serialized as JSON.
 */
package com.example.leyugm.fragment.sort.adapter;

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
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.Gift;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.MyCircleTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 排行游戏列表项
 */
public class SortGameRecordHolder extends BaseViewHolder<Game> {
    private ImageView item_game_sort_image;
    private TextView item_game_sort_gamename;
    private TextView item_game_sort_leixin;
    private TextView item_game_sort_fanli;
    private TextView item_game_sort_libao;
    private TextView item_game_sort_size;
    private TextView item_game_sort_jianjie;
    private TextView text5dp;
    private MyCircleTextView item_game_sort_index;
    private LinearLayout item_game_sort_download_btn;
    /**
     * Replaced on every bind, in either branch of getDownLoadUrlAndGame; the receiver's launch
     * click listener reads this field when the button is tapped, so it uses whichever util was
     * created last.
     */
    private DownLoadUtil downLoadUtil;
    /**
     * Hosting activity, used as the Context and as the source of finalBitmap, finalDb, app and
     * receiver registration.
     */
    private BaseActivity context;

    /**
     * The base constructor inflates R.layout.item_game_sort; the view fields are looked up in
     * onInitializeView.
     */
    public SortGameRecordHolder(final ViewGroup parent, final BaseActivity baseActivity) {
        super(parent, R.layout.item_game_sort);
        context = baseActivity;
    }

    @Override
    public void setData(final Game game) {
        super.setData(game);
        // Rank shown is position + 1, e.g. adapter position 0 shows "1"; the same position picks
        // the colors below.
        final int position = getAdapterPosition();
        // The image path from the game is appended to a fixed server base and passed through
        // UrlUtil.encodeUrl before finalBitmap loads it.
        context.finalBitmap.display(item_game_sort_image, UrlUtil.encodeUrl("http://games.example:80" + game.getImg()));
        item_game_sort_gamename.setText(game.getName());
        item_game_sort_leixin.setText(GameTypeUtil.getGameTypeNameOne(context, game.getTypeid2()));
        item_game_sort_size.setText(game.getSize());
        item_game_sort_jianjie.setText(game.getRemarks());
        item_game_sort_index.setText(String.valueOf(position + 1));
        // Inflated without a root, so each bind builds a new button; the uuid tag is what the
        // receiver compares against each DownLoad's uuid.
        final View view = LayoutInflater.from(context).inflate(R.layout.down_button, null, false);
        final DownloadProgressButton downloadProgressButton = (DownloadProgressButton) view.findViewById(R.id.down_btn);
        downloadProgressButton.setTag(String.valueOf(game.getUuid()));
        // The network branch completes asynchronously, so the button may only be initialized after
        // setData has returned.
        getDownLoadUrlAndGame(game.getUuid(), downloadProgressButton);
        // the holder shows one row's button at a time
        downloadProgressButtonList.clear();
        downloadProgressButtonList.add(downloadProgressButton);
        // If down_btn sits inside the inflated layout, it has to be detached from that parent
        // first, because an Android View can have only one parent.
        ViewGroup down_vg = (ViewGroup) downloadProgressButton.getParent();
        if (down_vg != null) {
            down_vg.removeAllViews();
        }
        // Drops the button left over from the previous bind of this recycled holder before adding
        // the new one.
        item_game_sort_download_btn.removeAllViews();
        item_game_sort_download_btn.addView(downloadProgressButton);
        registerReceiver(String.valueOf(game.getUuid()));
        // Single quotes in the uuid are doubled so it can sit inside the SQL string literal; the
        // gift label is shown only when at least one Gift row matches.
        List<Gift> gifts = context.finalDb.findAllByWhere(Gift.class, "uuid='" + String.valueOf(game.getUuid()).replace("'", "''") + "'");
        if (gifts.isEmpty()) {
            item_game_sort_libao.setVisibility(View.GONE);
        } else {
            item_game_sort_libao.setVisibility(View.VISIBLE);
        }

        // The fanli label is hidden when getIsrebate() returns 1 and shown for any other value.
        if (game.getIsrebate() == 1) {
            item_game_sort_fanli.setVisibility(View.GONE);
        } else {
            item_game_sort_fanli.setVisibility(View.VISIBLE);
        }
        // Rows 1 to 3 get distinct backgrounds with white text, and every later row resets to a
        // white background and the record font color. The reset is needed because a recycled
        // holder keeps the colors set by an earlier bind.
        if (position < 3) {
            if (position == 0) {
                item_game_sort_index.setBackgroundColor(SystemHelper.getColor(context, R.color.zhutise_two));
            } else if (position == 1) {
                item_game_sort_index.setBackgroundColor(SystemHelper.getColor(context, R.color.zhutise_one));
            } else if (position == 2) {
                item_game_sort_index.setBackgroundColor(SystemHelper.getColor(context, R.color.orange));
            }
            item_game_sort_index.setTextColor(SystemHelper.getColor(context, R.color.white));
        } else {
            item_game_sort_index.setBackgroundColor(SystemHelper.getColor(context, R.color.white));
            item_game_sort_index.setTextColor(SystemHelper.getColor(context, R.color.tansaction_record_font));
        }

    }

    @Override
    public void onInitializeView() {
        // These lookups have to run before setData, which uses every one of these fields.
        super.onInitializeView();
        item_game_sort_image = findViewById(R.id.item_game_sort_image);
        item_game_sort_gamename = findViewById(R.id.item_game_sort_gamename);
        item_game_sort_libao = findViewById(R.id.item_game_sort_libao);
        item_game_sort_leixin = findViewById(R.id.item_game_sort_leixin);
        item_game_sort_fanli = findViewById(R.id.item_game_sort_fanli);
        item_game_sort_size = findViewById(R.id.item_game_sort_size);
        item_game_sort_jianjie = findViewById(R.id.item_game_sort_jianjie);
        item_game_sort_index = findViewById(R.id.item_game_sort_index);
        item_game_sort_download_btn = findViewById(R.id.item_game_sort_download_btn);
    }

    @Override
    public void onItemViewClick(Game data) {
        super.onItemViewClick(data);
        final Intent intent = new Intent(context, GameDetailsActivity.class);
        AppIndexImgRotate appIndexImgRotate = new AppIndexImgRotate();
        appIndexImgRotate.setG_image(data.getImg());
        appIndexImgRotate.setG_num(data.getDowlonnum());
        appIndexImgRotate.setG_type(data.getTypeid2());
        appIndexImgRotate.setG_uuid(data.getUuid() + "");
        appIndexImgRotate.setGameName(data.getName());
        appIndexImgRotate.setI_name(data.getListdescription());
        appIndexImgRotate.setG_size(data.getSize());

        intent.putExtra("gameImage", data.getImg());
        intent.putExtra("game", JSON.toJSONString(appIndexImgRotate));
        // From API 21 onward the row image is the shared element named "item_game_image"; older
        // versions fall back to the platform slide animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context, Pair.<View, String>create(item_game_sort_image, "item_game_image")).toBundle());
        } else {
            context.startActivity(intent);
            context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    private void registerReceiver(String uuid) {
        // the holder's receiver listens for the game of the row bound last only
        try {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered, as on the first bind. The exception is swallowed so that registration
            // still goes ahead.
            context.unregisterReceiver(broadcast);
        } catch (IllegalArgumentException e) {
        }
        // The action is a fixed prefix followed by the uuid, e.g. uuid 42 gives an action ending
        // in "ui42", so only broadcasts for this game reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui" + uuid);
        context.registerReceiver(broadcast, intentFilter);
    }

    /**
     * Uses the stored download record when GameUtil.findDownByUuid finds one; only a null result
     * triggers the server request.
     */
    public void getDownLoadUrlAndGame(String uuid, final DownloadProgressButton downloadProgressButton) {

        Game game = GameUtil.findDownByUuid(context.finalDb, uuid);
        if (game == null) {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("uuid", uuid);
            // The response must be JSON with a boolean "success". On success, "data" is itself a
            // JSON string holding "game" and "url", and the url is set as the game's androidurl.
            // On failure, the server's "msg" is shown as a toast. If "game" parses to null, no
            // DownLoadUtil is created and the button stays as inflated.
            context.app.getFianlHttp().post("http://games.example:80/app/gamedown/dowlonGame.html", ajaxParams,
                    new HttpAjaxCallBack(MyApp.getContext(),
                            new Handler()) {

                        @Override
                        public void onSuccess(Object t) {
                            JSONObject object = JSON.parseObject(t.toString());
                            boolean success = object.getBoolean("success");
                            if (success) {
                                JSONObject jsonObject = JSON.parseObject(object.getString("data"));
                                Game game = JSON.parseObject(jsonObject
                                        .getString("game"), Game.class);
                                String url = jsonObject.getString("url");
                                if (game != null) {
                                    game.setAndroidurl(url);
                                    // The game is saved with its URL before the button is set up,
                                    // so the stored record carries the androidurl.
                                    GameUtil.savaOrUpdate(context.finalDb, game);
                                    downLoadUtil = new DownLoadUtil(context, context.app, downloadProgressButton, game);
                                    downLoadUtil.initDownBut(1);
                                }
                            } else {
                                ToastUtil.show(MyApp.getContext(),
                                        object.getString("msg"));
                            }
                        }
                    });
        } else {
            downLoadUtil = new DownLoadUtil(context, context.app, downloadProgressButton, game);
            downLoadUtil.initDownBut(1);
        }
    }

    /**
     * Holds the buttons the receiver updates. setData clears it and adds only the newly built
     * button, so after any bind it holds exactly one.
     */
    private List<DownloadProgressButton> downloadProgressButtonList = new ArrayList<>();

    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @SuppressWarnings("boxing")
        @Override
        public void onReceive(Context context, Intent intent) {
            String str_download = intent.getStringExtra("download");
            DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
            if (downLoad != null) {
                // Only the button whose tag equals the broadcast's uuid is updated; a DownLoad
                // that fails to parse (null) changes nothing.
                for (final DownloadProgressButton item : downloadProgressButtonList) {
                    if (TextUtils.equals(item.getTag().toString(), downLoad.getUuid())) {
                        item.setProgress((int) downLoad.getProgress());
                        // Any progress of 0 or more first sets this text; a state branch below may
                        // then overwrite it.
                        if (downLoad.getProgress() >= 0) {
                            item.setCurrentText("\u51c6\u5907\u4e2d");
                        }
                        item.setTextColor(SystemHelper.getColor(context, R.color.zhutise_two));
                        // The text turns white only once progress exceeds 50, e.g. 51 gives white
                        // and 50 keeps the theme color.
                        if (item.getProgress() > 50) {
                            item.setTextColor(SystemHelper.getColor(context, R.color.white));
                        }
                        // State 3 makes a tap launch the package, 2 installs the APK at
                        // targetPath, 4 pauses with red text and the err_disk toast, and 1 pauses.
                        // Any other state keeps only the progress and text set above.
                        if (downLoad.getState() == 3) {
                            item.setCurrentText("\u6253  \u5f00");
                            item.setOnClickListener(v -> {
                                // Reads downLoadUtil at tap time, not broadcast time, and does
                                // nothing if no util has been created yet.
                                if (downLoadUtil != null) {
                                    downLoadUtil.startApp(downLoad.getPackName());
                                }
                            });
                        } else if (downLoad.getState() == 2) {
                            item.setCurrentText("\u5b89  \u88c5");
                            item.setOnClickListener(view -> NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()), context));
                        } else if (downLoad.getState() == 4) {
                            item.pause();
                            item.setTextColor(SystemHelper.getColor(context, R.color.red));
                            item.setCurrentText("\u91cd  \u8bd5");
                            ToastUtil.show(context, context.getResources().getString(R.string.err_disk));
                        } else if (downLoad.getState() == 1) {
                            item.pause();
                            item.setCurrentText("\u7ee7\u7eed");
                        }
                    }
                }
            }
        }

    };
}
