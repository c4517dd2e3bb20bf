/*
 * Maps the Article_type table: appid is the local row key, and id is the type id that Article type
 * strings list.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 文章类型
 */
@Table(name = "Article_type")
public class Article_type {

	@Id
	private int appid;	//手机存储ID
	private int id;	//类型ID
	private String name;	//类型名称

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
