/*
 * Builds one of three app-management fragments by position and records it in a static map keyed by
 * that position. Every call makes a new instance, and the map entry for a position is replaced
 * each time.
 */
package com.example.leyugm.fragment.appmanage.factivity;

import com.example.leyugm.fragment.appmanage.AlreadyFragment;
import com.example.leyugm.fragment.appmanage.DownLoadFragment;
import com.example.leyugm.fragment.appmanage.UpdateFragment;
import com.example.leyugm.fragment.base.BaseFragment;

import java.util.HashMap;

public class AppManageFragmentFactivity {

    //采用集合，将已经创建的Fragment保存到集合
    private static HashMap<Integer, BaseFragment> mBaseFragments = new HashMap<Integer, BaseFragment>();

    public static BaseFragment createFragment(int pos) {
        // Stays null for a pos outside 0–2, and that null is still stored in the map under pos.
        BaseFragment baseFragment = null;
        switch (pos) {
            case 0:
                baseFragment = new DownLoadFragment();
                break;
            case 1:
                baseFragment = new AlreadyFragment();
                break;
            case 2:
                baseFragment = new UpdateFragment();
                break;
        }
        //将baseFragment存入到集合中
        mBaseFragments.put(pos, baseFragment);
        return baseFragment;
    }
}
