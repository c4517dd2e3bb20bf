/*
 * Keeps local Web_users rows in which appstate 1 marks the logged-in account; savaOrUpdate writes
 * an account and getWebUserLogin reads the active one, as GiftUtil.getGiftByUser does.
 */
package com.example.leyugm.util;

import com.example.leyugm.model.Web_users;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class WebUserUtil {
	
	/**
	 * 增加或者修改用户（只保留一个激活账号）
	 */
	public static void savaOrUpdate(FinalDb finalDb,Web_users webUsers){
		// Every active row is set to appstate 0 first, so the saved account ends up the only
		// active one if the caller set its appstate to 1.
		List<Web_users> t_list = finalDb.findAllByWhere(Web_users.class,"appstate='1'");
		if(!t_list.isEmpty() ){
			for (Web_users web_users : t_list) {
				web_users.setAppstate(0);
				finalDb.update(web_users,"appstate=1");	
			}
		}
		// A stored row with the same id is deleted and the object is saved fresh, so each id keeps
		// one row.
		List<Web_users> list = finalDb.findAllByWhere(Web_users.class,"id='"+webUsers.getId()+"'");
		if(!list.isEmpty()){
			finalDb.delete(list.get(0));
		}
		finalDb.save(webUsers);
	}
	
	
	/**
	 * 获取当前激活用户账号
	 */
	public static Web_users getWebUserLogin(FinalDb finalDb){
		List<Web_users> list = finalDb.findAllByWhere(Web_users.class,"appstate='1'");
		// Returns the first active account, or null when none is active.
		return list.isEmpty()?null:list.get(0);
	}
	
	

}
