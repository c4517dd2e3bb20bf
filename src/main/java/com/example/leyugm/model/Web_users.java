/*
 * Maps the Web_users table of accounts used on this device: appid is the local row key, id is the
 * user's own id, and appstate marks which row is the current login.
 */
package com.example.leyugm.model;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 网站用户（本机只保留一个激活账号）
 */
@Table(name = "Web_users")
public class Web_users {

	@Id
	private int appid;	//手机存储ID
	private int id;	//用户ID
	private String name;	//昵称
	private String password;	//密码
	private String userimg;	//头像
	private Date createtime;	//注册时间
	/**
	 * Rows with 0 stay stored; the current account is found by appstate 1, not by appid.
	 */
	private int appstate;	//激活状态：1当前登录账号，0已退出

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public int getAppstate() {
		return appstate;
	}

	public void setAppstate(int appstate) {
		this.appstate = appstate;
	}
}
