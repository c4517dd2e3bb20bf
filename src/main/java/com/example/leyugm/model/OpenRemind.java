/*
 * Describes one server-opening reminder that is saved in the phone's local SQLite table
 * "OpenRemind" through the afinal FinalDb annotations. It holds the opening's server id, the
 * game's uuid, name, image, type, size and rebate flag, plus the opening time. Each field has a
 * plain getter and setter with no checks, so null strings and zero ints are stored as given.
 */
package com.example.leyugm.model;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "OpenRemind")
public class OpenRemind {
    /**
     * Local primary key for FinalDb, separate from openid, so one server opening can be saved
     * under a different local id.
     */
    @Id
    private int id;                              //手机种本地数据库主键ID
    private int openid;                          //开服ID
    private String uuid;                         //游戏UUID
    private String gameImage;                    //游戏图片
    private String servicename;                 //区服
    private String gameType;                   //游戏类型
    private String size;                       //游戏大小
    /**
     * An int flag rather than a boolean; any value is accepted.
     */
    private int isrebate;                      //是否有返利
    private String gameName;                   //游戏名称
    /**
     * Stored as a Date; nothing here compares it with the current time.
     */
    private Date opentime;                  //开服时间
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOpenid() {
        return openid;
    }

    public void setOpenid(int openid) {
        this.openid = openid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGameImage() {
        return gameImage;
    }

    public void setGameImage(String gameImage) {
        this.gameImage = gameImage;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getIsrebate() {
        return isrebate;
    }

    public void setIsrebate(int isrebate) {
        this.isrebate = isrebate;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public Date getOpentime() {
        return opentime;
    }

    public void setOpentime(Date opentime) {
        this.opentime = opentime;
    }
}
