/*
 * Hosts a tabbed pager whose pages come from GiftTopFragmentAdapter, which is built on the child
 * fragment manager. The inflated layout is kept in a field, so the tabs and adapter are set up
 * only once, and later onCreateView calls return the same view.
 */
package com.example.leyugm.fragment.gift.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.leyugm.R;
import com.example.leyugm.fragment.gift.adapter.GiftTopFragmentAdapter;

public class GiftMainFragment extends Fragment {

    private TabLayout mTab;
    private ViewPager mViewPager;
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.fragment_game, null);
            // initView must run before initData, because initData uses the mTab and mViewPager
            // that initView assigns.
            initView();
            initData();
        }
        return view;
    }

    private void initData() {
        GiftTopFragmentAdapter adapter = new GiftTopFragmentAdapter(getChildFragmentManager(), getContext());
        mViewPager.setAdapter(adapter);
        mTab.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive instead of destroying them
        // when they are swiped away.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void initView() {
        mTab = view.findViewById(R.id.tab);
        mViewPager = view.findViewById(R.id.viewpager);
    }

}
