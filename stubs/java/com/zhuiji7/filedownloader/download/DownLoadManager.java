// Stand-in for the file-downloader library's DownLoadManager (not served): real HTTP downloads through
// HttpURLConnection, one background thread per running task, into the app's cache folder (the download
// folder SettingActivity sizes and empties). Paused tasks keep their bytes and resume with a Range request
// when breakpoints are on; task records are kept in SharedPreferences (per user) so they survive a restart.
// Listener callbacks run on the main thread.
package com.zhuiji7.filedownloader.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zhuiji7.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * addTask and startTask each put a Task in running and start a thread for it, so at most one
 * thread runs per task ID. finished removes the entry only if it still holds that same Task, and
 * it saves the record. stopTask only flags the Task and closes its connection on another thread;
 * the worker thread then reports STOP, and it deletes the partial file when breakpoints are off.
 * Each callback gets a JSON copy of the record as it was when posted, so listeners never see the
 * worker's later changes. Records are stored under the current user, so changeUser must come
 * before tasks are added.
 */
public class DownLoadManager {
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownLoadListener> listeners = new HashMap<>();
    private final Map<String, Task> running = new HashMap<>();
    private String userID;
    private volatile boolean supportBreakpoint = false;

    public DownLoadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 切换用户：之后的任务记录存在该用户名下 */
    public void changeUser(String userID) {
        this.userID = userID;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    /**
     * 新建下载任务并立即开始。fileName 为下载目录下的文件名（可带前导"/"）。
     * 同一任务正在下载时不做任何事；否则从头重新下载。
     */
    public synchronized void addTask(String taskID, String url, String fileName) {
        if (running.containsKey(taskID)) {
            return;
        }
        SQLDownLoadInfo old = loadInfo(taskID);
        if (old != null && old.getFilePath() != null) {
            new File(old.getFilePath()).delete();
        }
        String name = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskID);
        info.setUrl(url);
        info.setFilePath(new File(context.getCacheDir(), name).getAbsolutePath());
        new File(info.getFilePath()).delete();
        saveInfo(info);
        launch(info);
    }

    /** 继续（或重新开始）一个已有的任务；支持断点时从已下载的字节处续传 */
    public synchronized void startTask(String taskID) {
        if (running.containsKey(taskID)) {
            return;
        }
        SQLDownLoadInfo info = loadInfo(taskID);
        if (info == null) {
            return;
        }
        launch(info);
    }

    /** 暂停：停止下载线程，已下载的部分保留在文件里 */
    public synchronized void stopTask(String taskID) {
        Task task = running.get(taskID);
        if (task != null) {
            task.stopped = true;
            HttpURLConnection conn = task.conn;
            if (conn != null) {
                new Thread(conn::disconnect).start();
            }
        }
    }

    public void setSingleTaskListener(String taskID, DownLoadListener listener) {
        listeners.put(taskID, listener);
    }

    private void launch(SQLDownLoadInfo info) {
        Task task = new Task(info);
        running.put(info.getTaskID(), task);
        Thread thread = new Thread(task, "download-" + info.getTaskID());
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void finished(Task task) {
        if (running.get(task.info.getTaskID()) == task) {
            running.remove(task.info.getTaskID());
        }
        saveInfo(task.info);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("filedownloader_" + userID, Context.MODE_PRIVATE);
    }

    private synchronized void saveInfo(SQLDownLoadInfo info) {
        prefs().edit().putString(info.getTaskID(), JSON.toJSONString(info)).apply();
    }

    private synchronized SQLDownLoadInfo loadInfo(String taskID) {
        String json = prefs().getString(taskID, null);
        return json == null ? null : JSON.parseObject(json, SQLDownLoadInfo.class);
    }

    private static final int START = 0, PROGRESS = 1, STOP = 2, ERROR = 3, SUCCESS = 4;

    /** 在主线程上把任务此刻的副本交给监听者 */
    private void post(final int what, SQLDownLoadInfo info) {
        final SQLDownLoadInfo copy = JSON.parseObject(JSON.toJSONString(info), SQLDownLoadInfo.class);
        final boolean breakpoint = supportBreakpoint;
        mainHandler.post(() -> {
            DownLoadListener l = listeners.get(copy.getTaskID());
            if (l == null) {
                return;
            }
            switch (what) {
                case START: l.onStart(copy); break;
                case PROGRESS: l.onProgress(copy, breakpoint); break;
                case STOP: l.onStop(copy, breakpoint); break;
                case ERROR: l.onError(copy); break;
                default: l.onSuccess(copy); break;
            }
        });
    }

    private class Task implements Runnable {
        final SQLDownLoadInfo info;
        volatile boolean stopped;
        volatile HttpURLConnection conn;

        Task(SQLDownLoadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            File file = new File(info.getFilePath());
            long start = supportBreakpoint && file.exists() ? file.length() : 0;
            // 已经下载完整的文件无需再请求
            if (start > 0 && info.getFileSize() > 0 && start >= info.getFileSize()) {
                info.setDownloadSize(start);
                finished(this);
                post(SUCCESS, info);
                return;
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                conn = c;
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (start > 0) {
                    c.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = c.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0; // 服务器不支持续传：从头下载
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = c.getContentLengthLong();
                info.setFileSize(length >= 0 ? start + length : 0);
                info.setDownloadSize(start);
                saveInfo(info);
                post(START, info);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                long last = System.currentTimeMillis();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while (!stopped && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        info.setDownloadSize(info.getDownloadSize() + n);
                        long now = System.currentTimeMillis();
                        if (info.getFileSize() > 0 && now - last >= PROGRESS_INTERVAL_MS) {
                            last = now;
                            post(PROGRESS, info);
                        }
                    }
                }
                c.disconnect();
                if (stopped) {
                    stop();
                    return;
                }
                if (info.getFileSize() > 0 && info.getDownloadSize() < info.getFileSize()) {
                    throw new IOException("connection closed early");
                }
                info.setFileSize(info.getDownloadSize());
                finished(this);
                post(SUCCESS, info);
            } catch (IOException | RuntimeException e) {
                if (stopped) {
                    stop();
                } else {
                    finished(this);
                    post(ERROR, info);
                }
            }
        }

        private void stop() {
            if (!supportBreakpoint) {
                new File(info.getFilePath()).delete();
                info.setDownloadSize(0);
            }
            finished(this);
            post(STOP, info);
        }
    }
}
