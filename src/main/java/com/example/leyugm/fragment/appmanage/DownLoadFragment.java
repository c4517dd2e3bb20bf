/*
 * Lists the download records stored in the activity's database, updates each row live from
 * per-record broadcasts, and offers a pause/resume-all toggle plus deletion of one record or all
 * records with their package files. initView wraps the inflated list in a StateLayout that shows
 * loading. loadData then queries every record whose state is not 5 and binds the adapter. Each
 * bound row puts its progress button in listDownLoadButton and adds a filter for its uuid to one
 * shared receiver. The receiver finds buttons by their uuid tag and rewrites their texts, progress
 * and click action from the record's state.
 */
package com.example.leyugm.fragment.appmanage;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.R;
import com.example.leyugm.adapter.CommonAdapter;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.holder.ViewHolder;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.StateLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownLoadFragment extends BaseFragment implements StateLayout.OnReloadListener, View.OnClickListener {
    private View view_root;
    private TextView download_manage_all_one, download_manage_all_two;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<DownLoad> list;
    private StateLayout stateLayout;
    private CommonAdapter commonAdapter;
    private BaseActivity activity;
    private String TAG = "DownLoadFragment---";
    /**
     * Replaced on every row bind, so it holds the DownLoadUtil of the most recently bound row; the
     * receiver's open action calls startApp on this instance with the package name from the
     * broadcast.
     */
    private DownLoadUtil downLoadUtil;
    /**
     * Progress buttons of bound rows, searched by the receiver. Each button's plain tag is the
     * game uuid, and its keyed tags tag_0, tag_1 and tag_2 hold its row's downloaded-size,
     * total-size and progress text views. Recreated in loadData.
     */
    private List<DownloadProgressButton> listDownLoadButton;
    /**
     * Reused for every broadcast the pause/resume-all toggle sends; each send wraps a copy, so
     * each record's own extra goes out.
     */
    private Intent intentBro;
    /**
     * Set when loadData finds a record in state 0; it then selects the pause-all label for the
     * toggle.
     */
    private boolean isPuser = false;

    @Override
    protected void loadData() {
        listDownLoadButton = new ArrayList<>();
        // Records in state 5 are left out of the list, while the toggle and the delete dialog read
        // the full table.
        list = activity.finalDb.findAllByWhere(DownLoad.class, "state!=5");
        // The success view is shown first so that, for an empty result, showEmptyView replaces it;
        // the adapter is only created when there is at least one record, leaving commonAdapter
        // null otherwise.
        stateLayout.showSuccessView();
        if (list.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            commonAdapter = getCommonAdapter(list);
            recyclerView.setAdapter(commonAdapter);
        }
        // State 0 is what the pause-all broadcast targets in onClick, so one such record is enough
        // to offer pausing, e.g. states [1,0,2] give the all_pause label and [1,2] give all_start.
        for (DownLoad downLoad : list) {
            if (downLoad.getState() == 0) {
                isPuser = true;//如果有下载中的
                break;
            }
        }
        if (isPuser) {
            download_manage_all_one.setText(getString(R.string.all_pause));
        } else {
            download_manage_all_one.setText(getString(R.string.all_start));
        }
    }

    @Override
    protected View initView() {
        // mContent must be a BaseActivity, whose finalDb, finalBitmap and app fields the rest of
        // the fragment uses; any other host type makes this cast throw ClassCastException.
        activity = (BaseActivity) mContent;
        stateLayout = new StateLayout(mContent);
        stateLayout.bindSuccessView(getsuccessView());
        // The loading view stays until loadData switches to the success or empty view.
        stateLayout.showLoadingView();
        stateLayout.setOnReloadListener(this);
        stateLayout.bringToFront();
        return stateLayout;
    }

    private View getsuccessView() {
        view_root = LinearLayout.inflate(getContext(), R.layout.download_manage_recycler, null);
        download_manage_all_one = (TextView) view_root.findViewById(R.id.download_manage_all_one);
        download_manage_all_two = (TextView) view_root.findViewById(R.id.download_manage_all_two);
        recyclerView = (RecyclerView) view_root.findViewById(R.id.download_manage_recycler);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Both header labels go to onClick, which tells them apart by view id.
        download_manage_all_one.setOnClickListener(this);
        download_manage_all_two.setOnClickListener(this);
        return view_root;
    }

    private CommonAdapter getCommonAdapter(List<DownLoad> downLoads) {
        return new CommonAdapter<DownLoad>(mContent, R.layout.item_app_manage, downLoads) {
            @Override
            public void convert(final ViewHolder holder, final DownLoad downLoad) {
                // Name, version, image path and uuid come from the game JSON stored in the
                // record's extra field, parsed again on every bind.
                final Game game = JSON.parseObject(downLoad.getExtra(), Game.class);
                CardView item_app_manage_card = (CardView) holder.getView(R.id.item_app_manage_card);
                final ImageView item_app_manage_image = (ImageView) holder.getView(R.id.item_app_manage_image);
                TextView item_app_manage_title = (TextView) holder.getView(R.id.item_app_manage_title);

                TextView item_app_manage_versions = (TextView) holder.getView(R.id.item_app_manage_versions);
                TextView item_app_manage_downsize = (TextView) holder.getView(R.id.item_app_manage_downsize);
                TextView item_app_manage_filesize = (TextView) holder.getView(R.id.item_app_manage_filesize);
                TextView item_app_manage_pro = (TextView) holder.getView(R.id.item_app_manage_pro);
                final DownloadProgressButton down_btn = (DownloadProgressButton) holder.getView(R.id.item_app_manage_down_but);
                Button delete = (Button) holder.getView(R.id.item_app_manage_delete_but);
                delete.setTag(downLoad);

                // Added on each bind so the receiver can later find this row's button by its uuid
                // tag.
                listDownLoadButton.add(down_btn);//注册下载按钮
                activity.finalBitmap.display(item_app_manage_image, UrlUtil.encodeUrl("http://games.example:80" + game.getImg()));
                // This uuid string tag is what the receiver compares with the broadcast record's
                // uuid.
                down_btn.setTag(String.valueOf(game.getUuid()));
                //设置进度条内部文字
                down_btn.setTag(R.id.tag_0, item_app_manage_downsize);
                down_btn.setTag(R.id.tag_1, item_app_manage_filesize);
                down_btn.setTag(R.id.tag_2, item_app_manage_pro);

                // Registration happens on each bind with the same receiver object, each call
                // adding a filter for this game's action.
                downLoadUtil = new DownLoadUtil(mContent, activity.app, down_btn, game.getUuid());
                registerReceiver(game.getUuid());
                item_app_manage_title.setText(game.getName());
                item_app_manage_versions.setText(game.getVersions());

                item_app_manage_downsize.setText(Formatter.formatFileSize(activity, downLoad.getDownloadLength()));
                item_app_manage_filesize.setText(Formatter.formatFileSize(activity, downLoad.getTotalLength()));
                // Progress is truncated to an int for the initial text, while the receiver later
                // writes String.valueOf of the raw value.
                item_app_manage_pro.setText(String.valueOf((int) downLoad.getProgress()));

                // Deletes only this record through the confirmation dialog, matched by uuid.
                holder.setOnClickListener(R.id.item_app_manage_delete_but, v -> showDiaLog(downLoad.getUuid()));

                item_app_manage_card.setOnClickListener(v -> {
                    Intent intent = new Intent(mContext, GameDetailsActivity.class);
                    intent.putExtra("uuid", game.getUuid());
                    intent.putExtra("gameImage", game.getImg());
                    // On Lollipop and later the image is shared with the details screen under the
                    // transition name item_game_image; older versions fall back to a fade.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(item_app_manage_image, "item_game_image")).toBundle());
                    } else {
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        };
    }

    private void registerReceiver(String uuid) {
        // Each game gets its own action, the fixed prefix followed by its uuid, so one receiver
        // can hold many filters and still receive updates only for records that have been bound.
        IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui" + uuid);
        // From Android 13 a context-registered receiver must declare whether it is exported;
        // NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContent.registerReceiver(broadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContent.registerReceiver(broadcast, intentFilter);
        }
        Log.e(TAG, "UUID：" + uuid + "注册了广播");
    }

    /**
     * One receiver shared by all row filters; registered without a handler, its onReceive runs on
     * the main thread, so it can change views directly.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str_download = intent.getStringExtra("download");
            // A null parse result skips the update.
            final DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
            if (downLoad != null) {
                for (DownloadProgressButton downloadProgressButton : listDownLoadButton) {
                    // Every registered button whose tag matches is updated, not just the first one
                    // found.
                    if (TextUtils.equals(downloadProgressButton.getTag().toString(), downLoad.getUuid())) {
                        //获取进度按钮中得textView
                        TextView downSize = (TextView) downloadProgressButton.getTag(R.id.tag_0);
                        TextView fileSize = (TextView) downloadProgressButton.getTag(R.id.tag_1);
                        TextView pro = (TextView) downloadProgressButton.getTag(R.id.tag_2);
                        //设置文字

                        downSize.setText(Formatter.formatFileSize(activity, downLoad.getDownloadLength()));
                        fileSize.setText(Formatter.formatFileSize(activity, downLoad.getTotalLength()));
                        pro.setText(String.valueOf(downLoad.getProgress()));
                        //设置进度
                        downloadProgressButton.setProgress((int) (downLoad.getProgress()));
                        // For any non-negative progress the label first becomes the preparing
                        // text; the state branches below overwrite it for states 1 to 4, so a
                        // state-0 record keeps it.
                        if (downLoad.getProgress() >= 0) {
                            downloadProgressButton.setCurrentText("准备中");
                        }
                        // The text color turns white once progress passes half, e.g. progress 51
                        // gives white while 50 keeps the theme color.
                        downloadProgressButton.setTextColor(SystemHelper.getColor(getContext(), R.color.zhutise_two));
                        if (downloadProgressButton.getProgress() > 50) {
                            downloadProgressButton.setTextColor(SystemHelper.getColor(getContext(), R.color.white));
                        }

                        // This click handler uses the shared downLoadUtil field, not one tied to
                        // this row.
                        if (downLoad.getState() == 3) {//可以打开应用
                            downloadProgressButton.setCurrentText("打  开");//设置按钮文字
                            downloadProgressButton.setOnClickListener(v -> {
                                if (downLoadUtil != null) {
                                    downLoadUtil.startApp(downLoad.getPackName());
                                }
                            });
                        } else if (downLoad.getState() == 2) {
                            downloadProgressButton.setCurrentText("安  装");//设置按钮文字
                            downloadProgressButton.setOnClickListener(v -> {
                                NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()), getContext());
                            });
                        } else if (downLoad.getState() == 4) {
                            // State 4 comes with the disk-error toast and a red retry label; the
                            // resume-all toggle resends records in this state.
                            downloadProgressButton.pause();//暂停下载
                            downloadProgressButton.setTextColor(SystemHelper.getColor(getContext(), R.color.red));
                            downloadProgressButton.setCurrentText("重  试");
                            ToastUtil.show(getContext(), getResources().getString(R.string.err_disk));
                        } else if (downLoad.getState() == 1) {
                            // State 1 is the paused state, which the resume-all toggle also
                            // targets.
                            downloadProgressButton.pause();
                            downloadProgressButton.setCurrentText("继续");//设置按钮文字
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        try {
            // One call removes every filter registered for this receiver. It throws when the
            // receiver was never registered, as when no row was ever bound, and that exception is
            // swallowed.
            mContent.unregisterReceiver(broadcast);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onReload() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_manage_all_one: {
                // Reads the whole table, including state 5 records hidden from the list, so which
                // records are targeted depends only on state.
                List<DownLoad> list = activity.finalDb.findAll(DownLoad.class);
                TextView textView = (TextView) v;
                String text = textView.getText().toString();
                intentBro = new Intent();
                //如果当前文字是全部开始，那么发送继续的广播，否则发送暂停的广播
                if (TextUtils.equals(text, getString(R.string.all_start))) {
                    textView.setText(getString(R.string.all_pause));
                    intentBro.setAction("com.example.leyugm.goon");
                    //遍历所有暂停或出错的app
                    for (DownLoad downLoad : list) {
                        if (downLoad.getState() == 1||downLoad.getState() ==4) {
                            intentBro.putExtra("download", JSON.toJSONString(downLoad));
                            // A fresh copy goes out for each record, because putExtra on the
                            // reused intent overwrites the previous record's JSON under the same
                            // key.
                            mContent.sendBroadcast(new Intent(intentBro));
                        }
                    }
                } else {
                    textView.setText(getString(R.string.all_start));
                    intentBro.setAction("com.example.leyugm.pause");
                    for (DownLoad downLoad : list) {
                        if (downLoad.getState() == 0 ) {
                            intentBro.putExtra("download", JSON.toJSONString(downLoad));
                            mContent.sendBroadcast(new Intent(intentBro));
                        }
                    }
                }
                break;
            }
            case R.id.download_manage_all_two:
                // A null uuid makes the dialog delete every record.
                showDiaLog(null);
                break;
        }
    }

    private void showDiaLog(final String uuid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("此操作将会删除安装包和下载记录，您确定删除吗？");
        builder.setNegativeButton("取消", (dialogInterface, i) ->
                ToastUtil.show(mContent, "您取消了删除")
        );
        builder.setPositiveButton("确定", (dialog, which) -> {
            // The table is read again at confirmation time; when it is empty, confirming does
            // nothing and shows no toast.
            List<DownLoad> t_list = activity.finalDb.findAll(DownLoad.class);
            if (!t_list.isEmpty()) {
                //代表全部删除
                if (TextUtils.isEmpty(uuid)) {
                    // Every record is dropped from the shown list. Its database row is deleted
                    // once its file is gone (deleted, or never written); it stays only when the
                    // file could not be deleted.
                    for (DownLoad downLoad : t_list) {
                        //从列表中移除
                        Iterator<DownLoad> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            // Shown rows are matched to table records by appid, so each table
                            // record removes every shown row with the same id.
                            if (iterator.next().getAppid() == downLoad.getAppid()) {
                                iterator.remove();
                            }
                        }
                        // State 5 records are skipped here, so their rows and files stay in the
                        // table.
                        if (downLoad.getState() != 5) {
                            File file = new File(downLoad.getTargetPath());
                            //删除安装包和下载记录
                            if (!file.exists() || file.delete()) {
                                activity.finalDb.delete(downLoad);
                            }
                        }
                    }
                } else {
                    //删除指定的app
                    for (int i = 0; i < list.size(); i++) {
                        DownLoad downLoad = list.get(i);
                        // Only entries in the shown list are examined, so a state 5 record with
                        // this uuid is untouched.
                        if (TextUtils.equals(downLoad.getUuid(), uuid)) {
                            if (TextUtils.equals(downLoad.getUuid(), uuid) && downLoad.getTargetPath() != null) {
                                File file = new File(downLoad.getTargetPath());
                                // Unlike the delete-all branch, the row below is deleted even when
                                // the file could not be.
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            activity.finalDb.deleteById(DownLoad.class, downLoad.getAppid());
                            list.remove(i);
                            // Stepping back makes up for the shift after remove, e.g. removing
                            // index 1 of [A,B,C] sets i to 0, the loop raises it to 1, and C is
                            // checked next instead of skipped.
                            i = i - 1;
                        }
                    }
                }
                // commonAdapter is null when loadData found no records, and the refresh is skipped
                // then.
                if (commonAdapter != null) {
                    commonAdapter.notifyDataSetChanged();
                }
                ToastUtil.show(mContent, "删除完成！");
            }
        });
        builder.show();
    }

}
