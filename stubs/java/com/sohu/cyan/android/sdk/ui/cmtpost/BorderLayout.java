// Stand-in for the comment-service SDK com.sohu.cyan.android.sdk (a hosted service, not served): everything is kept in memory.
package com.sohu.cyan.android.sdk.ui.cmtpost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

/** A tool bar with a 1 px grey line on one side: 0 top, 1 left, 2 right, 3 bottom. */
public class BorderLayout extends RelativeLayout {
    private final int side;
    private final Paint paint = new Paint();

    public BorderLayout(Context context, int side) {
        super(context);
        this.side = side;
        paint.setColor(0xFFCCCCCC);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (side == 0) canvas.drawRect(0, 0, w, 1, paint);
        else if (side == 1) canvas.drawRect(0, 0, 1, h, paint);
        else if (side == 2) canvas.drawRect(w - 1, 0, w, h, paint);
        else canvas.drawRect(0, h - 1, w, h, paint);
    }
}
