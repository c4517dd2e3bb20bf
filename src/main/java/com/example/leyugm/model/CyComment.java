/*
 * Maps the CyComment table, which pairs a comment id with a like count stored on the device; appid
 * is only the local row key, and commentid is a long, unlike the int ids elsewhere.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 本地记录的评论点赞数
 */
@Table(name = "CyComment")
public class CyComment {

	@Id
	private int appid;	//手机存储ID
	private long commentid;	//评论ID
	private int dinnumber;	//点赞数

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public long getCommentid() {
		return commentid;
	}

	public void setCommentid(long commentid) {
		this.commentid = commentid;
	}

	public int getDinnumber() {
		return dinnumber;
	}

	public void setDinnumber(int dinnumber) {
		this.dinnumber = dinnumber;
	}
}
