/*
 * Supplies the two pages of a search-results pager: position 0 builds a game search fragment and
 * position 1 a gift search fragment, and both receive the same search term under the "name"
 * argument key. Tab titles and the page count both come from the tab_search string array.
 */
package com.example.leyugm.main.gamesearch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.main.gamesearch.fragment.SearchGameFragment;
import com.example.leyugm.main.gamesearch.fragment.SearchGiftFragment;

public class SearchResultTopFragmentAdapter extends FragmentPagerAdapter{
	
	//标题数组
	private String[] mTilte;
	
	private String name;

	/**
	 * The term is kept here and copied into a fresh Bundle each time getItem builds a page.
	 */
	public SearchResultTopFragmentAdapter(FragmentManager fm,Context context,String name) {
		super(fm);
		this.name = name;
		mTilte = context.getResources().getStringArray(R.array.tab_search);
	}

	@Override
	public BaseFragment getItem(int position) {
		BaseFragment baseFragment = null;
		switch(position){
			case 0 :
				baseFragment = new SearchGameFragment();
				break;
			case 1 :
				baseFragment = new SearchGiftFragment();
				break;
		}

		Bundle bundle = new Bundle();
		// The key "name" must match the one the search fragments read back in getDate.
		bundle.putString("name", name);
		assert baseFragment != null;
		baseFragment.setArguments(bundle);
		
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
