/*
 * Shows one claimed gift in a list row. onInitializeView binds the view fields, setData fills them
 * from a Gift_record and puts a copy button in the row's button slot, and a tap on the row opens
 * GameDetailsActivity for the gift's game. Records with no name collapse the row instead of being
 * shown.
 */
package com.example.leyugm.main.my.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.example.leyugm.R;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.model.Gift_record;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;

public class MyGiftRecordHolder extends BaseViewHolder<Gift_record> {

	/**
	 * Activity that serves as context for image loading, inflation, the clipboard, colour
	 * resources and starting screens.
	 */
	private BaseActivity mContent;
	// 图片
	private ImageView item_gift_image;
	// 礼包名字
	private TextView item_gift_name;
	// 剩余
	private TextView item_gift_shenyu;
	// 使用或者复制
	private LinearLayout item_game_gift_addlin;
	// 礼包简介
	private TextView item_gift_jianjie;
	// 布局
	private LinearLayout item_gift_dalin;
	// 加载
	private ProgressBar progressBar;

	public MyGiftRecordHolder(ViewGroup parent, BaseActivity _context) {
		// The base class is given the my_tem_gift_nobtn layout; the view fields below stay null
		// until onInitializeView runs.
		super(parent, R.layout.my_tem_gift_nobtn);
		mContent = _context;
	}

	@Override
	public void setData(final Gift_record gift) {
		super.setData(gift);
		// Name is the only field checked: a null name hides the whole row with GONE, and the other
		// views keep whatever a previous bind put in them.
		if (gift.getName() != null) {
			item_gift_dalin.setVisibility(View.VISIBLE);
			mContent.finalBitmap.display(item_gift_image, UrlUtil.encodeUrl("http://games.example:80" + gift.getGameimg()));
			LayoutInflater mInflater = LayoutInflater.from(mContent);
			// A new button layout is inflated on each bind, so a reused holder gets a fresh copy
			// button rather than the previous one.
			View view = mInflater.inflate(R.layout.gift_btn, null, false);
			TextView item_gift_lingqu = (TextView) view.findViewById(R.id.gift_btn_lingqu);
			item_gift_lingqu.setText("复制");
			item_gift_lingqu.setBackgroundColor(mContent.getResources().getColor(R.color.zhutise_two));
			item_gift_lingqu.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View paramView) {
					ClipboardManager cm = (ClipboardManager) mContent.getSystemService(Context.CLIPBOARD_SERVICE);
					// 将文本内容放到系统剪贴板里。
					cm.setText(gift.getCdk());
					ToastUtil.show(mContent, "礼包码已复制！");
				}
			});
			// The label is removed from its inflated parent first, because a view that still has a
			// parent cannot be added to another ViewGroup.
			ViewGroup parent = (ViewGroup) item_gift_lingqu.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			item_game_gift_addlin.removeAllViews();
			item_game_gift_addlin.addView(item_gift_lingqu);
			item_gift_name.setText(gift.getName());
			item_gift_jianjie.setText(gift.getSynopsis());
		} else {
			item_gift_dalin.setVisibility(View.GONE);
		}
	}

	@Override
	public void onInitializeView() {
		super.onInitializeView();
		item_gift_image = (ImageView) findViewById(R.id.item_gift_image);
		item_game_gift_addlin = (LinearLayout) findViewById(R.id.item_game_gift_addlin);
		item_gift_name = (TextView) findViewById(R.id.item_gift_name);
		item_gift_shenyu = (TextView) findViewById(R.id.item_gift_shenyu);
		item_gift_jianjie = (TextView) findViewById(R.id.item_gift_jianjie);
		item_gift_dalin = (LinearLayout) findViewById(R.id.item_gift_dalin);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemViewClick(Gift_record object) {
		super.onItemViewClick(object);
		// Concatenation turns the uuid into text, and the image extra is the same absolute address
		// used for the row thumbnail.
		Intent intent = new Intent(mContent, GameDetailsActivity.class);
		intent.putExtra("uuid", object.getUuid() + "");
		intent.putExtra("gameImage", "http://games.example:80" + object.getGameimg());
		// From Lollipop on, the row image is shared with the next screen under the transition name
		// item_game_image; older versions use a slide animation instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mContent.startActivity(intent, ActivityOptions
					.makeSceneTransitionAnimation(mContent, Pair.create(item_gift_image, "item_game_image")).toBundle());
		} else {
			mContent.startActivity(intent);
			mContent.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
}
