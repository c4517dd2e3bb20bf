/*
 * Maps the Search table of suggested search terms: appid is the local key, and id is the term's
 * own id, kept separate from it.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 热门搜索词
 */
@Table(name = "Search")
public class Search {

	@Id
	private int appid;	//手机存储ID
	private int id;	//ID
	private String name;	//搜索词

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
