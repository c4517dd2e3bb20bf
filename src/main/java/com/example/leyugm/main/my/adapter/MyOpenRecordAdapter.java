/*
 * Supplies OpenRemind rows to a recycler list, building each row as a MyOpenRecordHolder that gets
 * the MyOpenActivity for its database, HTTP client and image loader.
 */
package com.example.leyugm.main.my.adapter;

import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.RecyclerAdapter;

import com.example.leyugm.main.my.activity.MyOpenActivity;
import com.example.leyugm.model.OpenRemind;

public class MyOpenRecordAdapter extends RecyclerAdapter<OpenRemind> {

	/**
	 * Refers only to the most recently created holder; earlier ones are not kept here.
	 */
	private MyOpenRecordHolder holder;
	private MyOpenActivity baseActivity;

	public MyOpenRecordAdapter(MyOpenActivity _context) {
		super(_context);
		baseActivity = _context;
	}

	@Override
	public BaseViewHolder<OpenRemind> onCreateBaseViewHolder(ViewGroup parent, int viewType) {
		holder = new MyOpenRecordHolder(parent, baseActivity);
		return holder;
	}
}
