/*
 * Each row of the Gift_record table is one claimed gift pack. It links a user id and a gift id to
 * the code that was received, and it also keeps the gift's name and summary and the game's uuid
 * and logo, so the record can be listed without other tables.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 用户领取礼包的记录
 */
@Table(name = "Gift_record")
public class Gift_record {

	@Id
	private int appid;	//手机存储ID
	private int id;	//记录ID
	private int webuserid;	//领取用户ID
	private int giftid;	//礼包ID
	private String cdk;	//礼包码
	private String name;	//礼包名称
	private String synopsis;	//礼包简介
	/**
	 * Described as the same kind of game key as DownLoad.uuid, so a record can be matched to a
	 * download.
	 */
	private String uuid;	//游戏唯一标识
	private String gameimg;	//游戏logo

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

	public int getWebuserid() {
		return webuserid;
	}

	public void setWebuserid(int webuserid) {
		this.webuserid = webuserid;
	}

	public int getGiftid() {
		return giftid;
	}

	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}

	public String getCdk() {
		return cdk;
	}

	public void setCdk(String cdk) {
		this.cdk = cdk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getGameimg() {
		return gameimg;
	}

	public void setGameimg(String gameimg) {
		this.gameimg = gameimg;
	}
}
