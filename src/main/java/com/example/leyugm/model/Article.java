/*
 * Plain data for one news article, with no @Table annotation; the adapter shows its type, title
 * and createtime and opens its page by id.
 */
package com.example.leyugm.model;

import java.util.Date;


/**
 * 游戏资讯文章（游戏详情中的资讯列表）
 */
public class Article {

	private int id;	//文章ID，详情页 /app/article/info.html?aid=ID
	private String title;	//标题
	/**
	 * Several ids may be joined by commas, and the whole string is passed to ArticleTypeUtil for
	 * the display name.
	 */
	private String type;	//文章类型ID，多个以逗号分隔
	private Date createtime;	//发布时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
