package com.example.leyugm.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 防止重复点击/提交
 */
public class AvoidOverlappingSubmitUtil {

	/**
	 * 让 view 失效 millis 毫秒后再恢复可用，期间的点击不再响应
	 */
	public static void disabledView(final View view, long millis) {
		if (view == null) {
			return;
		}
		view.setEnabled(false);
		// 用主线程 Handler：view 未挂到窗口时 view.postDelayed 不会执行
		new Handler(Looper.getMainLooper()).postDelayed(() -> view.setEnabled(true), millis);
	}
}
