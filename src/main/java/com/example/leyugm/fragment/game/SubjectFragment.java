/*
 * Shows a fixed topic page: initView returns a centered black text view, and loadData shows a
 * short toast each time it runs.
 */
package com.example.leyugm.fragment.game;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.leyugm.fragment.base.BaseFragment;

/**
 * Fragment界面
 */
public class SubjectFragment extends BaseFragment {


	@Override
	protected void loadData() {
		Toast.makeText(mContent, "专题", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected View initView() {
		TextView mView = new TextView(mContent);
		mView.setText("Fragment专题");
		mView.setGravity(Gravity.CENTER);
		// With one argument, setTextSize takes scaled pixels, so this is 18sp.
		mView.setTextSize(18);
		mView.setTextColor(Color.BLACK);
		return mView;
	}

}
