/*
 * Maps the HistorySearch table, one past search term per row; unlike most tables here, its @Id
 * column is named id rather than appid.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 搜索历史
 */
@Table(name = "HistorySearch")
public class HistorySearch {

	@Id
	private int id;	//手机存储ID
	private String name;	//搜索词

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
