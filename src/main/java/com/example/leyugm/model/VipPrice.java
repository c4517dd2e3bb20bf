/*
 * Both fields are strings that VipTableAdapter shows as given, so any formatting such as currency
 * must already be in the text.
 */
package com.example.leyugm.model;


/**
 * VIP价格表的一行
 */
public class VipPrice {

	private String grade;	//VIP等级
	private String price;	//所需充值金额

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
