/*
 * Opens QQ through its custom URI schemes after checking that a number or group key was given.
 * open wraps the URI in a VIEW intent and shows a toast instead of failing when no installed app
 * handles the scheme.
 */
package com.example.leyugm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 打开 QQ 会话 / 加 QQ 群
 */
public class QqUtil {

	/**
	 * 与 QQ 号 qq 发起临时会话（如客服QQ）
	 */
	public static void joinQQ(String qq, Context context) {
		if (TextUtils.isEmpty(qq)) {
			ToastUtil.show(context, "暂无客服QQ");
			return;
		}
		// The trimmed number is escaped with Uri.encode before it goes into the query string.
		open(context, "mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(qq.trim()));
	}

	/**
	 * 用群的 key 打开加群页面
	 */
	public static void joinQQGroup(String key, Context context) {
		if (TextUtils.isEmpty(key)) {
			ToastUtil.show(context, "暂无QQ群");
			return;
		}
		// The whole group-page address is encoded as one value, so its own ? and & stay inside the
		// url parameter instead of splitting the outer query.
		open(context, "mqqopensdkapi://bizAgent/qm/qr?url="
				+ Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=" + key.trim()));
	}

	private static void open(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, because there is no current task to put it in.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有能处理的应用
			ToastUtil.show(context, "未安装手机QQ或安装的版本不支持");
		}
	}
}
