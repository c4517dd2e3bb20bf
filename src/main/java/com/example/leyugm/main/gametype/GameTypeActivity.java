/*
 * Shows game subcategories as swipeable tabs under a title bar. onCreate first reads the title and
 * category id from the launching intent, falling back to defaults when they are missing or contain
 * "null". It then reads level-2 game types through GameTypeUtil and hands them to a pager adapter
 * whose pages are linked to the sliding tab bar. type1 is public and is set in initView, before
 * initData creates the adapter.
 */
package com.example.leyugm.main.gametype;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.gametype.adapter.GameTypeTopFragmentAdapter;
import com.example.leyugm.model.Game_type;
import com.example.leyugm.util.GameTypeUtil;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.List;

/**
 * 	游戏分类显示界面
 */
public class GameTypeActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_fanhui;
	private TextView title_biaoti;
	private SlidingTabLayout game_type_tab;
	private ViewPager game_type_viewpager;
	private GameTypeTopFragmentAdapter adapter;
	/**
	 * Category id from the intent; it holds "24" when the extra is absent or contains "null".
	 */
	public String type1 = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_type);
		// initView must run first because it looks up the pager and tab views that initData
		// configures.
		initView();
		
		initData();
	}

	/**
	 * 	初始化View
	 */
	private void initView() {
		title_fanhui = (TextView) findViewById(R.id.title_fanhui);
		title_biaoti = (TextView) findViewById(R.id.title_biaoti);
		game_type_tab = (SlidingTabLayout) findViewById(R.id.game_type_tab);
		game_type_viewpager = (ViewPager) findViewById(R.id.game_type_viewpager);
		
		title_fanhui.setOnClickListener(this);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		type1 = intent.getStringExtra("id");

		// The test is a substring match, so a title of "null" or one containing that text also
		// falls back to the default title.
		if (title!=null&&!title.contains("null")) {
			title_biaoti.setText(title);
		}else{
			title_biaoti.setText("游戏类型");
		}
		
		//	游戏类型的ID
		if(type1 == null||type1.contains("null")){
			type1="24";
		}
	}

	/**
	 * 	初始化数据  		游戏类型
	 */
	private void initData() {
		//	查询到的子类型 的数据
		List<Game_type> list = GameTypeUtil.getSqlLitGameTypeLev(this, 2);
		// Only level-2 types are read, and this list is handed to the adapter that builds the
		// pager's pages.
		adapter = new GameTypeTopFragmentAdapter(getSupportFragmentManager(),this,list);
		game_type_viewpager.setAdapter(adapter);
		//将滑动标题栏放到最上层
		game_type_tab.bringToFront();
		//设置viewpager的缓存页面个数
		game_type_viewpager.setOffscreenPageLimit(8);

		//	关联ViewPager与顶部标题栏
		game_type_tab.setViewPager(game_type_viewpager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_fanhui:
				onBackPressed();
				break;
		}
	}
}
