/*
 * Supplies the pages of the game-details tab strip. Titles come from the tab_game_details string
 * array, and GameDetailsFragmentFactivity builds each page from its position and the game uuid.
 * The comment and gift tabs show their counts in brackets.
 */
package com.example.leyugm.fragment.game.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.leyugm.R;
import com.example.leyugm.fragment.base.BaseFragment;
import com.example.leyugm.fragment.game.factivity.GameDetailsFragmentFactivity;
import com.example.leyugm.main.GameDetailsActivity;

public class GameDetailsTopFragmentAdapter extends FragmentPagerAdapter {

    private String[] mTilte;
    private String uuid,pinglunNumbeer,giftNumber;
    private GameDetailsActivity context;

    public GameDetailsTopFragmentAdapter(FragmentManager fm,GameDetailsActivity context,String pinglunNumbeer,String giftNumber,String uuid) {
        super(fm);
        mTilte = context.getResources().getStringArray(R.array.tab_game_details);
        this.uuid=uuid;
        this.pinglunNumbeer=pinglunNumbeer;
        this.giftNumber=giftNumber;
        this.context=context;
    }
    
    @Override
    public BaseFragment getItem(int position) {
        return GameDetailsFragmentFactivity.createFragment(position,uuid);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles equal to 评论 or 礼包 get a count suffix, so 评论 with count 12 becomes 评论(12). Any
        // other title is returned unchanged.
        return mTilte[position].equals("评论")
        		?mTilte[position]+"("+pinglunNumbeer+")":mTilte[position].equals("礼包")
        		?mTilte[position]+"("+giftNumber+")":mTilte[position];
    }

    @Override
    public int getCount() {
        return mTilte.length;
    }
}
