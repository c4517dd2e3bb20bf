/*
 * Hosts the top-level game pages in a ViewPager with a TabLayout bound to it, inflating the view
 * once and returning that same view on later onCreateView calls.
 */
package com.example.leyugm.fragment.game.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.leyugm.R;
import com.example.leyugm.fragment.game.adapter.GameTopFragmentAdapter;

public class GameMainFragment extends Fragment{


    private ViewPager mViewPager;
    private TabLayout mTab;
    
    private View view;
    
		@Override
		public View onCreateView(@NonNull LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			if(view==null){
				view = View.inflate(getContext(), R.layout.fragment_game, null);
				// initView must run first, because initData uses the pager and tab fields that it
				// looks up.
				initView();
				initData();
			}
			return view;
		}

		private void initData() {
			

	        GameTopFragmentAdapter fragmentAdapter=new GameTopFragmentAdapter(getChildFragmentManager(),getContext());

	        mViewPager.setAdapter(fragmentAdapter);
	        
	        mTab.setupWithViewPager(mViewPager);
	        // The pager starts on index 1, and a limit of 3 keeps up to three pages on each side
	        // of the current one alive.
	        mViewPager.setCurrentItem(1);
	        mViewPager.setOffscreenPageLimit(3);
	        

		}

		/**绑定通用例 布局 */
		private void initView() {
			
			mTab=(TabLayout)view.findViewById(R.id.tab);
	        mViewPager=(ViewPager)view.findViewById(R.id.viewpager);

		}

}
