/*
 * Caches the child views of one RecyclerView item by id and can collapse the whole item. getView
 * finds a child once and serves later calls from a SparseArray. setVisibility hides the item with
 * zero size and restores the size it had before the first hide when it is shown again.
 */
package com.example.leyugm.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用RecyclerView的ViewHolder，按id缓存条目中的控件
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    //第一次隐藏前布局原来的宽高
    private int[] mHiddenSize;

    public ViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * 按id取条目中的控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A missing id stores null, and a null entry reads as not cached, so the lookup
            // repeats on the next call.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 显示或隐藏整个条目，隐藏时宽高为0不占位置，再显示时恢复布局原来的宽高
     */
    public void setVisibility(boolean visible) {
        ViewGroup.LayoutParams params = mConvertView.getLayoutParams();
        // The size is saved only on the first hide; a later hide would otherwise overwrite it with
        // the zeros set below.
        if (params != null && mHiddenSize == null && !visible) {
            mHiddenSize = new int[]{params.width, params.height};
        }
        mConvertView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Before any hide mHiddenSize is null and only the visibility changes; a WRAP_CONTENT item
        // that is hidden and then shown gets WRAP_CONTENT back for both width and height.
        if (params != null && mHiddenSize != null) {
            params.width = visible ? mHiddenSize[0] : 0;
            params.height = visible ? mHiddenSize[1] : 0;
            mConvertView.setLayoutParams(params);
        }
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
