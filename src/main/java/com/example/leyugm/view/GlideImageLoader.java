/*
 * Banner image loader that expects each banner item to be an AppIndexImgRotate and its Context to
 * be a BaseActivity. For each item it stretches the image to fill, adds a click handler that opens
 * GameDetailsActivity, and loads the image through the activity's finalBitmap.
 */
package com.example.leyugm.view;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.util.UrlUtil;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(final Context context, Object path, ImageView imageView) {
        // Both casts throw ClassCastException unless the banner data are AppIndexImgRotate objects
        // and the context is a BaseActivity.
        final AppIndexImgRotate imgRotate = (AppIndexImgRotate) path;
        final BaseActivity activity = (BaseActivity) context;

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The item is serialized here rather than in the click handler, so every tap sends the
        // JSON captured when the image was bound.
        final String game = JSON.toJSONString(imgRotate);
        final String src = "http://games.example:80" + imgRotate.getI_image();
        imageView.setOnClickListener(v -> {
            Intent intent = new Intent(context, GameDetailsActivity.class);
            intent.putExtra("game", game);
            intent.putExtra("src", src);
            // 共享元素动画
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This name must match the one given to Pair.create so the shared-element
                // transition pairs this view with its target.
                v.setTransitionName("item_rec_game_image");

                activity.startActivity(intent, ActivityOptions
                        .makeSceneTransitionAnimation(activity, Pair.create(v,
                                "item_rec_game_image")).toBundle());
            } else {
                activity.startActivity(intent);
                activity.overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        activity.finalBitmap.display(imageView, UrlUtil.encodeUrl("http://games.example:80" + imgRotate.getI_image()));
    }
}
