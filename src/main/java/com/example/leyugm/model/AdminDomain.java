/*
 * Maps the AdminDomain table for FinalDb: appid is the local primary key and domain holds the site
 * address as text.
 */
package com.example.leyugm.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 后台域名（分享链接的前缀），只保留一条
 */
@Table(name = "AdminDomain")
public class AdminDomain {

	@Id
	private int appid;	//手机存储ID
	private String domain;	//域名，如 http://www.xxx.com

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
