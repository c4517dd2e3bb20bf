/*
 * Holds fixed strings shared across the app. Most are server endpoint URLs built by appending a
 * path to BASEPATH, plus two bare path fragments for detail pages. The rest are the six download
 * button labels, two stored user keys and a broadcast action. The class has only static fields and
 * cannot be instantiated.
 */
package com.example.leyugm.util;

/**
 * 常量设置
 */
public final class Constants {
	public static final String PROTOCOL="http://";
	/***服务器基路径*/
	public static final String HOST = "gameportal.example";
	/**
	 * PORT is not used in BASEPATH, which writes ":80" directly.
	 */
	public static final String PORT="80/";
	public static final String BASEPATH=PROTOCOL+HOST+":80";

	/**登陆 */
	public static final String LOGIN = BASEPATH+"/app/webuser/login.html";
	/**注册 */
	public static final String REGISTER = BASEPATH+"/app/webuser/resgiterApp.html";
	/**修改密码 */
	public static final String YPDATEPASSWORD = BASEPATH+"/app/webuser/updatePassword.html";
	/**
	 * Ends with "/" so relative paths can be appended directly.
	 */
	public static final String URL_CONTEXTPATH = BASEPATH+"/";
	/**请求热门新游戏 */
	public static final String GETGAMENEWTOP5 = BASEPATH+"/app/game/getGameNewTop5.html";
	/**游戏类型 */
	public static final String GAMETYPE = BASEPATH+"/app/game/gamgType.html";
	/**
	 * Download endpoint of the game download API.
	 */
	public static final String DOWLOADGAME = BASEPATH+"/app/gamedown/dowlonGame.html";

	/**
	 * Button labels for states 0 to 5 (pause, continue, install, open, retry, preparing); each
	 * two-character label has two spaces between its characters.
	 */
	public static final String STATE0 = "暂  停";
	public static final String STATE1 = "继  续";
	public static final String STATE2 = "安  装";
	public static final String STATE3 = "打  开";
	public static final String STATE4 = "重  试";
	public static final String STATE5 = "准备中";
	/**
	 * Keys for the stored login name and password.
	 */
	public static final String WEbUSERNAME = "webuser_name";
	public static final String WEbUSERPASSWORD = "webuser_password";
	/** 广播action  */
	public static final String RECEIVERUI= "com.example.leyugm.ui";
	/** 游戏开测  */
	public static final String GAMEOPENINDEX =BASEPATH+"/app/gameopen/index.html";
	/** 游戏开测(游戏开测) */
	public static final String GAMEOPEN = BASEPATH+"/app/gameopen/gameopen.html";
	/** 游戏礼包  */
	public static final String GIFTINDEX = BASEPATH+"/app/gift/index.html";
	/** 游戏礼包(游戏礼包) */
	public static final String GIFTALL = BASEPATH+"/app/gift/getGiftAll.html";
	/** 游戏详情 */
	public static final String GAMEDETAILS = "/gameDetails/";
	/** 礼包详情 */
	public static final String GIFTDETAILS = "/gift/info/";
	/** 游戏搜索(首页)*/
	public static final String SRACHINDEX = BASEPATH+"/app/game/seachIndex.html";
	/** 游戏搜索(搜索游戏)*/
	public static final String SRACHGAME = BASEPATH+"/app/game/seachGame.html";
	/** 礼包搜索(搜索礼包)*/
	public static final String SRACHGIFT = BASEPATH+"/app/game/seachGift.html";
	/** 领取礼包 */
	public static final String GETGIFT = BASEPATH+"/app/gift/getGift.html";
	/** 游戏的礼包 */
	public static final String GAMEGIFT = BASEPATH+"/app/gift/gameGift.html";
	/** 我的礼包 */
	public static final String MYGIFT = BASEPATH+"/app/gift/myGift.html";
	/** 获取启动图片 */
	public static final String STARTIMAGE = BASEPATH+"/app/game/openImg.html";
	/** 文章类型 */
	public static final String ARTICLETYPE = BASEPATH+"/app/article/articleType.html";
	/** 文章详情 */
	public static final String ARTICLEINFO = BASEPATH+"/app/article/info.html?aid=";
	/**最新游戏 */
	public static final String NEWGAME = BASEPATH+"/app/game/newGame.html";
	/**游戏专区 */
	public static final String CHOICENESS = BASEPATH+"/app/game/choiceness.html";
	/***游戏类别 */
	public static final String TYPEGAME = BASEPATH+"/app/game/typeGame.html";
	/**
	 * Endpoint under /app/ with no path segment of its own.
	 */
	public static final String RECOMMEND = BASEPATH+"/app/recommend.html";
	public static final String WEBCONFIG = BASEPATH+"/app/user/config.html";
	/**游戏信息 */
	public static final String GAMEINFO = BASEPATH+"/app/game/info.html";
	/**排行 */
	public static final String SORTGAME = BASEPATH+"/app/gamesort/index.html";
	/**更新检查 */
	public static final String ISUPDATE = BASEPATH+"/app/isupdate.html";

	/**
	 * The one endpoint outside /app/, taking a uuid appended after "uuid=".
	 */
	public static final String GAMEDOWN = BASEPATH+"/gamedow/dowlonGame?uuid=";

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Constants() {
	}

}
