/*
 * Holds one entry of the home carousel, with image fields prefixed i_ and game fields prefixed g_.
 * Every getter returns its field unchanged and every setter stores its argument as given. GameItem
 * in the same package declares exactly the same nine fields.
 */
package com.example.leyugm.model;

public class AppIndexImgRotate {

//  **********************轮播图片
    private String i_type;
    private String i_image;
    private String i_name;
    private String gameName;//游戏名称
    /**
     * The game id is the only int field; every other field here is a String.
     */
    private int g_num;//游戏id
    private String g_type;//游戏类型
    private String g_image;//游戏图片
    private String g_uuid;//游戏唯一标识
    /**
     * Size is kept as text as received, not as a number, so any unit formatting stays inside the
     * string.
     */
    private String g_size; //游戏文件大小

    public int getG_num() {
        return g_num;
    }

    public void setG_num(int g_num) {
        this.g_num = g_num;
    }

    public String getG_type() {
        return g_type;
    }

    public void setG_type(String g_type) {
        this.g_type = g_type;
    }

    public String getG_image() {
        return g_image;
    }

    public void setG_image(String g_image) {
        this.g_image = g_image;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getI_type() {
        return i_type;
    }

    public void setI_type(String i_type) {
        this.i_type = i_type;
    }

    public String getI_image() {
        return i_image;
    }

    public void setI_image(String i_image) {
        this.i_image = i_image;
    }

    public String getI_name() {
        return i_name;
    }

    public void setI_name(String i_name) {
        this.i_name = i_name;
    }

    public String getG_uuid() {
        return g_uuid;
    }

    public void setG_uuid(String g_uuid) {
        this.g_uuid = g_uuid;
    }

    public String getG_size() {
        return g_size;
    }

    public void setG_size(String g_size) {
        this.g_size = g_size;
    }
}
