/*
 * Shows a network image loaded by Volley, cut to a circle by clipping the canvas to a circular
 * path before NetworkImageView draws.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形的网络图片（用户头像），图片由Volley的ImageLoader加载
 */
public class MyRoundImageView extends NetworkImageView {
    private final Path path = new Path();

    public MyRoundImageView(Context context) {
        super(context);
    }

    public MyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //只画出以控件中心为圆心、短边为直径的圆内部分
        path.reset();
        // The path is rebuilt on every draw, so a change in size is picked up. The radius is half
        // the shorter side.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore limit the clip to this view's own drawing, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
