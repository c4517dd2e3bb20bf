/*
 * Replaces the view's rectangular background with a filled circle. The colour is kept in
 * circleColor, the real background is cleared, and onDraw paints the circle before the text.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形背景的TextView（排行序号）：背景色画成以短边为直径的圆
 */
public class MyCircleTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Transparent by default, so nothing shows behind the text until a colour is set.
     */
    private int circleColor = Color.TRANSPARENT;

    public MyCircleTextView(Context context) {
        this(context, null);
    }

    public MyCircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //布局中给的纯色背景也画成圆
        if (getBackground() instanceof ColorDrawable) {
            // This runs after the field initialisers, so the colour stored here is not reset to
            // TRANSPARENT. Only plain colour backgrounds are converted; other drawables stay as
            // ordinary backgrounds.
            setBackgroundColor(((ColorDrawable) getBackground()).getColor());
        }
    }

    /**
     * 设置圆的颜色（不再画矩形背景）
     */
    @Override
    public void setBackgroundColor(int color) {
        circleColor = color;
        // Clearing the real background removes the rectangle, so only the circle drawn in onDraw
        // remains.
        setBackground(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(circleColor);
        // The radius is half the shorter side: a 40x30 view gets a 15px circle centred at (20,
        // 15).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        // super.onDraw runs after the circle so the number sits on top of it.
        super.onDraw(canvas);
    }
}
