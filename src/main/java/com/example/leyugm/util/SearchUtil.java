/*
 * Caches the suggestion list shown under the search box in the Search table and reads it back.
 * getHotSrarch fills the table asynchronously, and getSqllitSearch returns whatever is stored when
 * it is called.
 */
package com.example.leyugm.util;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.main.StartActivity;
import com.example.leyugm.model.Search;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SearchUtil {
	
	/**
	 * 获取搜索框下方列表
	 */
	public static void getHotSrarch(final StartActivity baseActivity){
		AjaxParams ajaxParams = new AjaxParams();
		baseActivity.app.getFianlHttp().post("http://appserver.example:80/app/game/seachIndex.html",ajaxParams,new HttpAjaxCallBack(baseActivity, new Handler()){

						@Override
						public void onSuccess(Object t) {
							JSONObject jsonObject = JSON.parseObject(t.toString());
							if(jsonObject.getBoolean("success")){
								String data = jsonObject.getString("data");
								List<Search> list=JSON.parseArray(data, Search.class);
								// A non-empty reply replaces all cached rows; an empty one keeps
								// the previous list.
								if(!list.isEmpty()&&list.size()!=0){
									baseActivity.finalDb.deleteAll(Search.class);
									for (Search search : list) {
										baseActivity.finalDb.save(search);
									}
								}
							}else{
								ToastUtil.show(baseActivity, jsonObject.getString("msg"));
							}
						}

		});
	}
	
	/**
	 * 获取标签下的搜索框列表
	 */
	public static List<Search> getSqllitSearch(BaseActivity activity){
		// Returns null rather than an empty list when nothing is cached, so callers must check for
		// null.
		List<Search> result=activity.finalDb.findAll(Search.class);
		return result.isEmpty()?null:result;
	}
	

}
