/*
 * Entity for one server-opening notice, mapped by afinal to the "Game_open" table. appid is the
 * @Id primary key, and id is a separate, non-key game id. Each accessor only reads or writes its
 * field, with no checks.
 */
package com.example.leyugm.model;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "Game_open")
public class Game_open {

	/**
	 * The key afinal uses for saves and lookups; id below is an ordinary column that can repeat
	 * across rows.
	 */
	@Id
	private int appid;	//游戏消息id，主键，数据表唯一id
	private int id; //游戏唯一id 非主键
	private int userid;//‘用户id’,
	private String uuid;//‘游戏唯一标识',
	/**
	 * Stored next to id and uuid as a third game reference; nothing in this class keeps the three
	 * consistent.
	 */
	private int gameid;
	private String gamename;//‘游戏名称’,
	private String gameheadimg;//'游戏logo',
	private  String gameurl;//'游戏下载地址',
	/**
	 * The type codes are kept as a String, so comparisons must use string values such as "1", not
	 * ints.
	 */
	private String gametype;//游戏类型：1为h5，2为苹果，3为安卓
	private String servicename;
	/**
	 * Platform codes here are ints and are numbered differently from gametype above, so the two
	 * fields are not interchangeable.
	 */
	private int platform;//游戏平台 0为android-apple 1为android 2为apple
	private int isrebate;//否支持模拟充值
	/**
	 * opentime and caretetime are mutable Dates passed through by reference in both directions.
	 */
	private Date opentime; //开服时间'
	private String size;//'游戏大小'
	private Date caretetime;
	private int state;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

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
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}
	public int getGameid() {
		return gameid;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
	public String getGamename() {
		return gamename;
	}
	
	public void setGameheadimg(String gameheadimg) {
		this.gameheadimg = gameheadimg;
	}
	public String getGameheadimg() {
		return gameheadimg;
	}
	
	public void setServicename(String servicename) {
		this.servicename = servicename;
	}
	public String getServicename() {
		return servicename;
	}
	public void setGameurl(String gameurl) {
		this.gameurl = gameurl;
	}
	public String getGameurl() {
		return gameurl;
	}
	public void setGametype(String gametype) {
		this.gametype = gametype;
	}
	public String getGametype() {
		return gametype;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public int getPlatform() {
		return platform;
	}

	public void setOpentime(Date opentime) {
		this.opentime = opentime;
	}
	public Date getOpentime() {
		return opentime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
	public void setCaretetime(Date caretetime) {
		this.caretetime = caretetime;
	}
	public Date getCaretetime() {
		return caretetime;
	}

	/**
	 * isrebate is an int flag; any value given to the setter is stored unchanged.
	 */
	public int getIsrebate() {
		return isrebate;
	}

	public void setIsrebate(int isrebate) {
		this.isrebate = isrebate;
	}
}
