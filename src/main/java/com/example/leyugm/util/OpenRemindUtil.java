/*
 * Starts RemindService with all stored OpenRemind rows, serialized as a JSON array in the extra
 * wkf.
 */
package com.example.leyugm.util;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.example.leyugm.model.OpenRemind;
import com.example.leyugm.service.RemindService;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class OpenRemindUtil {
	
	/**
	 * 开启服务
	 */
	public static void startService(Activity activity){
		FinalDb finalDb = FinalDb.create(activity);
		List<OpenRemind> lists=finalDb.findAll(OpenRemind.class);
		// With no rows, nothing is stopped or started. Otherwise any running instance is stopped
		// first, so the service is created again and gets the current list.
		if (!lists.isEmpty()) {
			Intent service = new Intent(activity, RemindService.class);
			service.putExtra("wkf", JSON.toJSONString(lists));
			activity.stopService(service);
			activity.startService(service);
		}
	}
	
	

}
