/*
 * Hosts a tab strip over a ViewPager whose pages come from GameOpenTopFragmentAdapter, built with
 * the child fragment manager so the pages belong to this fragment. The inflated view is kept in a
 * field, so later onCreateView calls return it and skip setup.
 */
package com.example.leyugm.fragment.gameopen.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.leyugm.R;
import com.example.leyugm.fragment.gameopen.adapter.GameOpenTopFragmentAdapter;

public class GameOpenMainFragment extends Fragment {
	
	private TabLayout mTab;
	private ViewPager mViewPager;
	private View view;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup runs once per fragment instance, and initView must come before initData because
		// initData uses the views it finds.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.fragment_game, null);
			initView();
			initData();
		}
		return view;
	}
	
	private void initData() {
		GameOpenTopFragmentAdapter adapter = new GameOpenTopFragmentAdapter(getChildFragmentManager(),getContext());
		mViewPager.setAdapter(adapter);
		mTab.setupWithViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
		//设置最大预加载三个
		mViewPager.setOffscreenPageLimit(3);
	}

	private void initView() {
		mTab = (TabLayout) view.findViewById(R.id.tab);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
	}
}
