/*
 * Lays children out in wrapping rows. Each visible child goes to the right of the previous one
 * with hSpace between them. A new row starts, vSpace lower, when the next child would pass the
 * usable width. onMeasure and onLayout walk the children with the same wrapping rule, the first to
 * add up the size and the second to place each child, so the two must change together. Margins
 * count as part of each child's footprint, which is why the layout requires MarginLayoutParams.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子View从左到右排列，一行放不下时换到下一行（搜索标签）
 */
public class WarpLinearLayout extends ViewGroup {
    //子View之间的横向、纵向间距
    private final int hSpace;
    private final int vSpace;

    public WarpLinearLayout(Context context) {
        this(context, null);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // 8dp in pixels: at density 2 the gaps are 16px.
        hSpace = (int) (8 * density);
        vSpace = (int) (8 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no limit, so every child stays on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChildWithMargins takes this layout's padding and the child's margins out of
            // the space offered to the child.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps a child wider than the row on a row of its own, instead of opening an
            // empty row before it.
            if (x > 0 && x + cw > maxWidth) {//换行
                // Closes the previous row: its tallest child plus the vertical gap.
                height += lineHeight + vSpace;
                x = 0;
                lineHeight = 0;
            }
            // Width runs to the child's right edge without the trailing gap. With max 300, gap 16
            // and children 120, 120 and 80, the third child would end at 352 > 300, so it wraps,
            // and width stays 256.
            width = Math.max(width, x + cw);
            x += cw + hSpace;
            lineHeight = Math.max(lineHeight, ch);
        }
        // Adds the last row, which the loop never closes. With no visible children, height stays
        // 0.
        height += lineHeight;
        // resolveSize honours EXACTLY and AT_MOST specs, so the size wanted here can be cut down
        // to what the parent allows.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row width here is the width actually assigned minus padding. The wrapping test below
        // repeats onMeasure's.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + cw > maxWidth) {
                y += lineHeight + vSpace;
                x = 0;
                lineHeight = 0;
            }
            // Padding and the left margin shift the child. Margins are already inside cw, so the
            // next x starts past the right margin plus the gap.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += cw + hSpace;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Every child must carry MarginLayoutParams for the casts in onMeasure and onLayout. When
        // this returns false, ViewGroup converts the params through
        // generateLayoutParams(LayoutParams) below.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Existing margins are copied. Plain params keep their width and height and get zero
        // margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
