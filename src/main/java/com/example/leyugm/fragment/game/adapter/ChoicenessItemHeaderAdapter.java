/*
 * Feeds a list view whose row 0 is a header (an auto-rotating banner plus category shortcuts) and
 * whose later rows each draw one element of list. Each element is converted through fastjson to a
 * GameItem. Elements with an empty image or name are drawn as a downloadable game card; the rest
 * are drawn as a section heading with a picture. Game cards share downloadProgressButtonList with
 * one BroadcastReceiver: getView tags each download button with the game's uuid and registers the
 * receiver once per uuid, and the receiver then updates the button whose tag matches an incoming
 * download update. getDownLoadUrlAndGame prepares each button from the local database, or else
 * from a server request.
 */
package com.example.leyugm.fragment.game.adapter;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.GameDetailsActivity;
import com.example.leyugm.main.gametype.GameTypeActivity;
import com.example.leyugm.model.AppIndexImgRotate;
import com.example.leyugm.model.DownLoad;
import com.example.leyugm.model.Game;
import com.example.leyugm.model.GameItem;
import com.example.leyugm.model.Game_type;
import com.example.leyugm.model.Gift;
import com.example.leyugm.util.DownLoadUtil;
import com.example.leyugm.util.GameTypeUtil;
import com.example.leyugm.util.GameUtil;
import com.example.leyugm.util.HttpAjaxCallBack;
import com.example.leyugm.util.NotifyDownLoadUtil;
import com.example.leyugm.util.SystemHelper;
import com.example.leyugm.util.ToastUtil;
import com.example.leyugm.util.UrlUtil;
import com.example.leyugm.view.DownloadProgressButton;
import com.example.leyugm.view.GlideImageLoader;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * Also serves as the click listener for the header's four category shortcuts, which onClick tells
 * apart by view id.
 */
public class ChoicenessItemHeaderAdapter extends BaseAdapter implements View.OnClickListener {
	
	private BaseActivity context;
	/**
	 * 视图容器
	 */
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Row data after the header. Elements can be of any shape fastjson can serialize, because
	 * getView reads each one back through a JSON round trip.
	 */
	private List<Object> list;
	/**
	 * Categories for the header shortcuts. Only the first three entries are bound; the fourth
	 * shortcut does something else in onClick.
	 */
	private List<Game_type> typeList;
	private List<AppIndexImgRotate> list_Index_img_rotate;
	/**
	 * Holds only the most recently prepared DownLoadUtil. Each call to getDownLoadUrlAndGame
	 * replaces it, and the receiver's open action uses whichever one is current when tapped.
	 */
	private DownLoadUtil downLoadUtil;
	/**
	 * Buttons currently bound to game rows, kept to one per uuid by the loop in getView. The
	 * receiver scans this list to find the target of each update.
	 */
	private List<DownloadProgressButton> downloadProgressButtonList;
	
	public ChoicenessItemHeaderAdapter(BaseActivity context, List<Object> list, List<AppIndexImgRotate> list_Index_img_rotate, List<Game_type> typeList) {
		super();
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.list = list;
		this.list_Index_img_rotate = list_Index_img_rotate;
		this.typeList = typeList;
		downloadProgressButtonList = new ArrayList<DownloadProgressButton>();
	}

	public int getCount() {
		// One extra row is added for the header, so 5 items give a count of 6. A null or empty
		// list gives 0, and then even the header is not shown.
		return (list != null && !list.isEmpty()) ? list.size()+1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each row is rebuilt
		// and rebound from scratch.
		final Holder holder;
		final Heard heard;
		// Position 0 is always the header; any other position maps to list index position-1.
		if(position==0){
			heard = new Heard();
			convertView = listContainer.inflate(R.layout.item_game_header, null);
			heard.banner = (Banner) convertView.findViewById(R.id.choiceness_banner);
			heard.item_game_header_typelin1 = (LinearLayout) convertView.findViewById(R.id.item_game_header_typelin1);
			heard.item_game_header_typelin2 = (LinearLayout) convertView.findViewById(R.id.item_game_header_typelin2);
			heard.item_game_header_typelin3 = (LinearLayout) convertView.findViewById(R.id.item_game_header_typelin3);
			heard.item_game_header_typelin4 = (LinearLayout) convertView.findViewById(R.id.item_game_header_typelin4);
			
			heard.item_game_header_typelin1text = (TextView) convertView.findViewById(R.id.item_game_header_typelin1text);
			heard.item_game_header_typelin2text = (TextView) convertView.findViewById(R.id.item_game_header_typelin2text);
			heard.item_game_header_typelin3text = (TextView) convertView.findViewById(R.id.item_game_header_typelin3text);
			heard.item_game_header_typelin4text = (TextView) convertView.findViewById(R.id.item_game_header_typelin4text);
			
			heard.item_game_header_typelin1.setOnClickListener(this);
			heard.item_game_header_typelin2.setOnClickListener(this);
			heard.item_game_header_typelin3.setOnClickListener(this);
			heard.item_game_header_typelin4.setOnClickListener(this);
			 
			// The banner cycles through the rotate list, switching image every 3000 ms.
			heard.banner.setImages(list_Index_img_rotate)  
			 	  .setImageLoader(new GlideImageLoader())
			      .setDelayTime(3000)     
			      .start(); 
			
			// Only indices 0 to 2 are bound and extra types are ignored. With fewer than three
			// types, the unbound shortcuts keep their layout text and carry no tags, so tapping
			// one passes the string null as both id and title.
			for (int i = 0; i < typeList.size(); i++) {
				if(i==0){
					// tag_0 holds the type id and tag_1 holds its name; onClick reads both back.
					heard.item_game_header_typelin1.setTag(R.id.tag_0, typeList.get(i).getId());
					heard.item_game_header_typelin1.setTag(R.id.tag_1, typeList.get(i).getName());
					heard.item_game_header_typelin1text.setText(typeList.get(i).getName());
				}else if(i==1){
					heard.item_game_header_typelin2.setTag(R.id.tag_0, typeList.get(i).getId());
					heard.item_game_header_typelin2.setTag(R.id.tag_1, typeList.get(i).getName());
					heard.item_game_header_typelin2text.setText(typeList.get(i).getName());
				}else if(i==2){
					heard.item_game_header_typelin3.setTag(R.id.tag_0, typeList.get(i).getId());
					heard.item_game_header_typelin3.setTag(R.id.tag_1, typeList.get(i).getName());
					heard.item_game_header_typelin3text.setText(typeList.get(i).getName());
				}
			}
		}else{
			holder = new Holder();
			convertView = listContainer.inflate(R.layout.item_game_item_header, null);
			holder.item_game_item_header_image = (ImageView) convertView
					.findViewById(R.id.item_game_item_header_image);
			holder.item_game_item_header_text = (TextView) convertView
					.findViewById(R.id.item_game_item_header_text);
			holder.item_game_item_header_title = (TextView) convertView
					.findViewById(R.id.item_game_item_header_title);
			holder.item_game_item_header_listview = (RecyclerView) convertView
					.findViewById(R.id.item_game_item_header_listview);
			holder.item_game_lin = (LinearLayout) convertView.findViewById(R.id.item_game_lin);
			holder.item_game_image = (ImageView) convertView.findViewById(R.id.item_game_image);
			holder.item_game_gamename = (TextView) convertView.findViewById(R.id.item_game_gamename);
			holder.text5dp = (TextView) convertView.findViewById(R.id.text5dp);
			holder.item_game_libao = (TextView) convertView.findViewById(R.id.item_game_libao);
			holder.item_game_leixin = (TextView) convertView.findViewById(R.id.item_game_leixin);
			holder.item_game_fanli = (TextView) convertView.findViewById(R.id.item_game_fanli);
			holder.item_game_size = (TextView) convertView.findViewById(R.id.item_game_size);
			holder.item_game_jianjie = (TextView) convertView.findViewById(R.id.item_game_jianjie);
			holder.item_game_download = (DownloadProgressButton) convertView
					.findViewById(R.id.item_game_download);
			
			Object object = list.get(position-1);
			// Serializing and reparsing lets any element shape, such as a map from a parsed
			// response, be read as a GameItem.
			final GameItem gameItem = JSON.parseObject(JSON.toJSONString(object), GameItem.class);
			// A missing picture or name marks the element as a plain game rather than a section
			// heading. The same object is then parsed again as a Game.
			if (TextUtils.isEmpty(gameItem.getG_image()) || TextUtils.isEmpty(gameItem.getI_name())) {
				holder.item_game_item_header_text.setVisibility(View.GONE);
				holder.item_game_item_header_title.setVisibility(View.GONE);
				holder.item_game_item_header_image.setVisibility(View.GONE);
				holder.text5dp.setVisibility(View.GONE);
				holder.item_game_lin.setVisibility(View.VISIBLE);
				final Game game = JSON.parseObject(JSON.toJSONString(object), Game.class);
				// The image URL is a fixed host prefix plus the game's relative path, encoded
				// before loading.
				context.finalBitmap.display(holder.item_game_image, UrlUtil.encodeUrl("http://games.example:80" + game.getImg()));
				holder.item_game_gamename.setText(game.getName());
				holder.item_game_leixin.setText(GameTypeUtil.getGameTypeNameOne(context, game.getTypeid2()));
				holder.item_game_size.setText(game.getSize());
				holder.item_game_jianjie.setText(game.getRemarks());
				// This uuid tag is the key that both the loop below and the broadcast receiver
				// match on.
				holder.item_game_download.setTag(String.valueOf(game.getUuid()));
				getDownLoadUrlAndGame(game.getUuid(), holder.item_game_download);
				// this game's button from an earlier drawing of its row gives way to the new one; the
				// receiver already listens for the game then
				boolean listening = false;
				for (Iterator<DownloadProgressButton> it = downloadProgressButtonList.iterator(); it.hasNext(); ) {
					if (TextUtils.equals(it.next().getTag().toString(), String.valueOf(game.getUuid()))) {
						it.remove();
						listening = true;
					}
				}
				downloadProgressButtonList.add(holder.item_game_download);
				// Each game registers the shared receiver for an action ending in its own uuid.
				if (!listening) registerReceiver(game.getUuid());
				// quotes are doubled so the uuid cannot break out of the SQL literal
				List<Gift> giftList = context.finalDb.findAllByWhere(Gift.class, "uuid='"+String.valueOf(game.getUuid()).replace("'", "''")+"'");
				// The gift label is hidden when the local Gift table has no row for this uuid. It
				// is never made visible again here, which is fine because each row is freshly
				// inflated.
				if(giftList.isEmpty()){
					holder.item_game_libao.setVisibility(View.GONE);
				}
				// An isrebate of 1 hides the rebate label; any other value leaves the label as
				// inflated.
				if(game.getIsrebate()==1){
					holder.item_game_fanli.setVisibility(View.GONE);
				}
				// Packs the game's fields into an AppIndexImgRotate, the same type the banner
				// uses. It is sent as JSON under the game extra, with the raw image path under
				// gameImage.
				holder.item_game_lin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, GameDetailsActivity.class);
						AppIndexImgRotate appIndexImgRotate = new AppIndexImgRotate();
						appIndexImgRotate.setG_image(game.getImg());
						appIndexImgRotate.setG_num(game.getDowlonnum());
						appIndexImgRotate.setG_type(game.getTypeid2());
						appIndexImgRotate.setG_uuid(game.getUuid()+"");
						appIndexImgRotate.setGameName(game.getName());
						appIndexImgRotate.setI_name(game.getListdescription());
						appIndexImgRotate.setG_size(game.getSize());
						intent.putExtra("gameImage", game.getImg());
						intent.putExtra("game", JSON.toJSONString(appIndexImgRotate));
						// On API 21 and later, the card image is shared with the details screen
						// under the name item_game_image. Older versions fall back to a slide
						// animation.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context, Pair.create((View)holder.item_game_image, "item_game_image")).toBundle());
						}else{
							context.startActivity(intent);
							context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						}

					}
				});
			}else {
				holder.item_game_item_header_text.setVisibility(View.VISIBLE);
				holder.item_game_item_header_title.setVisibility(View.VISIBLE);
				// The type label chooses the styling. 今日 hides the heading image; the other three
				// known labels only recolor the label background; any other label keeps the layout
				// defaults.
				if (TextUtils.equals(gameItem.getI_type(), "今日")) {
					holder.item_game_item_header_image.setVisibility(View.GONE);
				} else if (TextUtils.equals(gameItem.getI_type(), "热门")) {
					holder.item_game_item_header_text.setBackgroundColor(SystemHelper.getColor(context, R.color.jiaqun));
				} else if (TextUtils.equals(gameItem.getI_type(), "新游")) {
					holder.item_game_item_header_text.setBackgroundColor(SystemHelper.getColor(context, R.color.zhutise_one));
				} else if (TextUtils.equals(gameItem.getI_type(), "精彩")) {
					holder.item_game_item_header_text.setBackgroundColor(SystemHelper.getColor(context, R.color.style_red));
				}
				holder.text5dp.setVisibility(View.VISIBLE);
				holder.item_game_lin.setVisibility(View.GONE);
				context.finalBitmap.display(holder.item_game_item_header_image, UrlUtil.encodeUrl("http://games.example:80" + gameItem.getI_image()));
				holder.item_game_item_header_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, GameDetailsActivity.class);
						// Unlike the game card, this sends the whole GameItem as JSON, plus the
						// full image URL under src.
						intent.putExtra("game", JSON.toJSONString(gameItem));
						intent.putExtra("src", "http://games.example:80" + gameItem.getI_image());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// The transition name is set on the tapped view at click time so it
							// matches the name passed to makeSceneTransitionAnimation.
							v.setTransitionName("item_rec_game_image");
							context.startActivity(intent,
									ActivityOptions.makeSceneTransitionAnimation(context, Pair.create(v, "item_rec_game_image")).toBundle());
						} else {
							context.startActivity(intent);
							context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				});

				holder.item_game_item_header_text.setText(gameItem.getI_type());
				holder.item_game_item_header_title.setText(gameItem.getI_name());
			}
		}
		
		return convertView;
	}

	/**
	 * Views of the header row. The fourth shortcut's text view is looked up but never filled in
	 * here.
	 */
	final class Heard{
		private Banner banner;
		private LinearLayout item_game_header_typelin1, item_game_header_typelin2, item_game_header_typelin3, item_game_header_typelin4;
		private TextView item_game_header_typelin1text, item_game_header_typelin2text, item_game_header_typelin3text, item_game_header_typelin4text;
	}
	
	/**
	 * Views of a content row. The game card (item_game_lin) and the heading parts live in one
	 * layout, and getView toggles their visibility.
	 */
	final class Holder{
		private ImageView item_game_item_header_image, item_game_image;
		private TextView item_game_item_header_text, item_game_item_header_title, item_game_leixin,
						 item_game_size, item_game_gamename, text5dp, item_game_libao,item_game_fanli, item_game_jianjie ;
		private LinearLayout item_game_lin;
		private RecyclerView item_game_item_header_listview;
		private DownloadProgressButton item_game_download;
	}

	/**
	 * One receiver is shared by every game row. It reads a DownLoad from the JSON under the
	 * download extra and applies it to each listed button whose tag equals the DownLoad's uuid.
	 */
	BroadcastReceiver broadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String str_download = intent.getStringExtra("download");
			final DownLoad downLoad = JSON.parseObject(str_download, DownLoad.class);
			// A missing or unparseable extra gives null, and the update is dropped.
			if (downLoad != null) {
				for (DownloadProgressButton downloadProgressButton : downloadProgressButtonList) {
					if (TextUtils.equals(downloadProgressButton.getTag()
							.toString(), downLoad.getUuid())) {
					
						// Progress is truncated to int before it is shown.
						downloadProgressButton.setProgress((int)downLoad.getProgress());
						// Any non-negative progress first sets the 准备中 text. States 1 to 4 below
						// then overwrite it; any other state keeps it.
						if(downLoad.getProgress()>=0){
							downloadProgressButton.setCurrentText("准备中");
						}
						
						downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.zhutise_two));
						// Above 50 the text turns white; at exactly 50 it keeps the theme color.
						if (downloadProgressButton.getProgress()>50) {
							downloadProgressButton.setTextColor(SystemHelper.getColor(context, R.color.white));
						}
						if (downLoad.getState()==3) {
					
							downloadProgressButton.setCurrentText("打  开");
							downloadProgressButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The tap does nothing if no DownLoadUtil has been
											// prepared yet.
											if (downLoadUtil != null) {
												downLoadUtil.startApp(downLoad.getPackName());
											}
										}
									});
							
						} else if (downLoad.getState() == 2) {
						
							downloadProgressButton.setCurrentText("安  装");
							downloadProgressButton.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Installs from the target path carried in this
											// update, captured when the listener was created.
											NotifyDownLoadUtil
													.installApk(
															new File(
																	downLoad.getTargetPath()),
															context);
										}
									});
							
						} else if (downLoad.getState() == 4) {
						
							// State 4 pauses the button, shows a red retry label and raises a
							// disk-error toast each time such an update arrives.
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
	 * Registers on a new background thread. The action is the fixed prefix followed directly by
	 * the uuid, so uuid 42 gives com.example.leyugm.update.ui42, and senders must build the action
	 * the same way.
	 */
	private void registerReceiver(final String uuid) {
		new Thread() {
			public void run() {
				IntentFilter intentFilter = new IntentFilter("com.example.leyugm.update.ui"
							+ uuid); // 创建IntentFilter对象
					context.registerReceiver(broadcast, intentFilter); // 注册Broadcast Receiver
			}
		}.start();
		
	}
	
	/**
	 * Checks the local database first, and on a hit builds the DownLoadUtil at once. Otherwise it
	 * posts the uuid to the server and builds it only after a successful reply. On that path the
	 * button stays as inflated until the response arrives.
	 */
	public void getDownLoadUrlAndGame(final String uuid, final DownloadProgressButton downloadProgressButton){
		Game game = GameUtil.findDownByUuid(context.finalDb, uuid);
		if (game==null) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("uuid", uuid);
			context.app.getFianlHttp().post("http://games.example:80/app/gamedown/dowlonGame.html",ajaxParams, new HttpAjaxCallBack(MyApp.getContext(), new Handler()){

				@Override
				public void onSuccess(Object o) {
					JSONObject object = JSON.parseObject(o.toString());
					// On success, data holds the game and a separate url. The url is stored as the
					// Android URL before the game is passed to savaOrUpdate.
					if (object.getBoolean("success")) {
						JSONObject jsonObject = JSON.parseObject(object.getString("data"));
						Game game = JSON.parseObject(jsonObject.getString("game"), Game.class);
						String url = jsonObject.getString("url");
						if (game != null) {
							game.setAndroidurl(url);	
							GameUtil.savaOrUpdate(context.finalDb, game);
							downLoadUtil = new DownLoadUtil(context, context.app, downloadProgressButton, game);
							downLoadUtil.initDownBut(1);
						}
						
					}else {
						// On failure, the server's msg text is shown as a toast, and the button is
						// left unprepared.
						ToastUtil.show(MyApp.getContext(), object.getString("msg"));
					}
				}
			
			});
		}else {
			downLoadUtil = new DownLoadUtil(context, context.app, downloadProgressButton, game);
			downLoadUtil.initDownBut(1);
		}
	}

	@Override
	public void onClick(View v) {
		// The first three shortcuts open a category listing using the id and name stored in their
		// tags. The fourth calls selectGift on the main activity instead.
		switch (v.getId()) {
		case R.id.item_game_header_typelin1:
			startGameType(String.valueOf(v.getTag(R.id.tag_0)), String.valueOf(v.getTag(R.id.tag_1)));;
			break;
		case R.id.item_game_header_typelin2:
			startGameType(String.valueOf(v.getTag(R.id.tag_0)), String.valueOf(v.getTag(R.id.tag_1)));;
			break;
		case R.id.item_game_header_typelin3:
			startGameType(String.valueOf(v.getTag(R.id.tag_0)), String.valueOf(v.getTag(R.id.tag_1)));;
			break;
		case R.id.item_game_header_typelin4:
			context.app.getMainActivity().selectGift();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Passes id and title as string extras. Both can be the text null when the shortcut had no
	 * category bound.
	 */
	private void startGameType(String id, String title) {
		Intent intent = new Intent(context, GameTypeActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	
}
