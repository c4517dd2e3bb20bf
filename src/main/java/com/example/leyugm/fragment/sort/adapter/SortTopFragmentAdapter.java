/*
 * Pager adapter for the sort tabs. Titles and page count come from the tab_sort string array, and
 * positions 0, 1 and 2 create GoodSortFragment, NewSortFragment and DownSortFragment.
 */
package com.example.leyugm.fragment.sort.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.sort.DownSortFragment;
import com.example.leyugm.fragment.sort.GoodSortFragment;
import com.example.leyugm.fragment.sort.NewSortFragment;

public class SortTopFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Tab titles indexed by page position; the array's length sets the page count.
     */
    private String[] mTilte;

    public SortTopFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mTilte = context.getResources().getStringArray(R.array.tab_sort);
    }

    @Override
    public BaseFragment getItem(int position) {
        // Any position outside 0 to 2 returns null, which can only be reached if tab_sort has more
        // than three entries.
        BaseFragment baseFragment = null;
        switch (position) {
            case 0:
                baseFragment = new GoodSortFragment();
                break;
            case 1:
                baseFragment = new NewSortFragment();
                break;
            case 2:
                baseFragment = new DownSortFragment();
                break;
        }
        return baseFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTilte[position];
    }

    @Override
    public int getCount() {
        return mTilte.length;
    }
}
