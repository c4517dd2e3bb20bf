/*
 * Supplies the three top tabs of the game screen, titled from the tab_game string array. Positions
 * 0 to 2 are each backed by a new fragment instance.
 */
package com.example.leyugm.fragment.game.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.game.ChoicenessFragment;
import com.example.leyugm.fragment.game.NewGameFragment;
import com.example.leyugm.fragment.game.recommend.RecommendFragment;

public class GameTopFragmentAdapter extends FragmentPagerAdapter {

    private String[] mTilte;

    public GameTopFragmentAdapter(FragmentManager fm,Context context) {
        super(fm);
        mTilte = context.getResources().getStringArray(R.array.tab_game);
    }

    @Override
    public BaseFragment getItem(int position) {
    	// Any position past 2 returns null. The tab_game array therefore must not hold more than
    	// three titles, because getCount follows its length.
    	BaseFragment baseFragment = null;
        switch (position) {
		case 0:
			baseFragment = new RecommendFragment();
			break;
		case 1:
			baseFragment = new ChoicenessFragment();
			break;
		case 2:
			baseFragment = new NewGameFragment();
			break;

		default:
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
