/*
 * Builds a tabbed page once and reuses it. The first onCreateView call inflates the layout,
 * initView looks up the TabLayout and ViewPager, and initData binds them to a
 * SortTopFragmentAdapter. Later calls return the cached view.
 */
package com.example.leyugm.fragment.sort.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.leyugm.R;
import com.example.leyugm.fragment.sort.adapter.SortTopFragmentAdapter;

public class SortMainFragment extends Fragment {

    /**
     * Cached root view. Because it survives repeated onCreateView calls, the pager and its child
     * fragments are set up only once per fragment instance.
     */
    private View view;

    private TabLayout mTab;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.fragment_game, null);
            initView();
            initData();
        }
        return view;
    }

    private void initData() {
        // The child fragment manager is used because the pager's pages are fragments nested inside
        // this fragment.
        SortTopFragmentAdapter adapter = new SortTopFragmentAdapter(getChildFragmentManager(), getContext());
        mViewPager.setAdapter(adapter);
        mTab.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // when swiping.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void initView() {
        mTab = (TabLayout) view.findViewById(R.id.tab);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }
}
