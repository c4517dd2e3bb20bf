/*
 * A two-level image cache for Volley's ImageLoader. The first level is an in-memory LruCache
 * bounded by bitmap byte size, and the second is the volley_image folder under the app cache
 * directory. getBitmap tries memory first, then a file named after the last path segment of the
 * encoded URL, and puts a decoded file back into memory. putBitmap stores the bitmap in memory
 * and, if no file of that name exists, starts a download of the URL into the folder. The disk copy
 * therefore comes from the network, not from the bitmap that was passed in.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.example.leyugm.appLication.MyApp;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

public class BitmapCache implements ImageLoader.ImageCache {
    public String IMG_CACHE_DIR_PATH;
    private Context activity;
    private File cacheDir;
    private MyApp app;
    private LruCache<String, Bitmap> mCache;

    public BitmapCache(Context activity) {
        this.activity = activity;
        IMG_CACHE_DIR_PATH = activity.getCacheDir().getAbsolutePath()+"/volley_image";
        cacheDir = new File(IMG_CACHE_DIR_PATH);
        if(!cacheDir.exists()){
            // mkdir creates only the last level, which is enough because the app cache directory
            // already exists.
            cacheDir.mkdir();
        }
        app = (MyApp) activity.getApplicationContext();
        // The budget is in bytes because sizeOf returns pixel bytes; a 100×100 ARGB_8888 bitmap
        // costs 400 × 100 = 40,000 of the 10 MiB.
        int maxSize = 10 * 1024 * 1024;
        mCache = new LruCache<String, Bitmap>(maxSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Both get and put encode the URL first, so the memory keys and file names match between
        // the two calls.
        url = UrlUtil.encodeUrl(url);
        Bitmap result = mCache.get(url);
        if(null == result){
            // Only the last path segment names the file, so two URLs ending in the same segment
            // share one cached file.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            File[] cacheFiles = cacheDir.listFiles();
            int i = 0;
            if(null != cacheFiles){
                for(; i < cacheFiles.length; i++){
                    if(TextUtils.equals(fileName, cacheFiles[i].getName())){
                        break;
                    }
                }
                // The index stays below the length only when the loop broke on a matching name.
                if(i < cacheFiles.length){
                    result = getSDBitmap(IMG_CACHE_DIR_PATH + "/" +fileName);
                    if(null != result){
                        mCache.put(url, result);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        url = UrlUtil.encodeUrl(url);
        mCache.put(url, bitmap);
        putSDBitmap(url);
    }

    private Bitmap getSDBitmap(String imgPath){
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try{
            // Reserves a 2 MiB decode scratch buffer; if that allocation throws an Exception, null
            // is returned and the caller treats it as a miss.
            options.inTempStorage = new byte[1024 * 1024 * (2)];
        }catch(Exception e){
            return bm;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        bm = BitmapFactory.decodeFile(imgPath, options);
        return bm;
    }

    private void putSDBitmap(String url){
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(IMG_CACHE_DIR_PATH+"/"+fileName);
        if(!file.exists()) {
            // Cuts everything before the first "http", so the download uses the bare URL even when
            // the key carries a prefix; a key with no "http" makes substring throw.
            String uri = url.substring(0,url.indexOf("http"));
            String s=url.replace(uri,"");
            // The callbacks only call super, so getBitmap finds the file only after the download
            // has finished.
            app.getFianlHttp().download(s, IMG_CACHE_DIR_PATH + "/" + fileName, false, new AjaxCallBack<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(File t) {
                    super.onSuccess(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }
}
