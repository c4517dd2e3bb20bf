/*
 * RelativeLayout that never intercepts touch events, so every touch goes straight to its children.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayoutView extends RelativeLayout {

    public MyRelativeLayoutView(Context context) {
        super(context);
    }

    public MyRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //不拦截，将TouchEvent分发给子视图处理；
       return false;
    }
    /**
     * Tests the event's x and y against the rectangle that getGlobalVisibleRect fills in for this
     * view.
     */
    private boolean touchScrollLayout(MotionEvent event) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

}
