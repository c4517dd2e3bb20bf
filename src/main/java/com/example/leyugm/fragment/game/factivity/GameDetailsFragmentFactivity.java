/*
 * Creates the tab fragment for one position of a game's detail pager (0 to 3), passes it the
 * game's uuid under the key "uuid" in its arguments, and records it in a static map keyed by
 * position.
 */
package com.example.leyugm.fragment.game.factivity;

import android.os.Bundle;

import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.game.details.CommentFragment;
import com.example.leyugm.fragment.game.details.GameDetailFragment;
import com.example.leyugm.fragment.game.details.GiftFragment;
import com.example.leyugm.fragment.game.details.OpenFragment;

import java.util.HashMap;

public class GameDetailsFragmentFactivity {

	private static HashMap<Integer,BaseFragment> mBaseFragments=new HashMap<Integer, BaseFragment>();

	public static BaseFragment createFragment(int pos , String uuid){
		BaseFragment baseFragment=null;
		switch (pos) {
		case 0:
			baseFragment=new GameDetailFragment();
			break;
		case 1:
			baseFragment=new CommentFragment();
			break;
		case 2:
			baseFragment=new OpenFragment();
			break;
		case 3:
			baseFragment=new GiftFragment();
			break;
		default:
			break;
		}
		// The map holds only the latest fragment per position; a second call for the same position
		// replaces the earlier entry.
		mBaseFragments.put(pos, baseFragment);
		Bundle bundle=new Bundle();
		bundle.putString("uuid", uuid);
		baseFragment.setArguments(bundle);
		
		return baseFragment;
	}
}
