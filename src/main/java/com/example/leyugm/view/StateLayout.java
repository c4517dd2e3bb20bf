/*
 * FrameLayout that stacks a loading view, an error view, an empty view and an optional success
 * view, and shows at most one of them at a time. The constructor inflates and adds the first
 * three, all hidden. Callers attach their content with bindSuccessView and switch states with the
 * show methods, each of which calls hideAll before making its own view visible. The error view's
 * retry button switches back to loading and then notifies the OnReloadListener.
 */
package com.example.leyugm.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.leyugm.R;

public class StateLayout extends FrameLayout {

    private View loadingView;//加载中的布局
    private View errorView;//错误的布局
    private View emptyView; // 空白布局
    private View successView;//加载成功的布局
    /**
     * This may be null; the retry click checks for null before calling it.
     */
    private OnReloadListener listener;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        //布局加载中的视图
        loadingView = View.inflate(getContext(), R.layout.loading, null);
        addView(loadingView);
        //布局错误的视图
        errorView = View.inflate(getContext(), R.layout.activity_url_error, null);
        // The cast assumes the retry control in activity_url_error is a RelativeLayout; any other
        // view type throws ClassCastException.
        RelativeLayout btn_reload = (RelativeLayout) errorView.findViewById(R.id.online_error_btn_retry);
        btn_reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示加载中的视图
                showLoadingView();
                if (listener != null) {
                    listener.onReload();
                }
            }
        });
        addView(errorView);
        // 空洞视图
        emptyView = View.inflate(getContext(), R.layout.empty_view, null);
        addView(emptyView);
        //隐藏该自定义的布局视图
        hideAll();
    }

    /**
     * 绑定成功视图
     *
     * @param view
     */
    public void bindSuccessView(View view) {
        // The success view is added last, so it sits above the state views in the frame, and it
        // stays invisible until showSuccessView.
        successView = view;
        if (successView != null) {
            successView.setVisibility(View.INVISIBLE);
            addView(successView);
        }
    }

    /**
     * 显示成功视图
     */
    public void showSuccessView() {
        hideAll();
        if (successView != null) {
            successView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyView() {
        hideAll();
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showEmptyView(String text) {
        hideAll();
        // The text set here stays on the shared empty view, so a later call to showEmptyView()
        // with no argument shows it again.
        TextView tv = (TextView) emptyView.findViewById(R.id.empty_text);
        tv.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showEmptyView(String text, @DrawableRes int resId) {
        hideAll();
        TextView tv = (TextView) emptyView.findViewById(R.id.empty_text);
        ImageView img = (ImageView) emptyView.findViewById(R.id.img_error);
        tv.setText(text);
        img.setImageResource(resId);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误视图
     */
    public void showErrorView() {
        hideAll();
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载视图
     */
    public void showLoadingView() {
        hideAll();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 先隐藏所有的视图
     */
    public void hideAll() {
        // INVISIBLE rather than GONE keeps every child measured and laid out while it is hidden.
        loadingView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        if (successView != null) {
            successView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置重新加载监听事件
     *
     * @param listener
     */
    public void setOnReloadListener(OnReloadListener listener) {
        this.listener = listener;
    }

    /**
     * This is called after the layout has already switched to the loading view.
     */
    public interface OnReloadListener {

        void onReload();
    }
}
