/*
 * Supplies a tabbed pager with its three app-management pages: tab titles come from a string-array
 * resource read once in the constructor, and each position builds its own fragment. The page count
 * is the length of that array, so the array and the switch in getItem have to stay in step.
 */
package com.example.leyugm.fragment.appmanage.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.R;
import com.example.leyugm.fragment.appmanage.AlreadyFragment;
import com.example.leyugm.fragment.appmanage.DownLoadFragment;
import com.example.leyugm.fragment.appmanage.UpdateFragment;
import com.example.leyugm.fragment.base.BaseFragment;

public class AppManageTopFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Index i holds the tab title of page i, and its length is the page count.
     */
    private String[] mTilte;


    public AppManageTopFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mTilte = context.getResources().getStringArray(R.array.tab_app_manage);
    }

    /**
     * 得到标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTilte[position];
    }

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment baseFragment = null;
        // Any position other than 0, 1 or 2 falls through and returns null, which a title array
        // longer than three entries would reach.
        switch (position) {
            case 0:
                baseFragment = new DownLoadFragment();
                break;
            case 1:
                baseFragment = new AlreadyFragment();
                break;
            case 2:
                baseFragment = new UpdateFragment();
                break;
        }
        return baseFragment;
    }

    @Override
    public int getCount() {
        //返回页的总个数
        return mTilte.length;
    }

}
