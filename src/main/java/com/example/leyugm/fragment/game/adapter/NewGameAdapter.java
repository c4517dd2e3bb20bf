/*
 * Shows a list of games, builds a new row for every position, and ties each row's download button
 * to progress broadcasts for that game. All rows share a single Holder object, a list of live
 * download buttons and one BroadcastReceiver. getView tags each button with the game's uuid and
 * puts it in the list in place of any older button for the same uuid. The receiver is registered
 * for a uuid only the first time that uuid is drawn. When a broadcast arrives, the receiver parses
 * the DownLoad JSON and updates every listed button whose tag matches, changing its progress,
 * text, colour and click action according to the download state.
 */
package com.example.leyugm.fragment.game.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.List;

public class NewGameAdapter extends BaseAdapter {


    /**
     * Every row writes into this one Holder, so its fields always point at the views of the row
     * drawn last. Anything a listener needs later has to be copied into a local first.
     */
    private NewGameAdapter.Holder holder;
    private BaseActivity activity;
    private LayoutInflater listContainer;
    private List<Game> list;
    /**
     * This is replaced on every getView call. The receiver's "open" click reads the field when the
     * click happens, so it gets the instance created for the row drawn most recently.
     */
    private DownLoadUtil downLoadUtil;
    private String time,time1;


    public NewGameAdapter(BaseActivity activity, List<Game> list) {
        this.activity = activity;
        this.listContainer = LayoutInflater.from(activity);
        this.list = list;
        holder = new Holder();
    }

    @Override
    public int getCount() {

        // A null or empty list counts as zero rows, so the list is not read through the count.
        return list != null && !list.isEmpty()?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        // There is no range check here, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException from the List.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {


        // Every row reports id 0.
        return 0;
    }

    /**
     * The ViewHolder warning is suppressed because convertView is ignored and a fresh row is
     * inflated on every call. This gives each row its own button.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With a null root, the layout_ attributes on the XML root are not applied when inflating.
        convertView = listContainer.inflate(R.layout.item_game,null);
        holder.item_game_image = (ImageView) convertView.findViewById(R.id.item_game_image);
        holder.item_game_gamename = (TextView) convertView.findViewById(R.id.item_game_gamename);
        holder.item_game_soufa = (TextView) convertView.findViewById(R.id.item_game_soufa);
        holder.item_game_libao = (TextView) convertView.findViewById(R.id.item_game_libao);
        holder.item_game_leixin = (TextView) convertView.findViewById(R.id.item_game_leixin);
        holder.item_game_fanli = (TextView) convertView.findViewById(R.id.item_game_fanli);
        holder.item_game_size = (TextView) convertView.findViewById(R.id.item_game_size);
        holder.item_game_jianjie = (TextView) convertView.findViewById(R.id.item_game_jianjie);
        holder.item_game_download = (DownloadProgressButton) convertView.findViewById(R.id.item_game_download);
        holder.item_game_lin = (LinearLayout) convertView.findViewById(R.id.item_game_lin);
        holder.item_game_item_header_title = (TextView) convertView.findViewById(R.id.item_game_item_header_title);

        final Game game = list.get(position);
        //图片地址
        activity.finalBitmap.display(holder.item_game_image, UrlUtil.encodeUrl("http://games.example:80"+game.getImg()));
        //游戏名称
        holder.item_game_gamename.setText(game.getName());
        //游戏类型

        holder.item_game_leixin.setText(GameTypeUtil.getGameTypeNameOne(activity,game.getTypeid2()));

        holder.item_game_size.setText(game.getSize());

        holder.item_game_jianjie.setText(game.getRemarks());

        //下载 DownloadProgressButton

        holder.item_game_download.setTag(String.valueOf(game.getUuid()));
        // Each row gets its own DownLoadUtil for its button and uuid, but the field keeps only the
        // latest one.
        downLoadUtil=new DownLoadUtil(activity,activity.app,holder.item_game_download,game.getUuid());

        // this game's button from an earlier drawing of its row gives way to the new one; the
        // receiver already listens for the game then
        boolean listening = false;
        // The Iterator is used so entries can be removed during the loop without a
        // ConcurrentModificationException. For example, the first draw of uuid "42" matches
        // nothing and registers a receiver. A later draw of "42" removes the old button, sets
        // listening and skips registering again.
        for (Iterator<DownloadProgressButton> it = downloadProgressButtonList.iterator(); it.hasNext(); ) {
            // toString() is safe here because every button is given a String tag before it is
            // added to the list.
            if (TextUtils.equals(it.next().getTag().toString(), String.valueOf(game.getUuid()))) {
                it.remove();
                listening = true;
            }
        }
        // The receiver finds buttons by comparing their uuid tag with the broadcast's uuid.
        downloadProgressButtonList.add(holder.item_game_download);

        if (!listening) registerReceiver(game.getUuid());

        //礼包
        List<Gift> giftList=activity.finalDb.findAllByWhere(Gift.class, "uuid='"+String.valueOf(game.getUuid()).replace("'", "''")+"'");

        // A row is hidden only when the stored Gift query returns no rows for this uuid. Single
        // quotes in the uuid are doubled before it goes into the SQL text.
        if (giftList.isEmpty()){
            holder.item_game_libao.setVisibility(View.GONE);
        }
        //返利

        if (game.getIsrebate()==1){

            // Only isrebate == 1 hides the rebate label; since each row is freshly inflated, any
            // other value leaves the layout's default visibility.
            holder.item_game_fanli.setVisibility(View.GONE);
        }

        // the shared holder is overwritten by later rows, so keep this row's image
        final ImageView gameImage = holder.item_game_image;
        // The click packs the game's fields into an AppIndexImgRotate and sends it as JSON under
        // "game", with the raw image path sent separately as "gameImage".
        holder.item_game_lin.setOnClickListener(v -> {

            Intent intent=new Intent(activity,GameDetailsActivity.class);

            AppIndexImgRotate aiir=new AppIndexImgRotate();
            aiir.setG_image(game.getImg());
            aiir.setG_num(game.getDowlonnum());
            aiir.setG_type(game.getTypeid2());
            aiir.setG_uuid(game.getUuid()+"");

            aiir.setGameName(game.getName());
            aiir.setI_name(game.getListdescription());
            aiir.setG_size(game.getSize());

            intent.putExtra("gameImage",game.getImg());

            intent.putExtra("game", JSON.toJSONString(aiir));


            // From Lollipop on, this row's image is paired with the transition name
            // "item_game_image" for the shared-element animation into the details screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create((View) gameImage, "item_game_image")).toBundle());
            }else {
                activity.startActivity(intent);
                // On older versions a slide animation is applied just after starting the activity.
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        return convertView;
    }

    class Holder{
        private DownloadProgressButton item_game_download;
        private ImageView item_game_image;
        private TextView item_game_gamename,item_game_soufa,
        item_game_libao,item_game_leixin,item_game_fanli,item_game_size,item_game_jianjie,
                item_game_item_header_title;
        private LinearLayout item_game_lin;
    }

    /**
     * getView replaces older entries, so the list holds one button per uuid. Java runs field
     * initializers before the constructor body, so the list exists before getView first runs.
     */
    private List<DownloadProgressButton> downloadProgressButtonList=new ArrayList<>();

    /**
     * This one receiver instance is registered under every game's action, so it receives all
     * games' broadcasts. It picks the matching buttons by the uuid inside the payload.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str_download = intent.getStringExtra("download");
                DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);

            // A payload that parses to nothing is ignored.
            if (downLoad!=null){
                for (DownloadProgressButton downloadProgressButton : downloadProgressButtonList) {
                    if (TextUtils.equals(downloadProgressButton.getTag().toString(),downLoad.getUuid())) {

                        // The cast to int truncates the progress, so 42.7 becomes 42.
                        downloadProgressButton.setProgress((int)downLoad.getProgress());
                        // Any progress of 0 or more sets the "preparing" text. States 1 to 4 below
                        // then overwrite it.
                        if (downLoad.getProgress()>=0){
                            downloadProgressButton.setCurrentText("准备中");
                        }

                        downloadProgressButton.setTextColor(SystemHelper.getColor(activity,R.color.zhutise_two));

                        // The comparison uses the value just set, so a progress of 51 turns the
                        // text white while 50 keeps the theme colour.
                        if (downloadProgressButton.getProgress()>50){
                            downloadProgressButton.setTextColor(SystemHelper.getColor(activity,R.color.white));
                        }
                        // In state 3 the button opens the package named in this broadcast, through
                        // whichever DownLoadUtil the field holds when the button is clicked.
                        if (downLoad.getState()==3){
                            downloadProgressButton.setCurrentText("打  开");
                            downloadProgressButton.setOnClickListener(v -> {
                                if (downLoadUtil!=null) {
                                    downLoadUtil.startApp(downLoad.getPackName());
                                }
                            });
                        }else if (downLoad.getState()==2){
                            // In state 2 the button installs the APK found at the broadcast's
                            // target path.
                            downloadProgressButton.setCurrentText("安  装");
                            downloadProgressButton.setOnClickListener(v -> NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()),activity));
                        }else if (downLoad.getState()==4){
                            // In state 4 the button pauses with red retry text, and the disk error
                            // toast appears again on every state-4 broadcast.
                            downloadProgressButton.pause();
                            downloadProgressButton.setTextColor(SystemHelper.getColor(activity,R.color.red));
                            downloadProgressButton.setCurrentText("重  试");
                            ToastUtil.show(activity,activity.getResources().getString(R.string.err_disk));
                        }else if (downLoad.getState()==1){
                            downloadProgressButton.pause();
                            downloadProgressButton.setCurrentText("继续");
                        }
                    }
                }
            }
        }
    };

    /**
     * The action is a fixed prefix plus the uuid, so each game has its own action. On Android 13
     * and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    private void registerReceiver(String uuid){
        IntentFilter intentFilter =new IntentFilter("com.example.leyugm.update.ui"+uuid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(broadcast,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(broadcast,intentFilter);
        }
        Log.e("NewGameAdapter","UUID："+uuid+"注册了广播");
    }

}
