/*
 * Adapter for a RecyclerView list of Game items that creates each row as a SortGameRecordHolder
 * and hands it the BaseActivity, which the holder uses for image loading, its local database and
 * HTTP posts.
 */
package com.example.leyugm.fragment.sort.adapter;

import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.RecyclerAdapter;

import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Game;

public class SortGameRecordAdapter extends RecyclerAdapter<Game> {

    private BaseActivity baseActivity;

    public SortGameRecordAdapter(final BaseActivity baseActivity) {
        super(baseActivity);
        this.baseActivity = baseActivity;
    }

    @Override
    public BaseViewHolder<Game> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new SortGameRecordHolder(parent, baseActivity);
    }
}
