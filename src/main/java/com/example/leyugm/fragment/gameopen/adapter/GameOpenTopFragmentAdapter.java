/*
 * Backs the game-open pager: titles come from the R.array.tab_game_open string array, and getCount
 * is that array's length. getItem maps positions 0, 1 and 2 to GameOpenTodayFragment,
 * GameOpenAboutFragment and GameOpenAlreadyFragment.
 */
package com.example.leyugm.fragment.gameopen.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.gameopen.GameOpenAboutFragment;
import com.example.leyugm.fragment.gameopen.GameOpenAlreadyFragment;
import com.example.leyugm.fragment.gameopen.GameOpenTodayFragment;

public class GameOpenTopFragmentAdapter extends FragmentPagerAdapter {
    private String[] mTilte;
    public GameOpenTopFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mTilte = context.getResources().getStringArray(R.array.tab_game_open);
    }

    @Override
    public BaseFragment getItem(int position) {
        // Each call builds a new fragment. FragmentPagerAdapter reuses fragments it has already
        // added, so this normally runs once per position. Positions other than 0 to 2 return null.
        BaseFragment baseFragment = null;
        switch (position) {
            case 0:
                baseFragment = new GameOpenTodayFragment();
                break;
            case 1:
                baseFragment = new GameOpenAboutFragment();
                break;
            case 2:
                baseFragment = new GameOpenAlreadyFragment();
                break;
            default:
                break;
        }
        return  baseFragment;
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
