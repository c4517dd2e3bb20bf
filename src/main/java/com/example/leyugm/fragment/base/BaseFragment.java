/*
 * Gives fragments a fixed lifecycle: onCreateView gets the subclass's view from initView, and once
 * the activity is created onViewPrepared runs, which by default calls loadData, so data loading
 * comes after the view is built.
 */
package com.example.leyugm.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView时由initView()建界面，界面建好后调用loadData()加载数据
 */
public abstract class BaseFragment extends Fragment {
    //所在的Activity
    public Activity mContent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from getActivity at attach time, so subclasses have the host before onCreateView.
        mContent = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView();
        //initView可能返回上次建好的同一个View，先从旧的父布局中移除
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so loadData can use the views built in initView.
        onViewPrepared();
    }

    /**
     * 界面已建好；默认马上加载数据，懒加载的子类改为可见时再加载
     */
    protected void onViewPrepared() {
        loadData();
    }

    protected abstract View initView();

    protected abstract void loadData();
}
