// Stand-in for the afinal library's FinalBitmap (not served): loads images over HTTP off the main thread,
// decodes them with BitmapFactory, keeps them in a memory LruCache shared by all instances and their bytes
// in a folder under the app's cache folder (so getBitmapFromCache finds them after a restart), and sets
// them on the ImageView on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8 / 1024, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getRowBytes() * value.getHeight() / 1024); // KB
                }
            };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalBitmap");
            t.setDaemon(true);
            return t;
        }
    });
    /** 每个 ImageView 最后一次要显示的地址（只在主线程读写），防止复用的 View 显示旧图 */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 图片字节的磁盘缓存目录 */
    private final File diskDir;

    private FinalBitmap(File diskDir) {
        this.diskDir = diskDir;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(new File(context.getCacheDir(), "finalbitmap"));
    }

    public void display(ImageView imageView, String url) {
        display(imageView, url, 0, 0);
    }

    /** width/height > 0：按该尺寸缩小采样解码 */
    public void display(final ImageView imageView, final String url, final int width, final int height) {
        if (imageView == null || url == null || url.length() == 0) return;
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            PENDING.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        PENDING.put(imageView, url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, width, height);
                if (bitmap == null) return;
                CACHE.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(PENDING.get(imageView))) {
                            PENDING.remove(imageView);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** 先查内存，内存里没有时读磁盘缓存的字节 */
    public Bitmap getBitmapFromCache(String url) {
        if (url == null) return null;
        Bitmap bitmap = CACHE.get(url);
        if (bitmap == null) {
            try {
                byte[] data = readAll(new FileInputStream(diskFile(url)));
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) CACHE.put(url, bitmap);
            } catch (Exception e) {
                return null;
            }
        }
        return bitmap;
    }

    /** 以地址的 MD5 命名的缓存文件 */
    private File diskFile(String url) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        return new File(diskDir, new BigInteger(1, md5).toString(16));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) bytes.write(buf, 0, n);
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private Bitmap load(String url, int width, int height) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (conn.getResponseCode() / 100 != 2) return null;
            byte[] data = readAll(conn.getInputStream());
            diskDir.mkdirs();
            FileOutputStream out = new FileOutputStream(diskFile(url));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                int sample = 1;
                while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) sample *= 2;
                opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
