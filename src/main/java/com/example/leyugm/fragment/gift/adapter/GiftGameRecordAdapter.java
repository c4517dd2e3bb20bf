package com.example.leyugm.fragment.gift.adapter;

import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.RecyclerAdapter;

import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Gift;

/**
 * Recycler adapter for Gift rows that creates a GiftGameRecordHolder for every view type, giving
 * each holder the activity it was built with.
 */
public class GiftGameRecordAdapter extends RecyclerAdapter<Gift> {
	private BaseActivity baseActivity;
	public GiftGameRecordAdapter(BaseActivity _context) {
		super(_context);
		baseActivity = _context;
	}
	@Override
	public BaseViewHolder<Gift> onCreateBaseViewHolder(ViewGroup parent,
			int viewType) {
		return new GiftGameRecordHolder(parent,baseActivity);
	}

}
