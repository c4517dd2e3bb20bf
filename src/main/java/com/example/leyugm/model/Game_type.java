/*
 * Maps the Game_type table: appid is the local row key, id is the type id that GameTypeFragment
 * receives as its "id" argument, and typelevel separates first-level types from second-level ones.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 游戏类型
 */
@Table(name = "Game_type")
public class Game_type {

	@Id
	private int appid;	//手机存储ID
	private int id;	//类型ID
	private String name;	//类型名称
	private int typelevel;	//类型级别：1为一级，2为二级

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

	public int getTypelevel() {
		return typelevel;
	}

	public void setTypelevel(int typelevel) {
		this.typelevel = typelevel;
	}
}
