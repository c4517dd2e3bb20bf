/*
 * Switches one container among several fragments by keeping each fragment attached once it is
 * added and only toggling visibility, so their views survive switching. added remembers every
 * fragment this helper has added, and current remembers the one on show. switchFragment builds one
 * transaction that hides all the others and either shows or adds the target.
 */
package com.example.leyugm.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 在一个容器里切换多个 Fragment：第一次显示时添加，之后隐藏其他、显示所选
 */
public class FragmentManagerHelper {

	private final FragmentManager fragmentManager;
	private final int containerId;
	/**
	 * Fragments added through this helper, in the order they were added. Nothing removes entries,
	 * so later switches keep hiding them.
	 */
	private final List<Fragment> added = new ArrayList<>();
	private Fragment current;

	public FragmentManagerHelper(FragmentManager fragmentManager, int containerId) {
		this.fragmentManager = fragmentManager;
		this.containerId = containerId;
	}

	/**
	 * 添加并显示 fragment
	 */
	public void add(Fragment fragment) {
		switchFragment(fragment);
	}

	/**
	 * 切换到 fragment：未添加过则添加，其他已添加的全部隐藏
	 */
	public void switchFragment(Fragment fragment) {
		// Choosing the fragment already on show returns early, so no transaction is built.
		if (fragment == null || fragment == current) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (Fragment f : added) {
			if (f != fragment) {
				transaction.hide(f);
			}
		}
		if (added.contains(fragment)) {
			transaction.show(fragment);
		} else {
			transaction.add(containerId, fragment);
			added.add(fragment);
		}
		// commitAllowingStateLoss lets a switch happen even after the host has saved its state.
		// That change may then be missing if the state is restored.
		transaction.commitAllowingStateLoss();
		current = fragment;
	}
}
