/*
 * Converts rich-text HTML from the server for display: paragraph tags become spans followed by
 * line breaks, and a VIP table is read into grade and price pairs.
 */
package com.example.leyugm.util;

import android.text.TextUtils;

import com.example.leyugm.model.VipPrice;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HtmlUtil {
	
	/**
	 * 替换标签
	 */
	public static String  replacePtoSpan(String htmlstr){
		if (TextUtils.isEmpty(htmlstr)) {
			return "";
		}else {
			// Empty paragraphs are removed before the renaming, because afterwards they would no
			// longer match and would leave a stray <br>. For example, "<p>a</p><p></p>" becomes
			// "<span>a</span><br>"; attributes after "<p" are kept.
			htmlstr=htmlstr.replace("<p><br/></p>", "");
			htmlstr=htmlstr.replace("<p></p>", "");
			htmlstr=htmlstr.replace("<p", "<span");
			htmlstr=htmlstr.replace("</p>", "</span><br>");
			return htmlstr; 
		}
	}
	
	/**
	 * 抽取VIP特权特定参数；
	 * @return List<VipPrice>
	 */
	public static List<VipPrice>  getVipTab(String VipTab){
		List<VipPrice> list=new ArrayList<VipPrice>();
		// Blank input gives an empty list, never null.
		if (!TextUtils.isEmpty(VipTab)) {
			Document document = Jsoup.parse(VipTab);
			Elements elementsi=document.select("td");
			// td cells are taken in document order as alternating grade and price cells. Each even
			// index i pairs cell i with cell i+1, so [VIP1, 10, VIP2, 30] yields (VIP1, 10) and
			// (VIP2, 30); the i==0 branch does the same as the even branch. The table needs an
			// even cell count, since with an odd count the last get(i+1) is out of range.
			for (int i = 0; i < elementsi.size(); i++) {
				VipPrice vipPrice = new VipPrice();
				if(i==0){
					vipPrice.setPrice(elementsi.get(i+1).text());
					vipPrice.setGrade(elementsi.get(i).text());
					list.add(vipPrice);
				}else {
					if(i%2==0){
						vipPrice.setGrade(elementsi.get(i).text());
						vipPrice.setPrice(elementsi.get(i+1).text());
						list.add(vipPrice);
					}
				}
				
			}
		}
		return list;
	}
	

}
