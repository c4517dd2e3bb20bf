/*
 * Makes one tab for each game type in the list: each page is a new GameTypeFragment whose
 * arguments carry the type id as a string under "id", and the tab title is the type name.
 */
package com.example.leyugm.main.gametype.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.main.gametype.fragment.GameTypeFragment;
import com.example.leyugm.model.Game_type;

import java.util.List;

/**
 * 游戏分类的标签页：每个二级类型一页，标题为类型名，页面从参数"id"读取类型ID
 */
public class GameTypeTopFragmentAdapter extends FragmentPagerAdapter {

    private List<Game_type> list;

    public GameTypeTopFragmentAdapter(FragmentManager fm, Context context, List<Game_type> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public BaseFragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position,
        // so the pager keeps and reuses the fragment made here.
        BaseFragment baseFragment = new GameTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(list.get(position).getId()));
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getName();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
