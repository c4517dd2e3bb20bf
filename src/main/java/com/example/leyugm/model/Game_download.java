/*
 * Holds download details for one game: addresses for Android, the helper app, iOS and the browser,
 * plus QQ contact fields, a state and a creation time. Unlike Game and Game_open, it has no afinal
 * @Table or @Id annotation. Each accessor only reads or writes its field.
 */
package com.example.leyugm.model;

import java.util.Date;

public class Game_download {
	/**
	 * id, userid, uuid and state are ints and default to 0 when never set.
	 */
	private int id;
	private int userid;
	/**
	 * An int here, while Game and Game_open keep uuid as a String, so moving a value between them
	 * needs a conversion.
	 */
	private int uuid;
	private String androidurl;//'安卓下载路径',
	/**
	 * The QQ group link, group number and QQ contact are all Strings; the group number is stored
	 * as text, not as a number.
	 */
	private String gameqqqunurl;
	private String gameqqqunhao;
	private String gmhelperurl;//'游戏助手的下载地址',
	private String gameqq;
	private String iosurl;//'ios的下载地址',
	private String h5url;//'浏览器下载的',
	/**
	 * The field is spelled craetetime, and its accessors follow that spelling, so any mapping by
	 * name must use it as is.
	 */
	private Date craetetime;
	private int state;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public int getUuid() {
		return uuid;
	}

	public void setAndroidurl(String androidurl) {
		this.androidurl = androidurl;
	}



	public String getAndroidurl() {
		return androidurl;
	}
	public void setGameqqqunurl(String gameqqqunurl) {
		this.gameqqqunurl = gameqqqunurl;
	}
	public String getGameqqqunurl() {
		return gameqqqunurl;
	}
	public void setGameqqqunhao(String gameqqqunhao) {
		this.gameqqqunhao = gameqqqunhao;
	}
	public String getGameqqqunhao() {
		return gameqqqunhao;
	}
	public void setGmhelperurl(String gmhelperurl) {
		this.gmhelperurl = gmhelperurl;
	}
	public String getGmhelperurl() {
		return gmhelperurl;
	}
	public void setGameqq(String gameqq) {
		this.gameqq = gameqq;
	}
	public String getGameqq() {
		return gameqq;
	}
	
	public void setIosurl(String iosurl) {
		this.iosurl = iosurl;
	}
	public String getIosurl() {
		return iosurl;
	}
	public void setH5url(String h5url) {
		this.h5url = h5url;
	}
	public String getH5url() {
		return h5url;
	}
	
	public void setCraetetime(Date craetetime) {
		this.craetetime = craetetime;
	}
	public Date getCraetetime() {
		return craetetime;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}

	
	
}
