/*
 * Shows one server-opening reminder row together with a download button for its game. setData
 * fills the text and status labels from an OpenRemind, wires the reminder toggle that saves or
 * deletes local OpenRemind records, inflates the download button and resolves its game through
 * getDownLoadUrlAndGame, from the local database first and over HTTP otherwise. A
 * BroadcastReceiver owned by the holder is re-registered on each bind for the bound game's uuid
 * and updates that button's progress, label and click action as download broadcasts arrive.
 * downLoadUtil is shared: the game lookup sets it and the receiver's open action reads it.
 */
package com.example.leyugm.main.my.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.my.activity.MyOpenActivity;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.FormatCurrentData;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.OpenRemindUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.DownloadProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MyOpenRecordHolder extends BaseViewHolder<OpenRemind> {

	private ImageView item_gameopen_nobtn_image;// 图片
	private TextView item_gameopen_nobtn_gamename;// 游戏名字

	private TextView item_gameopen_nobtn_soufa;// 首发
	private TextView item_gameopen_nobtn_libao;// 礼包
	private TextView item_gameopen_nobtn_leixin;// 类型
	private TextView item_gameopen_nobtn_fanli;// 返利
	private TextView item_gameopen_nobtn_size;// 大小
	private TextView item_gameopen_nobtn_opentime;// 开服时间
	private TextView item_gameopen_nobtn_julitime;// 距离时间
	private TextView item_gameopen_nobtn_tixing;// 提醒
	private LinearLayout item_gameopen_nobtn_addlin;
	/**
	 * Set only when the game lookup completes, which can be after a network reply, so the
	 * receiver's open action checks it for null before use.
	 */
	private DownLoadUtil downLoadUtil;
	private TextView item_gameopen_nobtn_openname;

	/**
	 * Reacts to broadcasts carrying a JSON DownLoad in the download extra and changes only the
	 * buttons whose tag equals that download's uuid.
	 */
	BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String str_download = intent.getStringExtra("download");
			final DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
			if (downLoad != null) {
				for (DownloadProgressButton downloadProgressButton : downloadProgressButtonList) {
					// Button tags hold the uuid as text, set in setData, so matching compares
					// strings.
					if (TextUtils.equals(downloadProgressButton.getTag().toString(), downLoad.getUuid())) {
						downloadProgressButton.setProgress((int) downLoad.getProgress());
						// Any progress of zero or more first sets the preparing label; the state
						// branches below then overwrite it for states 1 to 4.
						if (downLoad.getProgress() >= 0) {
							downloadProgressButton.setCurrentText("准备中");
						}
						downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.zhutise_two));
						// Past 50 the text colour switches to white, so progress 51 shows white
						// while 50 keeps the theme colour set just above.
						if (downloadProgressButton.getProgress() > 50) {
							downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.white));
						}
						// The state picks the label and click action: 3 launches the package
						// through downLoadUtil, 2 installs the APK at the target path, 4 pauses
						// with a red retry label and a disk error toast, and 1 pauses with a
						// continue label; any other state gets no state-specific change.
						if (downLoad.getState() == 3) {
							downloadProgressButton.setCurrentText("打  开");
							downloadProgressButton.setOnClickListener(v -> {
								if (downLoadUtil != null) {
									downLoadUtil.startApp(downLoad.getPackName());
								}
							});
						} else if (downLoad.getState() == 2) {
							downloadProgressButton.setCurrentText("安  装");
							downloadProgressButton.setOnClickListener(
									v -> NotifyDownLoadUtil.installApk(new File(downLoad.getTargetPath()), context));
						} else if (downLoad.getState() == 4) {
							downloadProgressButton.pause();
							downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.red));
							downloadProgressButton.setCurrentText("重  试");
							ToastUtil.show(context, context.getResources().getString(R.string.err_disk));
						} else if (downLoad.getState() == 1) {
							downloadProgressButton.pause();
							downloadProgressButton.setCurrentText("继续");
						}
					}
				}
			}
		}
	};
	/**
	 * Buttons the receiver walks through; each bind empties it and adds that bind's single button.
	 */
	private List<DownloadProgressButton> downloadProgressButtonList = new ArrayList<>();
	private MyOpenActivity context;

	public MyOpenRecordHolder(ViewGroup parent, MyOpenActivity _context) {
		// The base class is given the item_game_open_nobut layout; the view fields are only filled
		// in onInitializeView.
		super(parent, R.layout.item_game_open_nobut);
		context = _context;
	}

	@Override
	public void setData(final OpenRemind game_open) {
		super.setData(game_open);
		context.finalBitmap.display(item_gameopen_nobtn_image,
				UrlUtil.encodeUrl("http://games.example:80" + game_open.getGameImage()));
		// Game and server names must be non-null here, since they are trimmed without a check.
		item_gameopen_nobtn_gamename.setText(game_open.getGameName().trim());
		item_gameopen_nobtn_openname.setText(game_open.getServicename().trim());
		// The open time is formatted once with the default pattern for the distance and range
		// helpers, and separately as MM-dd HH:mm for display.
		String opentime = SystemHelper.dateToString(game_open.getOpentime());
		String type = GameTypeUtil.getGameTypeNameOne(context, game_open.getGameType());
		item_gameopen_nobtn_leixin.setText(type);
		item_gameopen_nobtn_size.setText(game_open.getSize());
		// The rebate label is hidden here when the type name equals the wfl string, but the
		// isrebate check at the end of setData sets its final visibility either way.
		if (TextUtils.equals(context.getString(R.string.wfl), type)) {
			item_gameopen_nobtn_fanli.setVisibility(View.GONE);
		}
		item_gameopen_nobtn_opentime.setText(SystemHelper.dateToString(game_open.getOpentime(), "MM-dd HH:mm"));
		// A negative distance is treated as already opened; zero or more means the opening is
		// still ahead.
		Long isOpen = SystemHelper.getDistanceDays(opentime);
		if (isOpen < 0) {// 已经开服
			item_gameopen_nobtn_julitime.setText(FormatCurrentData.getTimeRange(opentime));
			item_gameopen_nobtn_tixing.setText(context.getString(R.string.ykf));
			item_gameopen_nobtn_tixing.setTextColor(context.getResources().getColor(R.color.black));
			item_gameopen_nobtn_tixing.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		} else if (isOpen >= 0) {// 尚未开服
			item_gameopen_nobtn_julitime.setText(FormatCurrentData.getTimeRangeOut(opentime));
			item_gameopen_nobtn_tixing.setText(context.getString(R.string.qxtx));
			item_gameopen_nobtn_tixing.setBackgroundColor(context.getResources().getColor(R.color.jiaqun));
			item_gameopen_nobtn_tixing.setTag(game_open);
			item_gameopen_nobtn_tixing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					TextView tix = (TextView) paramView;
					String charstr = tix.getText().toString().trim();
					// Existing reminders are looked up by openid, so a repeated remind tap does
					// not store a second record for the same opening.
					List<OpenRemind> openReminds = context.finalDb.findAllByWhere(OpenRemind.class,
							"openid=" + game_open.getOpenid());
					if (TextUtils.equals(charstr, context.getString(R.string.txw))) {// 提醒
						if (openReminds.isEmpty()) {
							OpenRemind openRemind = new OpenRemind();
							openRemind.setOpenid(game_open.getOpenid());
							openRemind.setGameImage(game_open.getGameImage());
							openRemind.setServicename(game_open.getServicename());
							openRemind.setUuid(game_open.getUuid() + "");
							openRemind.setOpentime(game_open.getOpentime());
							openRemind.setGameName(game_open.getGameName());
							// If saving fails, the OpenRemind table is dropped, which discards
							// every stored reminder, and the save is tried once more; a second
							// failure is not caught here.
							try {
								context.finalDb.save(openRemind);
							} catch (Exception e) {
								context.finalDb.dropTable(OpenRemind.class);
								context.finalDb.save(openRemind);
							}
						}
						// The reminder service is started whether or not a matching record already
						// existed.
						OpenRemindUtil.startService(context);
						tix.setText(context.getString(R.string.qxtx));
						tix.setBackgroundColor(context.getResources().getColor(R.color.jiaqun));
						ToastUtil.show(context, context.getString(R.string.txcg));
					} else if (TextUtils.equals(charstr, context.getString(R.string.qxtx))) {// 取消
						// Cancelling deletes every record with this openid and afterwards calls
						// the activity's initDate.
						context.finalDb.deleteByWhere(OpenRemind.class, "openid=" + game_open.getOpenid());
						tix.setText(context.getString(R.string.txw));
						tix.setBackgroundColor(context.getResources().getColor(R.color.zhutise_two));
						ToastUtil.show(context, context.getString(R.string.qxcg));
						context.initDate();
					}
				}
			});
		}
		LayoutInflater mInflater = LayoutInflater.from(context);
		// A new button is inflated on every bind and tagged with the uuid as text, the key the
		// receiver matches on.
		View view = mInflater.inflate(R.layout.down_button, null, false);
		DownloadProgressButton downButton = (DownloadProgressButton) view.findViewById(R.id.down_btn);
		downButton.setTag(game_open.getUuid() + "");
		// The lookup may finish asynchronously, so the button can be placed in the row before its
		// DownLoadUtil exists.
		getDownLoadUrlAndGame(game_open.getUuid(), downButton);
		// the holder shows one row's button at a time
		downloadProgressButtonList.clear();
		downloadProgressButtonList.add(downButton);
		// The button is detached from its inflated parent first, because a view that still has a
		// parent cannot be added to another ViewGroup.
		ViewGroup parent = (ViewGroup) downButton.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		item_gameopen_nobtn_addlin.removeAllViews();
		item_gameopen_nobtn_addlin.addView(downButton);
		registerReceiver(game_open.getUuid());
		// The uuid is quoted with sqlEscapeString, so a uuid of 42 becomes the literal '42'; any
		// stored gift for that uuid makes the gift label visible.
		List<Gift> list = context.finalDb.findAllByWhere(Gift.class,
				"uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(game_open.getUuid())));
		if (list.isEmpty()) {
			item_gameopen_nobtn_libao.setVisibility(View.GONE);
		} else {
			item_gameopen_nobtn_libao.setVisibility(View.VISIBLE);
		}

		// An isrebate of 1 hides the rebate label and every other value shows it.
		if (game_open.getIsrebate() == 1) {
			item_gameopen_nobtn_fanli.setVisibility(View.GONE);
		} else {
			item_gameopen_nobtn_fanli.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onInitializeView() {
		super.onInitializeView();
		item_gameopen_nobtn_image = (ImageView) findViewById(R.id.item_gameopen_nobtn_image);
		item_gameopen_nobtn_gamename = (TextView) findViewById(R.id.item_gameopen_nobtn_gamename);
		item_gameopen_nobtn_soufa = (TextView) findViewById(R.id.item_gameopen_nobtn_soufa);
		item_gameopen_nobtn_libao = (TextView) findViewById(R.id.item_gameopen_nobtn_libao);
		item_gameopen_nobtn_leixin = (TextView) findViewById(R.id.item_gameopen_nobtn_leixin);
		item_gameopen_nobtn_fanli = (TextView) findViewById(R.id.item_gameopen_nobtn_fanli);
		item_gameopen_nobtn_size = (TextView) findViewById(R.id.item_gameopen_nobtn_size);
		item_gameopen_nobtn_opentime = (TextView) findViewById(R.id.item_gameopen_nobtn_opentime);
		item_gameopen_nobtn_julitime = (TextView) findViewById(R.id.item_gameopen_nobtn_julitime);
		item_gameopen_nobtn_tixing = (TextView) findViewById(R.id.item_gameopen_nobtn_tixing);
		item_gameopen_nobtn_addlin = (LinearLayout) findViewById(R.id.item_gameopen_nobtn_addlin);
		item_gameopen_nobtn_openname = (TextView) findViewById(R.id.item_gameopen_nobtn_openname);
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemViewClick(OpenRemind game) {
		super.onItemViewClick(game);
		Intent intent = new Intent(context, GameDetailsActivity.class);
		intent.putExtra("uuid", game.getUuid() + "");
		intent.putExtra("gameImage", "http://games.example:80" + game.getGameImage());
		// On Lollipop and later the row image is shared with the details screen as
		// item_game_image; older versions fall back to a slide animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context,
					Pair.create(item_gameopen_nobtn_image, "item_game_image")).toBundle());
		} else {
			context.startActivity(intent);
			context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, as
	 * on the holder's first bind, so that case is ignored and registration still goes ahead.
	 */
	private void registerReceiver(String uuid) {
		// the holder's receiver listens for the game of the row bound last only
		try {
			context.unregisterReceiver(broadcast);
		} catch (IllegalArgumentException e) {
		}
		try {
			// The action is the update.ui prefix with the uuid appended, so uuid 42 listens on
			// com.example.leyugm.update.ui42 and nothing else.
			IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui" + uuid);
			context.registerReceiver(broadcast, intentFilter);
		} catch (Exception e) {
		}
	}

	/**
	 * 先查本地的游戏记录，没有时再从服务器获取游戏和下载地址，然后初始化下载按钮
	 *
	 * @param uuid
	 * @param downButton
	 */
	@SuppressWarnings("deprecation")
	public void getDownLoadUrlAndGame(String uuid, final DownloadProgressButton downButton) {

		Game game = GameUtil.findDownByUuid(context.finalDb, uuid);
		if (game == null) {
			// 网络加载
			AjaxParams params = new AjaxParams();
			params.put("uuid", uuid);
			// The reply is read as JSON with a success flag and, on success, a data object whose
			// game and url fields supply the game and its download address.
			context.app.getFianlHttp().post("http://games.example:80/app/gamedown/dowlonGame.html", params,
					new HttpAjaxCallBack(MyApp.getContext(), new Handler()) {

						@Override
						public void onSuccess(Object t) {
							JSONObject obj = JSON.parseObject(t.toString());
							boolean success = obj.getBoolean("success");
							if (success) {
								JSONObject data = JSON.parseObject(obj.getString("data"));
								Game game = JSON.parseObject(data.getString("game"), Game.class);
								String url = data.getString("url");
								// The fetched game is saved locally, so the next bind for this
								// uuid takes the local branch without a request.
								if (game != null) {
									game.setAndroidurl(url);
									GameUtil.savaOrUpdate(context.finalDb, game);
									// downLoadUtil is replaced on each completed lookup, so the
									// receiver's open action uses the game from the latest one.
									downLoadUtil = new DownLoadUtil(context, context.app, downButton, game);
									downLoadUtil.initDownBut(1);
								}
							} else {
								// On failure the server's msg is shown and no DownLoadUtil is set
								// up for this button.
								ToastUtil.show(MyApp.getContext(), obj.getString("msg"));
							}
						}
					});
		} else {
			// 本地加载
			downLoadUtil = new DownLoadUtil(context, context.app, downButton, game);
			downLoadUtil.initDownBut(1);
		}

	}

}
