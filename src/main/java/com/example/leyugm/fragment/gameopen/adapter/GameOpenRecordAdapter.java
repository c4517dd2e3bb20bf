/*
 * Adapts a list of Game_open records for a RecyclerAdapter by creating one GameOpenRecordHolder
 * per row view.
 */
package com.example.leyugm.fragment.gameopen.adapter;

import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.RecyclerAdapter;

import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Game_open;

public class GameOpenRecordAdapter extends RecyclerAdapter<Game_open> {
    private BaseActivity baseActivity;

    public GameOpenRecordAdapter(BaseActivity mContext) {
        super(mContext);
        baseActivity = mContext;
    }
    @Override
    public BaseViewHolder<Game_open> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets the same BaseActivity. The holder uses it for its database, image
        // loader, HTTP client and broadcast registration.
        return new GameOpenRecordHolder(parent,baseActivity);
    }
}
