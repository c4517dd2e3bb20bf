// Stand-in for the afinal library's FinalHttp (not served): real HTTP through HttpURLConnection on a small
// executor, every callback handed to the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int timeout = 30 * 1000;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** 表单方式（UTF-8）提交，成功时把响应正文（String）交给 onSuccess */
    @SuppressWarnings("unchecked")
    public void post(final String url, final AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
        onMain(new Runnable() {
            @Override
            public void run() {
                cb.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    byte[] body = (params == null ? "" : params.getParamString()).getBytes("UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        fail(cb, new IOException("HTTP " + code + " " + url), code, conn.getResponseMessage());
                        return;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), bytes, null, 0, -1);
                    final String text = new String(bytes.toByteArray(), charset(conn.getContentType()));
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(text);
                        }
                    });
                } catch (Exception e) {
                    fail(cb, e, 0, e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    /** 下载到 target；resume 为 true 且文件已有部分内容时，用 Range 续传并追加写入 */
    public void download(final String url, final String target, final boolean resume, final AjaxCallBack<File> callBack) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                final File file = new File(target);
                try {
                    long have = resume && file.isFile() ? file.length() : 0;
                    conn = open(url);
                    if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
                    int code = conn.getResponseCode();
                    // When resuming and the server answers 416, this stub reports success with the
                    // existing file. afinal reports this case to onFailure, with a message
                    // suggesting the download may already be complete.
                    if (code == 416 && have > 0) { // 已下载完整
                        finish(callBack, file, have);
                        return;
                    }
                    if (code / 100 != 2) {
                        fail(callBack, new IOException("HTTP " + code + " " + url), code, conn.getResponseMessage());
                        return;
                    }
                    boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                    long start = append ? have : 0;
                    long length = conn.getContentLengthLong();
                    long total = length < 0 ? -1 : start + length;
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null) dir.mkdirs();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        copy(conn.getInputStream(), out, callBack, start, total);
                    } finally {
                        out.close();
                    }
                    finish(callBack, file, file.length());
                } catch (Exception e) {
                    fail(callBack, e, 0, e.getMessage());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private void finish(final AjaxCallBack<File> cb, final File file, final long size) {
        onMain(new Runnable() {
            @Override
            public void run() {
                cb.onLoading(size, size);
                cb.onSuccess(file);
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        return conn;
    }

    /** 复制数据流；有回调时大约每秒报告一次进度 */
    private void copy(InputStream in, OutputStream out, final AjaxCallBack<?> cb, long start, final long total)
            throws IOException {
        try {
            byte[] buf = new byte[8192];
            long current = start, last = System.currentTimeMillis();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (cb != null && now - last >= 1000) {
                    last = now;
                    final long done = current;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            cb.onLoading(total, done);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private void fail(final AjaxCallBack<?> cb, final Throwable t, final int errorNo, final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                cb.onFailure(t, errorNo, msg);
            }
        });
    }

    private void onMain(Runnable r) {
        mainHandler.post(r);
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "").trim();
            }
        }
        return "UTF-8";
    }
}
