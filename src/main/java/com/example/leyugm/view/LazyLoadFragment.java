/*
 * Delays loadData until the view is built and the fragment is visible to the user, whichever comes
 * second. onViewPrepared sets the flag and loads if already visible. setUserVisibleHint loads on
 * each later change to visible while the flag holds.
 */
package com.example.leyugm.view;

import com.example.leyugm.fragment.base.BaseFragment;

/**
 * 懒加载Fragment：界面建好且对用户可见时才调用loadData()，每次重新可见都会再调用
 */
public abstract class LazyLoadFragment extends BaseFragment {
    //界面是否已建好
    private boolean isPrepared = false;

    @Override
    protected void onViewPrepared() {
        isPrepared = true;
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. Then isPrepared is still false, and
        // onViewPrepared does the load instead.
        if (isVisibleToUser && isPrepared) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so visibility changes while there is no view do not
        // trigger loadData.
        isPrepared = false;
        super.onDestroyView();
    }
}
