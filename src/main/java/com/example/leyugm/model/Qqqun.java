/*
 * Plain data holder for one QQ group record: its id, group number, name, link, int state, creation
 * time and creating user id. It has simple getters and setters, carries no persistence annotations
 * and does no validation.
 */
package com.example.leyugm.model;

import java.util.Date;

/**
 * qq群实体类
 */
public class Qqqun {
    private int id;               //qq群ID
    /**
     * The group number is kept as a String, so leading zeros and long numbers pass through
     * unchanged.
     */
    private String qqqun;   //qq群号码
    private String name;    //qq群名称
    private String qunurl;  //qq群链接
    private int state;      //状态
    private Date createtime;   //创建时间
    private int userid;            //创建人
    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

    public void setQqqun(String qqqun) {
        this.qqqun = qqqun;
    }
    public String getQqqun() {
        return qqqun;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setQunurl(String qunurl) {
        this.qunurl = qunurl;
    }
    public String getQunurl() {
        return qunurl;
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

    public void setUserid(int userid) {
        this.userid = userid;
    }
    public int getUserid() {
        return userid;
    }
}
