/*
 * Maps one game start-screen entry to the local "StartImage" table through afinal annotations. It
 * holds the game's uuid, start image and icon as strings.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 游戏启动图片
 */
@Table(name = "StartImage")
public class StartImage {
        /**
         * appid is the local FinalDb key; uuid is a separate field and is not unique here.
         */
        @Id
        private int appid;     //手机存储ID
        private String uuid;     //UUID
        private String gameImg;  //启动图片
        private String gameIcon; //游戏图标

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameImg() {
        return gameImg;
    }

    public void setGameImg(String gameImg) {
        this.gameImg = gameImg;
    }
}
