/*
 * Entity for one gift package, mapped by afinal to the "Gift" table with appid as the @Id primary
 * key. It carries game details, gift text and counts, platform and two Dates. Most accessors only
 * read or write their field.
 */
package com.example.leyugm.model;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "Gift")
public class Gift {

	/**
	 * Primary key for afinal. id and giftid are separate columns that identify the gift in other
	 * ways.
	 */
	@Id
	private int appid;//礼包消息id，可跳转
	private int id; //礼包唯一id
	private int state; //当前状态

	/**
	 * The comment calls this a game id, but it is a String uuid rather than an int.
	 */
	private String uuid;//	游戏id
	/**
	 * The field is spelled gamaimg, and its accessors getGamaimg and setGamaimg keep that
	 * spelling.
	 */
	private String gamaimg;//	游戏logo
	private String gamename;//游戏名称
	private int giftid;	//'礼包id'
	private String name;	//'充值礼包的名称,也叫做礼包标题'
	private String details;		//'礼包的内容',
	private String keywords;
	private String description;
	private String title;//礼包title
	private String synopsis;//礼包简介
	/**
	 * number and clicknumber are ints, while perNum and getNum further down hold similar count
	 * text as Strings, so the two groups cannot be compared without parsing.
	 */
	private int number;//初始化数量'
	private int clicknumber;//	'每个用户领取的数量',
	/**
	 * These platform codes differ from Game's (0 both, 1 Android, 2 Apple), so a value cannot be
	 * copied between the two classes without mapping.
	 */
	private int platform;//'礼包平台平台0代表通用1为苹果2为安卓
	private Date apptime;

	private Date caretetime;

	/**
	 * These six fields are display texts for the gift detail, all Strings with no parsing or
	 * validation.
	 */
	private String perNum;//每人只可领取一次
	private String getNum;//剩余几个
	private String giftcontext;//礼包内容
	private String gifttime;//使用期限
	private String giftmethod;//使用方法
	private String giftneed;//激活码需密码吗？

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getPerNum() {
		return perNum;
	}

	public void setPerNum(String perNum) {
		this.perNum = perNum;
	}

	public String getGetNum() {
		return getNum;
	}

	public void setGetNum(String getNum) {
		this.getNum = getNum;
	}

	public String getGiftcontext() {
		return giftcontext;
	}

	public void setGiftcontext(String giftcontext) {
		this.giftcontext = giftcontext;
	}

	public String getGifttime() {
		return gifttime;
	}

	public void setGifttime(String gifttime) {
		this.gifttime = gifttime;
	}

	public String getGiftmethod() {
		return giftmethod;
	}

	public void setGiftmethod(String giftmethod) {
		this.giftmethod = giftmethod;
	}

	public String getGiftneed() {
		return giftneed;
	}

	public void setGiftneed(String giftneed) {
		this.giftneed = giftneed;
	}

	/**
	 * Takes no parameters and returns a newly created Date.
	 */
	public Date getApptime() {
		return new Date();
	}

	/**
	 * Stores the argument in the apptime field.
	 */
	public void setApptime(Date apptime) {
		this.apptime = apptime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}
	public int getGiftid() {
		return giftid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
	public String getGamename() {
		return gamename;
	}



	public void setGamaimg(String gamaimg) {
		this.gamaimg = gamaimg;
	}
	public String getGamaimg() {
		return gamaimg;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}

	public void setDetails(String details) {
		this.details = details;
	}
	public String getDetails() {
		return details;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public int getPlatform() {
		return platform;
	}
	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}
	public String getSynopsis() {
		return synopsis;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getNumber() {
		return number;
	}
	public void setClicknumber(int clicknumber) {
		this.clicknumber = clicknumber;
	}
	public int getClicknumber() {
		return clicknumber;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}
	/**
	 * Like the other Dates here, caretetime is handed in and out by reference, so a caller that
	 * changes the returned Date changes this object's value too.
	 */
	public void setCaretetime(Date caretetime) {
		this.caretetime = caretetime;
	}
	public Date getCaretetime() {
		return caretetime;
	}

}
