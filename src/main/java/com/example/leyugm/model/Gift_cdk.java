/*
 * Holds one gift CDK record: its id, the gift id it is tied to, the code text, an int state and a
 * creation time. It has plain getters and setters with no checks or defaults.
 */
package com.example.leyugm.model;

import java.util.Date;

/**
 * 礼包CDK实体类
 */
public class Gift_cdk {
    private  Date caretetime;
    private int id;
    private int giftid;
    private String cdk;
    /**
     * state is a bare int; nothing here limits its values.
     */
    private int state;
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

    public void setCdk(String cdk) {
        this.cdk = cdk;
    }
    public String getCdk() {
        return cdk;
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
}
