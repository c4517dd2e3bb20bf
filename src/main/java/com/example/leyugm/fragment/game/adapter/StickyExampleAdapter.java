/*
 * Binds a list of Game records into RecyclerView rows showing name, icon, type, size, remarks,
 * gift and rebate badges and a download progress button, with a date header at the first row of
 * each run of equal date labels. Each bind inflates a fresh DownloadProgressButton tagged with the
 * game's uuid and keeps only the newest button per uuid in a shared list. It registers the single
 * broadcast receiver for that uuid's own action when no button for the uuid was tracked yet. The
 * receiver parses download status from incoming broadcasts and updates every tracked button whose
 * tag matches, switching its text and click action by state. Tapping a row opens the details
 * screen with the game serialized as JSON.
 */
package com.example.leyugm.fragment.game.adapter;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.Gift;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.DownloadProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Date;
import java.util.List;

public class StickyExampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tag values put on each row's itemView: the first row, a row that starts a new date group
     * with a visible header, and a row inside a group whose header is hidden.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    private BaseActivity context;
    private List<Game> stickyExampleModels;
    private LayoutInflater listContainer;
    /**
     * Buttons currently bound, at most one per game uuid. The receiver searches this list by tag,
     * so it must hold a game's newest button for that button to receive updates.
     */
    private List<DownloadProgressButton> downloadProgressButtonList;
    private DownLoadUtil downLoadUtil;


    public StickyExampleAdapter(BaseActivity context, List<Game> recyclerViewModels) {
        this.context = context;
        this.stickyExampleModels = recyclerViewModels;
        downloadProgressButtonList = new ArrayList<>();
        listContainer = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: every row inflates the same layout, and whether the header shows
        // is decided on each bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_nobtn, parent,
                false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) viewHolder;
            // A new button is inflated on every bind rather than kept in the holder, so a recycled
            // row never shows another game's button state.
            final DownloadProgressButton downloadProgressButton = (DownloadProgressButton) LayoutInflater.from(context).inflate(R.layout.down_button, null, false).findViewById(R.id.down_btn);

            final Game game = stickyExampleModels.get(position);
            // A game whose name contains this fixed text gets its creation time replaced with the
            // current time. This changes the model in the list, so the next row's header
            // comparison also sees the new date.
            if (game.getName().contains("手游助手")) {
                game.setCreatetime(new Date());
            }
            recyclerViewHolder.item_game_gamename.setText(game.getName());
            // The image path is appended to a fixed host prefix and passed through
            // UrlUtil.encodeUrl before display.
            context.finalBitmap.display(recyclerViewHolder.item_game_image, UrlUtil.encodeUrl("http://games.example:80" + game.getImg()));
            recyclerViewHolder.item_game_gamename.setText(game.getName());//游戏名称
            recyclerViewHolder.item_game_leixin.setText(GameTypeUtil.getGameTypeNameOne(context, game.getTypeid2()));
            recyclerViewHolder.item_game_size.setText(game.getSize());//游戏大小
            recyclerViewHolder.item_game_jianjie.setText(game.getRemarks());//游戏简介
            //下载按钮
            downloadProgressButton.setTag(String.valueOf(game.getUuid()));
            // The button's tag is the uuid string that both the loop below and the receiver match
            // on. This field is replaced on every bind, and the receiver's open action reads it
            // only when clicked.
            downLoadUtil = new DownLoadUtil(context, context.app, downloadProgressButton, game.getUuid());
            // this game's button from an earlier drawing of its row gives way to the new one; the
            // receiver already listens for the game then
            boolean listening = false;
            for (Iterator<DownloadProgressButton> it = downloadProgressButtonList.iterator(); it.hasNext(); ) {
                if (TextUtils.equals(it.next().getTag().toString(), String.valueOf(game.getUuid()))) {
                    it.remove();
                    listening = true;
                }
            }
            downloadProgressButtonList.add(downloadProgressButton);

            // A view may have only one parent. The freshly inflated button still sits in the
            // layout root it came from, and addView would throw IllegalStateException unless that
            // root releases it.
            ViewGroup vg = (ViewGroup) downloadProgressButton.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }

            // Clears the button left by this holder's previous bind before adding the new one.
            recyclerViewHolder.item_game_download_btn.removeAllViews();
            recyclerViewHolder.item_game_download_btn.addView(downloadProgressButton);
            if (!listening) registerReceiver(game.getUuid());
            // 转义单引号，防止拼接出的查询条件被篡改
            List<Gift> gifts = context.finalDb.findAllByWhere(Gift.class, "uuid='" + String.valueOf(game.getUuid()).replace("'", "''") + "'");
            // The gift badge appears when the local database holds at least one Gift row with this
            // uuid.
            if (gifts.isEmpty()) {
                recyclerViewHolder.item_game_libao.setVisibility(View.GONE);
            } else {
                recyclerViewHolder.item_game_libao.setVisibility(View.VISIBLE);
            }
            // The rebate badge is hidden only when isrebate equals 1; any other value, including
            // 0, shows it.
            if (game.getIsrebate() == 1) {
                recyclerViewHolder.item_game_fanli.setVisibility(View.GONE);

            } else {
                recyclerViewHolder.item_game_fanli.setVisibility(View.VISIBLE);
            }
            //点击游戏item跳转到游戏详情页面
            recyclerViewHolder.item_game_lin.setOnClickListener(v -> {
                Intent intent = new Intent(context, GameDetailsActivity.class);
                // The details screen receives the game as an AppIndexImgRotate serialized to JSON
                // under "game", plus the raw image path under "gameImage".
                AppIndexImgRotate appIndexImgRotate = new AppIndexImgRotate();
                appIndexImgRotate.setG_image(game.getImg());
                appIndexImgRotate.setG_num(game.getDowlonnum());
                appIndexImgRotate.setG_type(game.getTypeid2());
                appIndexImgRotate.setG_uuid(game.getUuid() + "");
                appIndexImgRotate.setGameName(game.getName());
                appIndexImgRotate.setI_name(game.getListdescription());
                appIndexImgRotate.setG_size(game.getSize());
                intent.putExtra("gameImage", game.getImg());
                intent.putExtra("game", JSON.toJSONString(appIndexImgRotate));
                // From API 21 the row's image is passed as a shared element under the name
                // item_game_image, which the transition pairs with a view of that transition name
                // on the details screen. Older versions get slide animations instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    context.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(context,
                                    Pair.create(recyclerViewHolder.item_game_image, "item_game_image")).toBundle());
                }else {
                    context.startActivity(intent);
                    context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });

            //根据日期进行分组
            if (position == 0) {
                // The first row never shows its header, but it still receives its date label text.
                recyclerViewHolder.tvStickyHeader.setVisibility(View.GONE);
                recyclerViewHolder.tvStickyHeader.setText(SystemHelper.getTimetoString(game.getCreatetime()));
                recyclerViewHolder.itemView.setTag(FIRST_STICKY_VIEW);
            } else {
                //the sticky title is right?
                if (!TextUtils.equals(SystemHelper.getTimetoString(game.getCreatetime()), SystemHelper.getTimetoString(stickyExampleModels.get(position - 1).getCreatetime()))) {
                    recyclerViewHolder.tvStickyHeader.setVisibility(View.VISIBLE);
                    recyclerViewHolder.tvStickyHeader.setText(SystemHelper.getTimetoString(game.getCreatetime()));
                    recyclerViewHolder.itemView.setTag(HAS_STICKY_VIEW);
                } else {
                    recyclerViewHolder.tvStickyHeader.setVisibility(View.GONE);
                    recyclerViewHolder.itemView.setTag(NONE_STICKY_VIEW);
                }
            }
            // Every row also carries its date label as content description, whether or not its own
            // header is visible.
            recyclerViewHolder.itemView.setContentDescription(SystemHelper.getTimetoString(game.getCreatetime()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return stickyExampleModels == null ? 0 : stickyExampleModels.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_game_image;
        public TextView item_game_gamename;
        public TextView item_game_soufa;
        public TextView item_game_libao;
        public TextView item_game_leixin;
        public TextView item_game_fanli;
        public TextView item_game_size;
        public TextView item_game_jianjie;
        public LinearLayout item_game_lin;
        public TextView tvStickyHeader;
        public LinearLayout item_game_download_btn;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            item_game_image = (ImageView) itemView.findViewById(R.id.item_game_image);
            item_game_gamename = (TextView) itemView.findViewById(R.id.item_game_gamename);
            item_game_soufa = (TextView) itemView.findViewById(R.id.item_game_soufa);
            item_game_libao = (TextView) itemView.findViewById(R.id.item_game_libao);
            item_game_leixin = (TextView) itemView.findViewById(R.id.item_game_leixin);
            item_game_fanli = (TextView) itemView.findViewById(R.id.item_game_fanli);
            item_game_size = (TextView) itemView.findViewById(R.id.item_game_size);
            item_game_jianjie = (TextView) itemView.findViewById(R.id.item_game_jianjie);
            item_game_lin = (LinearLayout) itemView.findViewById(R.id.item_game_lin);
            tvStickyHeader = (TextView) itemView.findViewById(R.id.tv_sticky_header_view);
            item_game_download_btn = (LinearLayout) itemView.findViewById(R.id.item_game_download_btn);
        }
    }

    /**
     * One receiver instance serves all games: registerReceiver adds it under a separate action per
     * uuid, and the uuid inside the payload decides which buttons are updated.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            String str_download = intent.getStringExtra("download");
            DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
            // If the payload cannot be parsed into a DownLoad, the broadcast is ignored.
            if (downLoad != null) {
                for (DownloadProgressButton downloadProgressButton : downloadProgressButtonList) {
                    if (TextUtils.equals(downloadProgressButton.getTag().toString(), downLoad.getUuid())) {

                        downloadProgressButton.setProgress((int) downLoad.getProgress());
                        // Any non-negative progress first shows the preparing text. A state branch
                        // below may overwrite it, and states other than 1 to 4 leave it in place.
                        if (downLoad.getProgress() >= 0) {
                            downloadProgressButton.setCurrentText("准备中");
                        }
                        downloadProgressButton.setTextColor(SystemHelper.getColor(context1,R.color.zhutise_two));
                        // Text turns white once the button's progress passes 50; for example, 72
                        // gives white text, while 50 keeps the theme color.
                        if (downloadProgressButton.getProgress() > 50)
                            downloadProgressButton.setTextColor(SystemHelper.getColor(context1,R.color.white));

                        // State 3 turns the button into an open action that launches the package
                        // through the helper from the latest bind.
                        if (downLoad.getState() == 3) {
                            downloadProgressButton.setCurrentText("打  开");
                            downloadProgressButton.setOnClickListener(v -> {
                                if (downLoadUtil != null) {
                                    downLoadUtil.startApp(downLoad.getPackName());
                                }
                            });

                        } else if (downLoad.getState() == 2) {
                            // State 2 turns the button into an install action for the APK at the
                            // download's target path.
                            downloadProgressButton.setCurrentText("安  装");
                            downloadProgressButton.setOnClickListener(v -> {
                                File file = new File(downLoad.getTargetPath());
                                NotifyDownLoadUtil.installApk(file, context1);
                            });
                        } else if (downLoad.getState() == 4) {
                            // State 4 pauses the button, shows red retry text and raises the disk
                            // error toast on every such broadcast.
                            downloadProgressButton.pause();
                            downloadProgressButton.setTextColor(SystemHelper.getColor(context1,R.color.red));
                            downloadProgressButton.setCurrentText("重  试");
                            ToastUtil.show(context1, context1.getResources().getString(R.string.err_disk));
                        } else if (downLoad.getState() == 1) {
                            // State 1 pauses the button and offers to continue.
                            downloadProgressButton.pause();
                            downloadProgressButton.setCurrentText("继续");
                        }

                    }
                }
            }
        }
    };

    /**
     * 启动对应的下载广播监听
     */
    private void registerReceiver(String uuid) {
        // The action is the fixed prefix followed by the uuid, so each game's updates arrive under
        // their own action.
        IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui" + uuid);
        context.registerReceiver(broadcast, intentFilter);
        Log.e("StickyExamplAdapter", "UUID：" + uuid + "注册了广播");
    }
}
