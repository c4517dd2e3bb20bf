/*
 * Fetches gift-pack data from the app server, mirrors it into the local FinalDb tables for Gift
 * and Gift_record, and handles claiming a gift from a list row. Each method posts asynchronously
 * and does its database and UI work in the HttpAjaxCallBack onSuccess, so nothing is stored yet
 * when the method returns. getGiftByUuid and getGiftAll share the Gift table. The first replaces
 * one game's rows; the second, given a non-empty reply, clears every row, including those saved
 * per game. A claim adds a Gift_record row, and getGiftByUser later replaces all of those rows
 * with the server's list.
 */
package com.example.leyugm.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.Gift;
import com.example.leyugm.model.Gift_record;
import com.example.leyugm.model.Web_users;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

public class GiftUtil {
	
	/**
	 * 获取游戏详情页有关的礼包
	 */
	public static void getGiftByUuid(final Context context,MyApp myApp,String uuid){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("uuid", uuid);
		myApp.getFianlHttp().post("http://appserver.example:80/app/gift/gameGift.html",ajaxParams,new HttpAjaxCallBack(context, new Handler()){

						@Override
						public void onSuccess(Object t) {
							JSONObject jsonObject = JSON.parseObject(t.toString());
							FinalDb finalDb = FinalDb.create(context);
							// A reply without success true shows the server's msg as a toast and
							// leaves the table untouched.
							if(jsonObject.getBoolean("success")){
								String data = jsonObject.getString("data");
								List<Gift> list=JSON.parseArray(data, Gift.class);
								// An empty list keeps the cached gifts. Otherwise the rows are
								// deleted for the uuid of the first returned gift, not the uuid
								// argument, and then every returned gift is saved. All returned
								// gifts are therefore treated as one game's gifts.
								if(!list.isEmpty()&&list.size()!=0){
									// 转义单引号，避免拼接的条件语句被破坏
									finalDb.deleteByWhere(Gift.class, "uuid='"+String.valueOf(list.get(0).getUuid()).replace("'", "''")+"'");
									for (Gift gift : list) {
										finalDb.save(gift);
									}
								}
								
							}else{
								ToastUtil.show(context, jsonObject.getString("msg"));
							}
						}

		});
	}
	
	/**
	 * 获取当前用户领取过的礼包
	 */
	public static void getGiftByUser(final Context context,MyApp myApp){
		final FinalDb finalDb = FinalDb.create(context);
		Web_users users = WebUserUtil.getWebUserLogin(finalDb);
		// Nothing is requested when no account is marked active (appstate 1, see
		// WebUserUtil.getWebUserLogin).
		if(users!=null){
			AjaxParams ajaxParams = new AjaxParams();
			// Each of e, a, b and c joins a fresh random UUID string (36 characters) with a user
			// value before or after it, as written; d alone carries the plain user id.
			ajaxParams.put("e", UUID.randomUUID().toString()+users.getAppid());
			ajaxParams.put("a", users.getCreatetime()+java.util.UUID.randomUUID().toString());
			ajaxParams.put("b", java.util.UUID.randomUUID().toString());
			ajaxParams.put("c", users.getPassword()+java.util.UUID.randomUUID().toString());
			ajaxParams.put("d", String.valueOf(users.getId()));
			myApp.getFianlHttp().post("http://appserver.example:80/app/gift/myGift.html",ajaxParams,new HttpAjaxCallBack(context, new Handler()){

							@Override
							public void onSuccess(Object t) {
								JSONObject jsonObject = JSON.parseObject(t.toString());
								// Failures here are silent: no toast is shown and the stored
								// records stay.
								if(jsonObject.getBoolean("success")){
									String data = jsonObject.getString("data");
									List<Gift_record> list=JSON.parseArray(data, Gift_record.class);
									// The whole Gift_record table is replaced, so rows stored for
									// any other account go too; an empty list keeps the old rows.
									if(!list.isEmpty()&&list.size()!=0){
										finalDb.deleteAll(Gift_record.class);
										for (Gift_record gift : list) {
											finalDb.save(gift);
										}
									}
									
								}
							}

			});
		}
	}
	
	/**
	 * 获取当日有关的礼包列表
	 */
	public static void getGiftAll(final Context context,MyApp myApp){
		final FinalDb finalDb = FinalDb.create(context);
		// load stays true unless the first stored gift's apptime, formatted by
		// SystemHelper.getTimetoString, equals today's formatted date. An empty table therefore
		// always fetches, and a cache stamped with today's date string skips the request.
		boolean load=true;
		List<Gift> gifts=finalDb.findAll(Gift.class);
		if(gifts!=null&&!gifts.isEmpty()){
			String massageDate= SystemHelper.getTimetoString(gifts.get(0).getApptime());
			final String nowDate = SystemHelper.getTimetoString(new Date());
			if(massageDate.equals(nowDate)){
				load=false;
			}
		}
		
		if(load){
			AjaxParams ajaxParams = new AjaxParams();
			myApp.getFianlHttp().post("http://appserver.example:80/app/gift/getGiftAll.html",ajaxParams,new HttpAjaxCallBack(context, new Handler()){

								@Override
								public void onSuccess(Object t) {
									JSONObject jsonObject = JSON.parseObject(t.toString());
									if(jsonObject.getBoolean("success")){
										String data = jsonObject.getString("data");
										List<Gift> list=JSON.parseArray(data, Gift.class);
										// Unlike getGiftByUuid, this clears every Gift row,
										// per-game rows included, before saving the new list.
										if(!list.isEmpty()){
											finalDb.deleteAll(Gift.class);
											for (Gift gift : list) {
												finalDb.save(gift);
											}
										}
										
									}else{
										ToastUtil.show(context, jsonObject.getString("msg"));
									}
								}
	
			});
		}
		
	}
	
	/**
	 * 用户领取礼包
	 */
	public static void getGiftForUser(final Context context,MyApp myApp,String userId,String giftId,final TextView item_gift_lingqu,final TextView item_gift_jianjie){
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("webUserId", userId);
			ajaxParams.put("giftId", giftId);
			myApp.getFianlHttp().post("http://appserver.example:80/app/gift/getGift.html",ajaxParams,new HttpAjaxCallBack(context, new Handler()){

								@Override
								public void onSuccess(Object t) {
									JSONObject jsonObject = JSON.parseObject(t.toString());
									// On success, data is read as a map holding giftRecord,
									// giftCdk and alertmsg; a missing alertmsg becomes an empty
									// usage text.
									if(jsonObject.getBoolean("success")){
										FinalDb finalDb = FinalDb.create(context);
										String data = jsonObject.getString("data");
									        Map<String, Object> maps = (Map)JSON.parse(data); 
									        
									        // giftRecord is written back to JSON and parsed again,
									        // turning the generic map value into a Gift_record.
									        final Gift_record record = JSON.parseObject(JSON.toJSONString(maps.get("giftRecord")),Gift_record.class);
									       
									        String code=maps.get("giftCdk").toString();
									        String userid=maps.get("userid").toString();
									        String tips=maps.get("alertmsg")==null?"":maps.get("alertmsg").toString();
									        
									        // The claimed record is saved locally before any UI
									        // change.
									        finalDb.save(record);
										
									        DialogInterface.OnClickListener qx = new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}

											};
											// The code is copied at once. The button then becomes
											// a copy button, and its click copies record.getCdk()
											// from the parsed record rather than the giftCdk
											// string.
											ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
											cm.setText(code);// 将礼包码复制到剪切板 
											item_gift_lingqu.setText("复制");
											item_gift_lingqu.setBackgroundColor(context.getResources().getColor(R.color.zhutise_two));
											item_gift_lingqu.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
													cm.setText(record.getCdk());
													ToastUtil.show(context, "礼包码已复制！");
												}
											});
											// qx goes in as the positive listener and null as the
											// negative, so the dialog shows only the confirm
											// button, which dismisses it.
											ToastUtil.showAlert("礼包码已复制", "使用方式："+tips, context, null, qx);
									        
									        // The row's tag must hold the claim count as integer
									        // text; the label shows that count plus one. For
									        // example, tag "41" gives "已有42个玩家领取". The tag itself
									        // is not changed.
									        if(item_gift_jianjie!=null){
									        	int number=Integer.parseInt(item_gift_jianjie.getTag().toString())+1;
									        	item_gift_jianjie.setText("已有"+number+"个玩家领取");
									        }
										
									}else{
										ToastUtil.show(context, jsonObject.getString("msg"));
									}
								}
	
			});
		
	}
	

}
