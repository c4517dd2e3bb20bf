/*
 * Fetches the site configuration from the server into the local Web_config table and reads it
 * back, keeping a single row.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.Web_config;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

public class WebConfigUtil {
	
	
	/**
	 * 读取网站的配置 
	 */
	public static void getWebConFig(final Context context,MyApp myApp){
		AjaxParams ajaxParams = new AjaxParams();
		myApp.getFianlHttp().post("http://appserver.example:80/app/user/config.html",ajaxParams,new HttpAjaxCallBack(context, new Handler()){

						@Override
						public void onSuccess(Object t) {
							JSONObject jsonObject = JSON.parseObject(t.toString());
							if(jsonObject.getBoolean("success")){
								String data = jsonObject.getString("data");
								Web_config web_config=JSON.parseObject(data, Web_config.class);
								FinalDb finalDb = FinalDb.create(context);
								// The table is cleared before saving, so it holds only the latest
								// configuration.
								finalDb.deleteAll(Web_config.class);
								finalDb.save(web_config);
							}else{
								ToastUtil.show(context, jsonObject.getString("msg"));
							}
						}

		});
	}
	
	/**
	 * 从本地Sqllit中拿到网站配置
	 */
	public static Web_config getSqlLitWebConFig(Context context){
		FinalDb finalDb = FinalDb.create(context);
		List<Web_config> list_WebConFig = finalDb.findAll(Web_config.class);
		// An empty table yields a new Web_config with default fields instead of null.
		return list_WebConFig.isEmpty()?new Web_config():list_WebConFig.get(0);
	}
	
	

}
