/*
 * Supplies Gift_record rows to a recycler list: each view holder it creates is a
 * MyGiftRecordHolder that gets the adapter's activity for image loading, clipboard access and
 * navigation.
 */
package com.example.leyugm.main.my.adapter;

import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.RecyclerAdapter;

import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.Gift_record;

public class MyGiftRecordAdapter extends RecyclerAdapter<Gift_record> {

	private BaseActivity baseActivity;

	public MyGiftRecordAdapter(BaseActivity _context) {
		super(_context);
		baseActivity = _context;
	}

	@Override
	public BaseViewHolder<Gift_record> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
		return new MyGiftRecordHolder(parent, baseActivity);
	}
}
