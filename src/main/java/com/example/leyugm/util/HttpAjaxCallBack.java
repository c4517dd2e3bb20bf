/*
 * Base class for the app's afinal HTTP callbacks. Subclasses handle onSuccess. onFailure logs the
 * error, tagged with the simple class name of the context, and forwards it to the Handler given at
 * construction.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 应用的网络回调基类。返回体 {"success","msg","data"} 由各调用处在 onSuccess 中解析；
 * 失败时记录日志，并把失败交给调用处传入的 Handler（what 为 -1，arg1 为错误码，obj 为错误信息）。
 */
public abstract class HttpAjaxCallBack extends AjaxCallBack<Object> {

	private static final int MSG_FAILURE = -1;

	// 私有：不让调用处匿名子类里的 context/handler 被这里的字段遮住
	private final Context mContext;
	private final Handler mHandler;

	public HttpAjaxCallBack(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		// A null context only leaves the class name out of the log. The Handler message is still
		// sent.
		String who = mContext == null ? "" : mContext.getClass().getSimpleName();
		Log.e("HttpAjaxCallBack", who + " 请求失败 " + errorNo + ": " + strMsg, t);
		if (mHandler != null) {
			// The failure is posted to the Handler's own thread. Receivers tell it apart by what
			// == -1 and read the error code from arg1 and the text from obj.
			Message message = mHandler.obtainMessage(MSG_FAILURE, errorNo, 0, strMsg);
			mHandler.sendMessage(message);
		}
	}
}
