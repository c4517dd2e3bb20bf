/*
 * Carries one site configuration and stores it in the local FinalDb table "Web_config". It
 * includes the site and owner ids, contact details, QQ group data, page images, text blocks, SEO
 * fields and per-platform group keys. Each field has a plain getter and setter with no checks, so
 * null or empty strings pass straight through to storage. Two ids live side by side: app_id is the
 * local table key, and id is the site id copied from the data.
 */
package com.example.leyugm.model;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 网站配置
 */
@Table(name = "Web_config")
public class Web_config {
    @Id
    private int app_id;
    /**
     * There is one key per platform, kept side by side as plain strings; nothing in this class
     * chooses between them.
     */
    private String android_qunkey;
    private String ios_qunkey;
    private Date appCreatetime; //app创建日期
    /**
     * This is not the table key, so setting it does not decide which stored row an update touches.
     */
    private int id; //网站ID
    private int userid; //所属用户ID
    private String synopsis;     //简介
    /**
     * Image fields hold strings as given; this class neither loads nor checks them.
     */
    private String logo;      //网站logo
    private String weixinimg;  //微信二维码
    private String records;    //备案信息
    private String copy;       //版权信息
    private String activityimg; //首页动态图片
    private String boximg;      //盒子下载页动态图片
    private String phone;       //联系电话
    private String kfqq;         //客服QQ
    private String qqqun;       //QQ群
    private String qqqunhao;   //QQ群号码
    private String giftwarn;    //礼包启示
    private String hotgiftimg; //热门礼包图片
    private String title;    //网站title
    private String keywords; //网站关键字
    private String description; //网站描述
    /**
     * The statistics snippet is stored as raw text with no escaping.
     */
    private String js;        //网站统计导入

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public Date getAppCreatetime() {
        return new Date();
    }

    public void setAppCreatetime(Date appCreatetime) {
        this.appCreatetime = appCreatetime;
    }

    public String getAndroid_qunkey() {
        return android_qunkey;
    }

    public void setAndroid_qunkey(String android_qunkey) {
        this.android_qunkey = android_qunkey;
    }

    public String getIos_qunkey() {
        return ios_qunkey;
    }

    public void setIos_qunkey(String ios_qunkey) {
        this.ios_qunkey = ios_qunkey;
    }

    /**
     * Setters only copy the reference, so a caller's null replaces a stored value without any
     * complaint.
     */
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

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }
    public String getSynopsis() {
        return synopsis;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getLogo() {
        return logo;
    }

    public void setWeixinimg(String weixinimg) {
        this.weixinimg = weixinimg;
    }
    public String getWeixinimg() {
        return weixinimg;
    }

    public void setRecords(String records) {
        this.records = records;
    }
    public String getRecords() {
        return records;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }
    public String getCopy() {
        return copy;
    }

    public void setActivityimg(String activityimg) {
        this.activityimg = activityimg;
    }
    public String getActivityimg() {
        return activityimg;
    }

    public void setBoximg(String boximg) {
        this.boximg = boximg;
    }
    public String getBoximg() {
        return boximg;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPhone() {
        return phone;
    }

    public void setKfqq(String kfqq) {
        this.kfqq = kfqq;
    }
    public String getKfqq() {
        return kfqq;
    }

    public void setQqqun(String qqqun) {
        this.qqqun = qqqun;
    }
    public String getQqqun() {
        return qqqun;
    }

    public void setQqqunhao(String qqqunhao) {
        this.qqqunhao = qqqunhao;
    }
    public String getQqqunhao() {
        return qqqunhao;
    }

    public void setGiftwarn(String giftwarn) {
        this.giftwarn = giftwarn;
    }
    public String getGiftwarn() {
        return giftwarn;
    }

    public void setHotgiftimg(String hotgiftimg) {
        this.hotgiftimg = hotgiftimg;
    }
    public String getHotgiftimg() {
        return hotgiftimg;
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

    public void setJs(String js) {
        this.js = js;
    }
    public String getJs() {
        return js;
    }
}
