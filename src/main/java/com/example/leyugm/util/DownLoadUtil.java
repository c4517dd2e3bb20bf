/*
 * Binds a DownloadProgressButton to one game's download record kept in FinalDb, and drives the
 * download by broadcasting intents that carry that record as JSON under "download". The Game
 * constructor builds the record at once. The uuid constructor first reads the local Game table or
 * posts the uuid to the server, then builds the record and calls initDownBut itself. initDownBut
 * needs the record to exist; it attaches the click listener and restores text and progress from
 * the stored state. Clicks become start, pause or resume broadcasts plus state writes, and finish
 * leads to checking the stored APK and installing it.
 */
package com.example.leyugm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.view.DownloadProgressButton;
import com.zhuiji7.filedownloader.download.DownLoadManager;
import com.zhuiji7.filedownloader.download.DownLoadService;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * 下载工具类
 */

public class DownLoadUtil extends Observable {
    /**
     * Shared by all instances; it is filled lazily by initDownLoadManager and stays null until the
     * service returns a manager.
     */
    private static DownLoadManager downLoadManager = null;
    private BigDecimal bigDecimal;

    private Activity context;
    public static final String ACTION_DOWNLOAD_UPDATE_UI = "com.example.leyugm.update.ui";

    private MyApp myApp;
    private FinalDb finalDb;
    private DownloadProgressButton downloadProgressButton;
    /**
     * The record for this button's game; the constructors or the server callback fill it, and
     * every sendBro call serializes it.
     */
    private DownLoad downLoad;

    /**
     * Button callbacks: each one turns a click into a broadcast, a database write, or the install
     * check.
     */
    DownloadProgressButton.OnDownLoadClickListener onDownLoadClickListener = new DownloadProgressButton.OnDownLoadClickListener() {
        @Override
        public void clickDownload() {
            Log.e("DownLoadUtil-点击事件", "clickDownload");
            // An empty argument makes startTask send the start action rather than the resume
            // action.
            startTask("");
        }

        @Override
        public void clickPause() {
            Log.e("DownLoadUtil-点击事件", "clickPause");
            sendBro("com.example.leyugm.pause");//暂停下载
            // Pause is written to the stored row as STATE1, so a later initDownBut shows the
            // paused look again.
            updateByUuid(finalDb, downLoad, STATE1);
            downloadProgressButton.pause();
            downloadProgressButton.setCurrentText("继续");
        }

        @Override
        public void clickResume() {
            Log.e("DownLoadUtil-点击事件", "clickResume");
            // Only the argument being non-empty matters; startTask then sends the resume action.
            startTask("com.example.leyugm.goon");//继续下载,
        }

        @Override
        public void clickFinish() {
            Log.e("DownLoadUtil-点击事件", "clickFinish");
            insert();
        }
    };


    /**
     * The record may be set later, inside the server callback, which then calls initDownBut(1);
     * until then downLoad is null.
     */
    public DownLoadUtil(Activity context, MyApp myApp, DownloadProgressButton downloadProgressButton, String uuid) {
        this.context = context;
        this.myApp = myApp;
        this.finalDb = FinalDb.create(context);
        this.downloadProgressButton = downloadProgressButton;
        getDownLoadUrlAndGame(uuid);
    }

    /**
     * The record is built synchronously; the caller must call initDownBut afterwards.
     */
    public DownLoadUtil(Activity context, MyApp myApp, DownloadProgressButton downloadProgressButton, Game game) {
        this.context = context;
        this.myApp = myApp;
        this.finalDb = FinalDb.create(context);
        this.downloadProgressButton = downloadProgressButton;
        this.downLoad = downLoad(game);
    }

    /**
     * Static start path for code without a button: it ensures a local Game and DownLoad row exist,
     * then broadcasts the start action with the record.
     */
    public static void startTaskByUuid(String uuid) {
        Context context = MyApp.getContext();
        final FinalDb finalDb = FinalDb.create(context);
        Game game;
        game = GameUtil.findDownByUuid(finalDb, uuid);
        if (game == null) {
            AjaxParams params = new AjaxParams();
            params.put("uuid", uuid);
            ((MyApp) context.getApplicationContext()).getFianlHttp().post("http://gamehost.example:80/app/gamedown/dowlonGame.html", params, new HttpAjaxCallBack(context, new Handler()) {
                @Override
                public void onSuccess(Object o) {
                    JSONObject jsonObject = JSON.parseObject(o.toString());
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                        Game game = JSON.parseObject(data.getString("game"), Game.class);
                        String url = data.getString("url");
                        if (game != null) {
                            game.setAndroidurl(url);
                            GameUtil.savaOrUpdate(finalDb, game);
                            Intent intent = new Intent("com.example.leyugm.dewnload");
                            intent.putExtra("download", JSON.toJSONString(downLoad(finalDb, game)));
                            context.sendBroadcast(intent);
                        }
                    } else {
                        ToastUtil.show(context, jsonObject.getString("msg"));
                    }
                }
            });
        } else {
            Intent intent = new Intent("com.example.leyugm.dewnload");
            intent.putExtra("download", JSON.toJSONString(downLoad(finalDb, game)));
            context.sendBroadcast(intent);
        }


    }


    /**
     * Returns the last matching row and deletes the earlier duplicates, or returns null when none
     * match; with three matches, rows 0 and 1 are deleted and row 2 is returned.
     */
    public static DownLoad findDownByUuid(FinalDb finalDb, String uuid) {
        // Single quotes are doubled so the value stays inside the quoted SQL literal; a null uuid
        // becomes the text "null" through String.valueOf.
        List<DownLoad> list = finalDb.findAllByWhere(DownLoad.class, "uuid='" + String.valueOf(uuid).replace("'", "''") + "'");
        DownLoad downLoads = null;
        if (list.isEmpty()) {
        } else {
            // 删除重复记录，只保留最后一条
            int size = list.size() - 1;
            for (int i = 0; i < size; i++) {
                finalDb.delete(list.get(i));
            }
            downLoads = list.get(size);
        }
        return downLoads;
    }

    /**
     * Same pruning as findDownByUuid, keyed on the package name; startApp uses it to find the row
     * for an app that fails to launch.
     */
    public static DownLoad findDownByPackName(FinalDb finalDb, String packname) {
        List<DownLoad> list = finalDb.findAllByWhere(DownLoad.class, "packName='" + String.valueOf(packname).replace("'", "''") + "'");
        DownLoad downLoads = null;
        if (list.isEmpty()) {
        } else {
            // 删除重复记录，只保留最后一条
            int size = list.size() - 1;
            for (int i = 0; i < size; i++) {
                finalDb.delete(list.get(i));
            }
            downLoads = list.get(size);
        }
        return downLoads;
    }

    /**
     * 初始化按钮
     *
     * @param type 1列表  0头部搜索
     */
    public void initDownBut(int type) {
        downloadProgressButton.setOnDownLoadClickListener(onDownLoadClickListener);
        // Reads the stored row rather than the in-memory record, so state written elsewhere, such
        // as the pause write, is what the button shows.
        DownLoad downLoad_db = findDownByUuid(finalDb, downLoad.getUuid()); //新下载任务坑
        if (downLoad_db != null) {
            switch (downLoad_db.getState()) {
                case STATE0:
                    downloadProgressButton.setEnablePause(true);
                    downloadProgressButton.setCurrentText("下载中");
                    downloadProgressButton.setProgress((int) downLoad_db.getProgress());
                    break;
                // Covers STATE1, STATE4 and any other value without its own case: paused look with
                // black text, or zhutise_two text when type is 1.
                default:
                    downloadProgressButton.setProgress((int) downLoad_db.getProgress());
                    downloadProgressButton.pause();
                    downloadProgressButton.setTextColor(SystemHelper.getColor(MyApp.getContext(), R.color.black));
                    if (type == 1) {
                        downloadProgressButton.setTextColor(SystemHelper.getColor(MyApp.getContext(), R.color.zhutise_two));
                    }
                    downloadProgressButton.setProgressPauseText(finalDb, downLoad_db.getUuid());
                    break;
                case STATE2:
                    downloadProgressButton.finish();
                    break;
                case STATE3:
                    downloadProgressButton.setCurrentText(MyApp.getContext().getString(R.string.openapk));
                    // For installed apps, a plain click launches the app by package name instead
                    // of going through the download listener.
                    downloadProgressButton.setOnClickListener(v -> {
                        startApp(downLoad_db.getPackName());
                    });
                    break;
                case STATE5:
                    //等待下载中
                    break;
            }
        }
    }

    /**
     * 开始任务
     */
    public void startTask(String ACTION_DOWNLOAD_GOON) {
        // Enabling pause first means the next click on the button can pause the task just started.
        downloadProgressButton.setCurrentText("准备中");
        downloadProgressButton.setEnablePause(true);
        if (TextUtils.isEmpty(ACTION_DOWNLOAD_GOON)) {
            sendBro("com.example.leyugm.dewnload");
        } else {
            sendBro("com.example.leyugm.goon");
        }
    }

    private void insert() {
        downloadProgressButton.setCurrentText("校验中");
        // the service writes the package's path into the stored record, not into this one
        DownLoad stored = findDownByUuid(finalDb, downLoad.getUuid());
        // An empty package name means the file at the stored target path could not be read as an
        // APK, so the user is offered a fresh download.
        if (stored == null || getPackName(stored.getTargetPath()).isEmpty()) {
            showDialog();
        } else {
            insertApk();
        }
        // Set right after the branch, even while the dialog may still be open.
        downloadProgressButton.setCurrentText("安装");
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("安装包已损坏或被删除，是否重新下载？");
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
        });
        builder.setPositiveButton("确定", (dialog, which) -> {
            // Only the in-memory record is reset to STATE0; startTask's broadcast carries it as
            // JSON.
            downLoad.setState(STATE0);
            startTask("");
        });
        builder.show();
    }


    /**
     * If launching throws, the app is treated as absent: its row goes back to STATE2 (ready to
     * install) and insert() checks and installs the APK again.
     */
    public void startApp(String appPackageName) {
        try {
            Intent intent = MyApp.getContext().getPackageManager().getLaunchIntentForPackage(appPackageName);
            MyApp.getContext().startActivity(intent);
        } catch (Exception e) {
            DownLoad d = findDownByPackName(finalDb, appPackageName);
            if (d != null) {
                d.setState(STATE2);
                finalDb.update(d);
            }
            insert();
        }
    }

    private void insertApk() {
        // The target path comes from the stored row, where the download service records it.
        DownLoad t_downLoad = findDownByUuid(finalDb, downLoad.getUuid());
        if (t_downLoad != null) {
            File file = new File(t_downLoad.getTargetPath());
            NotifyDownLoadUtil.installApk(file, context);
        }
    }

    /**
     * Every action this class sends carries the current record as JSON under the extra "download".
     */
    private void sendBro(String ACTION) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("download", JSON.toJSONString(downLoad));
        context.sendBroadcast(intent);
    }


    /**
     * Free bytes equal available blocks times block size, computed in long; for example, 1000
     * blocks of 4096 bytes gives 4,096,000.
     */
    public static long getAvailSpace(String sdcard) {
        android.os.StatFs statFs = new android.os.StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        long availableSpare = (blocks * blockSize);
        return (availableSpare);
    }


    /**
     * Static twin of the instance downLoad(Game). A new row starts at STATE5 with zero progress.
     * An existing row keeps its state and progress but gets a fresh url, uuid, time and game JSON.
     * The row is read back after saving, which also prunes duplicates.
     */
    public static DownLoad downLoad(FinalDb finalDb, Game game) {
        DownLoad downLoad;
        downLoad = findDownByUuid(finalDb, String.valueOf(game.getUuid()));
        if (downLoad == null) {//不存在
            downLoad = new DownLoad();
            downLoad.setDownloadLength(0);
            downLoad.setProgress(0L);
            downLoad.setState(STATE5);
        }
        downLoad.setUrl(game.getAndroidurl());
        downLoad.setUuid(String.valueOf(game.getUuid()));
        downLoad.setCreateTime(new Date());
        downLoad.setExtra(JSON.toJSONString(game));
        FinalDbUtils.savaOrUpdate(MyApp.getContext(), DownLoad.class, downLoad, "uuid='" + String.valueOf(game.getUuid()).replace("'", "''") + "'");
        return findDownByUuid(finalDb, downLoad.getUuid());
    }

    /**
     * 更新数据库
     *
     * @param finalDb
     * @param downLoad
     */
    public static void updateByUuid(FinalDb finalDb, DownLoad downLoad, int state) {
        // An existing row changes only its state; otherwise the given record is saved as a new row
        // with that state.
        DownLoad downLoad_db = findDownByUuid(finalDb, downLoad.getUuid());
        if (downLoad_db != null) {
            downLoad_db.setState(state);
            finalDb.update(downLoad_db);
        } else { //新下载任务坑
            downLoad.setState(state);
            finalDb.save(downLoad);
        }
    }

    /**
     * 将处于某一状态的下载任务改为另一状态
     *
     * @param context
     * @param fromstate 将要改变的状态
     * @param state     改变成
     */
    public static void updateState(Context context, int fromstate, int state) {
        // Scans every row; for example, calling it with 0 and 1 marks all running tasks as paused.
        FinalDb finalDb = FinalDb.create(context);
        List<DownLoad> all = finalDb.findAll(DownLoad.class);
        for (DownLoad t_downLoad : all) {
            if (t_downLoad.getState() == fromstate) {
                t_downLoad.setState(state);
                finalDb.update(t_downLoad);
            }
        }
    }

    //初始化字体颜色
    public void initColor(float per) {
        // White by default, black below 50: 49.9 gives black, 50 keeps white.
        downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.white));
        if (per < 50) {
            downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.black));
        }
    }

    public static DownLoadManager initDownLoadManager() {
        // If the service returns null, the field stays null and the next call tries again; the
        // user string and breakpoint support are set only once.
        if (downLoadManager == null) {
            downLoadManager = DownLoadService.getDownLoadManager();
            if (downLoadManager != null) {
                downLoadManager.changeUser("88888");
                downLoadManager.setSupportBreakpoint(true);
            }
        }
        return downLoadManager;
    }


    /**
     * 获取程序包名
     *
     * @param path
     * @return
     */
    public static String getPackName(String path) {
        // Returns an empty string when the path is null or the archive cannot be parsed; insert
        // relies on this to spot a bad APK.
        String packageName = "";
        PackageManager pm = MyApp.getContext().getPackageManager();
        if (path != null) {
            PackageInfo packageArchiveInfo = pm.
                    getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageArchiveInfo != null) {
                ApplicationInfo appInfo = packageArchiveInfo.applicationInfo;
                packageName = appInfo.packageName; //得到安装包名称
            }
        }
        return packageName;
    }

    /**
     * 获取游戏下载链接和内容
     */
    public void getDownLoadUrlAndGame(String uuid) {
        Game game;
        // A locally stored game skips the request, and the button is set up synchronously.
        game = GameUtil.findDownByUuid(finalDb, uuid);
        if (game == null) {
            AjaxParams params = new AjaxParams();
            params.put("uuid", uuid);
            ((MyApp) context.getApplicationContext()).getFianlHttp().post("http://gamehost.example:80/app/gamedown/dowlonGame.html", params, new HttpAjaxCallBack(context, new Handler()) {
                @Override
                public void onSuccess(Object o) {
                    JSONObject jsonObject = JSON.parseObject(o.toString());
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                        Game game = JSON.parseObject(data.getString("game"), Game.class);
                        String url = data.getString("url");
                        if (game != null) {
                            game.setAndroidurl(url);
                            GameUtil.savaOrUpdate(finalDb, game);
                            // The record and the button setup happen in the callback, so they run
                            // only after a successful response with a game.
                            downLoad = downLoad(game);
                            initDownBut(1);
                        }
                    } else {
                        ToastUtil.show(context, jsonObject.getString("msg"));
                    }
                }
            });
        } else {
            downLoad = downLoad(game);
            initDownBut(1);
        }
    }


    /**
     * Same steps as the static downLoad(FinalDb, Game), but it saves through this instance's
     * context.
     */
    public DownLoad downLoad(Game game) {
        DownLoad downLoad;
        downLoad = findDownByUuid(finalDb, String.valueOf(game.getUuid()));
        if (downLoad == null) {//不存在
            downLoad = new DownLoad();
            downLoad.setDownloadLength(0);
            downLoad.setProgress(0L);
            downLoad.setState(STATE5);
        }
        downLoad.setUrl(game.getAndroidurl());
        downLoad.setUuid(String.valueOf(game.getUuid()));
        downLoad.setCreateTime(new Date());
        downLoad.setExtra(JSON.toJSONString(game));
        FinalDbUtils.savaOrUpdate(context, DownLoad.class, downLoad, "uuid='" + String.valueOf(game.getUuid()).replace("'", "''") + "'");
        return findDownByUuid(finalDb, downLoad.getUuid());
    }


    public static final int STATE5 = 5;//等待下载
    public static final int STATE0 = 0;//下载中
    public static final int STATE1 = 1;//暂停
    public static final int STATE2 = 2;//完成可安装
    public static final int STATE3 = 3;//安装好了
    /**
     * initDownBut has no case for STATE4, so it falls to the default paused look.
     */
    public static final int STATE4 = 4;
}
