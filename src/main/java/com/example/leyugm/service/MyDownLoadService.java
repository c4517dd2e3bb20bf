/*
 * Runs as a started Android service that carries out APK downloads on request by broadcast.
 * DownLoadReceiver parses a DownLoad from the "download" JSON extra and then starts, pauses or
 * resumes the matching task in a DownLoadManager. Each task's listener sends its start, progress,
 * stop, error and success events into sendBroadcast. sendBroadcast updates the cached DownLoad in
 * downLoadArrayMap, saves it with FinalDb and broadcasts it again on ACTION_DOWNLOAD_UPDATE_UI
 * plus the task id. A second receiver watches package installs and removals and updates the saved
 * record it finds by package name. The downLoad field and the map are shared by both receivers and
 * the listener callbacks.
 */
package com.example.leyugm.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.zhuiji7.filedownloader.download.DownLoadListener;
import com.zhuiji7.filedownloader.download.DownLoadManager;
import com.zhuiji7.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.math.BigDecimal;
import java.util.UUID;

import net.tsz.afinal.FinalDb;

/**
 * 下载服务后台服务
 */
public class MyDownLoadService extends Service {
    private MyApp app;
    private Message message;
    private Handler appHandler;
    /**
     * This is a shared scratch record: both the command receiver and sendBroadcast overwrite it,
     * so it holds whichever download was touched last.
     */
    private DownLoad downLoad = null;
    /**
     * The cache is keyed by download uuid. sendBroadcast looks entries up by the manager's task
     * id, which works because startTask hands the uuid to addTask as that id.
     */
    private ArrayMap<String, DownLoad> downLoadArrayMap;
    private final String TAG = "MyDownLoadService---";
    private DownLoadReceiver downLoadReceiver;
    private IntentFilter filter;
    private FinalDb finalDb;
    /**
     * These are the actions the UI sends to drive a task; each must carry a "download" extra
     * holding DownLoad JSON, or the receiver drops it.
     */
    public static final String ACTION_DOWNLOAD_START = "com.example.leyugm.dewnload";
    public static final String ACTION_DOWNLOAD_PAUSE = "com.example.leyugm.pause";
    public static final String ACTION_DOWNLOAD_GOON = "com.example.leyugm.goon";
    public static final String ACTION_DOWNLOAD_FINISH = "com.example.leyugm.finish";

    /**
     * This is only a prefix: the real action is this string followed by a uuid, for example
     * "com.example.leyugm.update.ui" + "42", so each screen hears only its own task.
     */
    public static final String ACTION_DOWNLOAD_UPDATE_UI = "com.example.leyugm.update.ui";


    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        // The map must exist before the receiver is registered, because onReceive writes to it
        // straight away.
        downLoadArrayMap = new ArrayMap<>();
        downLoadReceiver = new DownLoadReceiver();
        filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_START);
        filter.addAction(ACTION_DOWNLOAD_PAUSE);
        filter.addAction(ACTION_DOWNLOAD_GOON);
        filter.addAction(ACTION_DOWNLOAD_FINISH);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // on API 33+ other apps' broadcasts are kept out (the system's package broadcasts still come)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downLoadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downLoadReceiver, filter);
        }
        // Package broadcasts carry a "package:" data URI, so this separate filter needs the data
        // scheme to match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(broadcastAddPack, filter);
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // finalDb and app are first set here, so the receivers registered in onCreate rely on
        // onStartCommand having run before they touch the database.
        app = (MyApp) getApplication();
        message = new Message();
        appHandler = MyApp.getHandler();
        finalDb = FinalDb.create(app.getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 广播监听应用安装卸载状态
     */
    BroadcastReceiver broadcastAddPack = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For "package:com.foo.bar" this gives "com.foo.bar".
            String packName = intent.getData().getSchemeSpecificPart();
            if (!TextUtils.isEmpty(packName)) {


                // The lookup matches the package name that sendBroadcast saved when the download
                // finished; a record saved without a package name is not found.
                DownLoad downLoad = DownLoadUtil.findDownByPackName(finalDb, packName);
                if (downLoad != null) {
                    //发送广播
                    final Intent intentBro = new Intent(ACTION_DOWNLOAD_UPDATE_UI + downLoad.getUuid());
                    String action = intent.getAction();
                    // An install sets state 3 and a removal sets state 2, the same value a
                    // finished download gets, so after a removal the record looks like a completed
                    // download.
                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { //包已安装
                        downLoad.setState(3);
                    } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) { //包已卸载
                        downLoad.setState(2);
                    }
                    finalDb.update(downLoad);
                    // Listeners on the per-uuid action get the updated record as JSON under
                    // "download".
                    intentBro.putExtra("download", JSON.toJSONString(downLoad));
                    sendBroadcast(intentBro);
                }
            }
        }
    };

    /**
     * 停止下载线程
     *
     * @param manager
     * @param downLoad
     */
    public void stopTask(DownLoadManager manager, DownLoad downLoad) {
        // This only asks the manager to stop; the listener's onStop then reports state 1.
        manager.stopTask(downLoad.getUuid());

    }

    /**
     * 继续已暂停的下载线程
     *
     * @param manager
     * @param downLoad
     */
    public void startPauseTask(DownLoadManager manager, DownLoad downLoad) {
        // The listener is attached again before resuming, because resuming goes through the
        // manager's startTask rather than addTask.
        initTask(downLoad);
        setSingleTaskListener(manager, downLoad.getUuid());
        manager.startTask(downLoad.getUuid());
    }

    /**
     * 根据UUID启动线程
     *
     * @param manager
     * @param downLoad
     */
    public void startTask(DownLoadManager manager, DownLoad downLoad) {
        initTask(downLoad);
        String fileName;
        String url = downLoad.getUrl();
        if (url.contains("/")) {
            fileName = downLoad.getUrl().substring(url.lastIndexOf("/"));
            if (!fileName.contains(".apk")) {
                fileName = "/" + UUID.randomUUID().toString() + ".apk";
            }
        } else {
            fileName = "/" + UUID.randomUUID().toString() + ".apk";
        }
        // The download's uuid doubles as the manager's task id, and that is how sendBroadcast
        // finds the cached DownLoad again.
        manager.addTask(downLoad.getUuid(), downLoad.getUrl(), fileName);
        //监听下载状态
        setSingleTaskListener(manager, downLoad.getUuid());
    }

    /**
     * 初始化下载任务状态
     *
     * @param downLoad
     */
    private void initTask(DownLoad downLoad) {

        // The state is read before updateByUuid is called with 0, so this sees the state the
        // caller sent; only state 5 refreshes the global count.
        switch (downLoad.getState()) {
            case 5:
                // 状态为5时更新全局下载数目
                if (app == null) {
                    // app can still be null if a broadcast arrives before onStartCommand has run.
                    app = (MyApp) getApplication();
                }
                app.setNumImageViewNumber();
                break;
        }

        DownLoadUtil.updateByUuid(finalDb, downLoad, 0);

    }

    /**
     * 监听下载事件
     *
     * @param manager
     * @param uuid
     */
    private void setSingleTaskListener(DownLoadManager manager, String uuid) {
        // Events map to states: start and progress send 0, stop sends 1, success sends 2 and error
        // sends 4.
        manager.setSingleTaskListener(uuid, new DownLoadListener() {
            @Override
            public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
                MyDownLoadService.this.sendBroadcast(sqlDownLoadInfo, 0);
                //全局下载数目
                if (app == null) {
                    app = (MyApp) getApplication();
                }
                app.setNumImageViewNumber();

            }

            @Override
            public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                MyDownLoadService.this.sendBroadcast(sqlDownLoadInfo, 0);
            }

            @Override
            public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
                MyDownLoadService.this.sendBroadcast(sqlDownLoadInfo, 1);

            }

            @Override
            public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
                MyDownLoadService.this.sendBroadcast(sqlDownLoadInfo, 4);

            }

            @Override
            public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
                MyDownLoadService.this.sendBroadcast(sqlDownLoadInfo, 2);
                // The broadcast goes first, so the record already holds the file path and package
                // name when the installer opens.
                NotifyDownLoadUtil.installApk(new File(sqlDownLoadInfo.getFilePath()), MyApp.getContext());
            }
        });
    }

    /**
     * 用广播形式通知UI控件
     *
     * @param sqlDownLoadInfo
     * @param state
     */
    private void sendBroadcast(SQLDownLoadInfo sqlDownLoadInfo, int state) {
        downLoad = downLoadArrayMap.get(sqlDownLoadInfo.getTaskID());
        //百分比
        long p = (long) (sqlDownLoadInfo.getDownloadSize() / (double) sqlDownLoadInfo.getFileSize() * 100);
        downLoad.setProgress2f(p);
        // This is the two-decimal percent: 1 of 3 bytes gives 33.333332, rounded half up to 33.33.
        // When it is 0, the truncated value set above stays.
        float d = (float) (sqlDownLoadInfo.getDownloadSize() / (float) sqlDownLoadInfo.getFileSize() * 100.0);
        //保留两位小数的下载进度
        if (d > 0) {
            BigDecimal bigDecimal = new BigDecimal(d);
            float m = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            downLoad.setProgress2f(m);
        }
        // 下载完成时记录包名
        if (2 == state) {
            // The package name read from the downloaded file is what later lets the install and
            // removal receiver find this record.
            downLoad.setPackName(DownLoadUtil.getPackName(sqlDownLoadInfo.getFilePath()));
        }
        downLoad.setState(state);
        downLoad.setTotalLength(sqlDownLoadInfo.getFileSize());
        downLoad.setTargetPath(sqlDownLoadInfo.getFilePath());
        // progress gets the truncated integer, while progress2f keeps the rounded value.
        downLoad.setProgress(Integer.parseInt(String.valueOf(p)));
        downLoad.setTaskId(sqlDownLoadInfo.getTaskID());
        downLoad.setDownloadLength((int) sqlDownLoadInfo.getDownloadSize());
        // The record is written back under its uuid, replacing the copy the receiver cached.
        downLoadArrayMap.put(downLoad.getUuid(), downLoad);
        finalDb.update(downLoad);
        //发送广播
        Intent intent = new Intent(ACTION_DOWNLOAD_UPDATE_UI + sqlDownLoadInfo.getTaskID());
        intent.putExtra("sqlDownLoadInfo", JSON.toJSONString(sqlDownLoadInfo));
        intent.putExtra("state", state);
        intent.putExtra("download", JSON.toJSONString(downLoad));
        sendBroadcast(intent);
        // Progress notifications are posted only below Android 8.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            sendNotification(downLoad);
        }

    }


    public void sendNotification(DownLoad downLoad) {
        Game game = JSON.parseObject(downLoad.getExtra(), Game.class);
        // The game's uuid must parse as an int. It serves as both the notification id and the
        // PendingIntent request code, so each game keeps updating its own single notification.
        int uuid = Integer.parseInt(game.getUuid());
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // For a game named "X" at 45 this gives "X正在下载45%"; because it is set later, it replaces
        // the trimmed name set just before it.
        String title = game.getName() + "正在下载" + downLoad.getProgress() + "%";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(game.getName().trim())
                .setProgress(100, (int) downLoad.getProgress(), false)
                .setContentTitle(title)
                .setChannelId("1")
                .setAutoCancel(false);
        // The small icon is chosen by the userid string resource.
        if (getString(R.string.userid).equals("88888")) {
            builder.setSmallIcon(R.mipmap.logo);
        } else {
            builder.setSmallIcon(R.mipmap.dllogo);
        }
        final Intent intent = new Intent(this, GameDetailsActivity.class);
        intent.putExtra("uuid", game.getUuid());
        intent.putExtra("tzxxid", game.getUuid());
        intent.putExtra("gameImage", game.getImg());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uuid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // At 100 the tap action switches to the install screen for the saved file; a paused task,
        // state 1, shows a paused title instead.
        if (downLoad.getProgress() >= 100) { //下载完成提示安装
            final File file = new File(downLoad.getTargetPath());
            Intent it = NotifyDownLoadUtil.getInsertActivity(file, MyApp.getContext());
            PendingIntent pendingInten = PendingIntent.getActivity(MyApp.getContext(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(game.getName() + "下载完成").setContentText("点击安装").setContentInfo("100%")
                    .setContentIntent(pendingInten);
        } else if (downLoad.getState() == 1) {
            title = game.getName() + "已暂停";
            builder.setContentTitle(game.getName().trim())
                    .setProgress(100, (int) downLoad.getProgress(), false)
                    .setContentTitle(title);
        }
        assert notifyManager != null;
        notifyManager.notify(uuid, builder.build());

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public class DownLoadReceiver extends BroadcastReceiver {
        /**
         * The manager is created once with the receiver and created again below if it is null.
         */
        private DownLoadManager manager = DownLoadUtil.initDownLoadManager();

        @Override
        public void onReceive(Context context, Intent intent) {
            downLoad = JSON.parseObject(intent.getStringExtra("download"), DownLoad.class);
            // Broadcasts without a parseable record, or with an empty uuid, are dropped.
            if (downLoad != null && !TextUtils.isEmpty(downLoad.getUuid())) {
                // Only the first record for a uuid is cached; later ones drive the action through
                // the downLoad field but do not replace the cached copy.
                if (!downLoadArrayMap.containsKey(downLoad.getUuid())) {
                    downLoadArrayMap.put(downLoad.getUuid(), downLoad);
                }
                if (manager == null) {
                    manager = DownLoadUtil.initDownLoadManager();
                }
                String action = intent.getAction();
                switch (action) {
                    case ACTION_DOWNLOAD_START: //开始下载
                        Log.e(TAG, "ACTION_DOWNLOAD_START." + downLoad.getUuid());
                        MyDownLoadService.this.startTask(manager, downLoad);
                        break;
                    case ACTION_DOWNLOAD_PAUSE: //暂停
                        Log.e(TAG, "ACTION_DOWNLOAD_PAUSE." + downLoad.getUuid());
                        stopTask(manager, downLoad);
                        break;
                    case ACTION_DOWNLOAD_GOON: //继续
                        startPauseTask(manager, downLoad);
                        Log.e(TAG, "ACTION_DOWNLOAD_GOON." + downLoad.getUuid());
                        break;
                    // A finish request does no task work here; it is only logged.
                    case ACTION_DOWNLOAD_FINISH: //完成
                        Log.e(TAG, "ACTION_DOWNLOAD_FINISH." + downLoad.getUuid());
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Both receivers registered in onCreate are removed here, and any failure is ignored.
            unregisterReceiver(downLoadReceiver);
            unregisterReceiver(broadcastAddPack);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
