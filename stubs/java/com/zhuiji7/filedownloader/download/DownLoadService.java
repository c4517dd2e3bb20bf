// Stand-in for the file-downloader library's DownLoadService (not served): a Service that makes the one
// DownLoadManager of the process in onCreate and hands it out through getDownLoadManager().
package com.zhuiji7.filedownloader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownLoadService extends Service {
    private static DownLoadManager downLoadManager;

    /** 服务未启动时为null */
    public static DownLoadManager getDownLoadManager() {
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
