/*
 * ViewPager whose touch and intercept handlers catch any Exception thrown by the parent
 * implementation and return false instead.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoVp extends ViewPager {

    public PhotoVp(Context context) {
        super(context);
    }

    public PhotoVp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This stays false when the parent handler throws, which tells the framework the event was
        // not consumed.
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 忽略onInterceptTouchEvent中抛出的异常
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
        }

        return result;
    }
}
