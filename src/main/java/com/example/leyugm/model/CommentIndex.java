/*
 * Holds a half-open range [startindex, endindex) in a reply's text; 0 and 5 cover the first five
 * characters.
 */
package com.example.leyugm.model;


/**
 * 评论回复中昵称的起止位置，用于着色
 */
public class CommentIndex {

	private int startindex;	//起始位置
	private int endindex;	//结束位置（不含）

	public int getStartindex() {
		return startindex;
	}

	public void setStartindex(int startindex) {
		this.startindex = startindex;
	}

	public int getEndindex() {
		return endindex;
	}

	public void setEndindex(int endindex) {
		this.endindex = endindex;
	}
}
