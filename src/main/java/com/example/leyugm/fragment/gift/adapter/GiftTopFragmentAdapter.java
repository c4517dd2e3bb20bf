/*
 * Supplies the gift tabs: the titles and the page count come from the tab_gift string array, and
 * getItem builds a new GiftNewFragment for position 0 and an ExclusiveFragment for position 1.
 */
package com.example.leyugm.fragment.gift.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.gift.ExclusiveFragment;
import com.example.leyugm.fragment.gift.GiftNewFragment;

public class GiftTopFragmentAdapter extends FragmentPagerAdapter {

	private String[] mTilte;
	public GiftTopFragmentAdapter(FragmentManager fm,Context context) {
		super(fm);
		mTilte = context.getResources().getStringArray(R.array.tab_gift);
		
	}

	@Override
	public BaseFragment getItem(int position) {
		BaseFragment baseFragment = null;
		// Any other position returns null, so the tab_gift array must not hold more than two
		// entries.
		switch (position) {
		case 0:
			baseFragment = new GiftNewFragment();
			break;
		case 1:
			baseFragment = new ExclusiveFragment();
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
