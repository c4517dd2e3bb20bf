/*
 * Entity for one game, mapped by afinal's @Table to a table named "Game". appid is marked @Id, so
 * it is the primary key, while id is a separate plain column. Apart from the annotations the class
 * only stores fields: each getter returns its field and each setter assigns it, with no checks or
 * conversion.
 */
package com.example.leyugm.model;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "Game")
public class Game {

	/**
	 * Primary key for afinal's queries and saves. It is a separate value from id, so two rows can
	 * share an id as long as their appid differs.
	 */
	@Id
	private int appid;
	/**
	 * An int flag rather than a boolean, so any value the server sends is stored unchanged.
	 */
	private int isrebate;//否支持模拟充值

	/**
	 * Plain column, not the key; code that looks rows up by primary key must use appid.
	 */
	private int id;

	/**
	 * Stored as a String here, while Game_download declares its uuid as an int.
	 */
	private String uuid;	//游戏唯一标识
	/**
	 * typeid1 and typeid2 are both kept as Strings; nothing here checks or converts them.
	 */
	private String typeid1;
	private String typeid2;//竞技格斗
	private String name;//'游戏名称',
	private String listdescription;//'游戏简短描述'
	private String keywords;//关键字
	private String description;//'SEO栏介绍'
	private String img;//'游戏海报',

	private String title;//游戏副标题，不参与网站展示
	private String remarks;//备注，不参与网站展示

	private String versions;//'游戏版本号'
	/**
	 * Size stays a display string, the same as g_size in the carousel models, so it cannot be
	 * summed or compared as a number without parsing.
	 */
	private String size;//'游戏大小'
	/**
	 * An int count, so it cannot hold a value above Integer.MAX_VALUE.
	 */
	private int dowlonnum;//'下载的数据'
	private String h5url;//'浏览器下载的',
	private String androidurl;//'安卓下载路径',
	private String gmhelperurl;//'游戏助手的下载地址',
	private String iosurl;//'ios的下载地址',

	private String feature;//'游戏特色简短介绍',
	private String rebate;//'游戏返利',
	private String pricetable;//'充值价格表'
	private String introduce;//'游戏介绍详细介绍'
	/**
	 * Several image addresses share this one field, so callers must split it on commas themselves;
	 * nothing in this class does that.
	 */
	private String publicityimg;//'宣传海报,多图以逗号分隔',
	/**
	 * Note that Gift's platform field uses different codes (0 general, 1 Apple, 2 Android per its
	 * comment), so the two cannot be compared directly.
	 */
	private int platform;//'游戏平台 0代表苹果安卓，1代表安卓 2代表苹果'

	private int goodsort;//推荐
	private String qq;//'游戏QQ客服'
	private String qqqun;//游戏qq群号
	private String qqqunurl;//'游戏群链接'

	/**
	 * An int with no meaning enforced here; its values are set by whoever fills the object.
	 */
	private int state;//'状态'
	/**
	 * java.util.Date is mutable, and the getter and setter pass the same reference through.
	 */
	private Date createtime;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getIsrebate() {
		return isrebate;
	}

	public void setIsrebate(int isrebate) {
		this.isrebate = isrebate;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getUuid() {
		return uuid;
	}
    public void setTypeid1(String typeid1) {
		this.typeid1 = typeid1;
	}


	public String getTypeid1() {
		return typeid1;
	}

	public void setTypeid2(String typeid2) {
		this.typeid2 = typeid2;
	}
	public String getTypeid2() {
		return typeid2;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}

	public void setListdescription(String listdescription) {
		this.listdescription = listdescription;
	}
	public String getListdescription() {
		return listdescription;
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

	public void setImg(String img) {
		this.img = img;
	}
	public String getImg() {
		return img;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRemarks() {
		return remarks;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}
	public String getVersions() {
		return versions;
	}

	public void setSize(String size) {
		this.size = size;
	}
	public String getSize() {
		return size;
	}

	public void setDowlonnum(int dowlonnum) {
		this.dowlonnum = dowlonnum;
	}
	public int getDowlonnum() {
		return dowlonnum;
	}

	public void setH5url(String h5url) {
		this.h5url = h5url;
	}
	public String getH5url() {
		return h5url;
	}

	public void setAndroidurl(String androidurl) {
		this.androidurl = androidurl;
	}

	public String getAndroidurl() {
		return androidurl;
	}
	public void setGmhelperurl(String gmhelperurl) {
		this.gmhelperurl = gmhelperurl;
	}
	public String getGmhelperurl() {
		return gmhelperurl;
	}
	public void setIosurl(String iosurl) {
		this.iosurl = iosurl;
	}
	public String getIosurl() {
		return iosurl;
	}
	public void setFeature(String feature) {
		this.feature = feature;
	}
	public String getFeature() {
		return feature;
	}
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}
	public String getRebate() {
		return rebate;
	}
	public void setPricetable(String pricetable) {
		this.pricetable = pricetable;
	}
	public String getPricetable() {
		return pricetable;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setPublicityimg(String publicityimg) {
		this.publicityimg = publicityimg;
	}
	public String getPublicityimg() {
		return publicityimg;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public int getPlatform() {
		return platform;
	}

	public void setGoodsort(int goodsort) {
		this.goodsort = goodsort;
	}
	public int getGoodsort() {
		return goodsort;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getQq() {
		return qq;
	}

	public void setQqqun(String qqqun) {
		this.qqqun = qqqun;
	}

	public String getQqqun() {
		return qqqun;
	}
	public void setQqqunurl(String qqqunurl) {
		this.qqqunurl = qqqunurl;
	}
	public String getQqqunurl() {
		return qqqunurl;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public Date getCreatetime() {
		return createtime;
	}
}
