/*
 * Small helpers for long toasts, a centered toast with an image, and an alert dialog with confirm
 * and optional cancel buttons.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtil {
	public static void  show(Context ctx,String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 自定义带图片Toast
	 */
	public static void  show_Image_Toast(Context ctx,String msg,int imgId) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Relies on the default toast view being a LinearLayout. The image is inserted at index 0,
		// above the text, with 30 pixels of top padding.
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageView = new ImageView(ctx);
		imageView.setImageResource(imgId);
		imageView.setPadding(0, 30, 0, 0);
		toastView.addView(imageView,0);
		toast.show();
        
	}
	
	public static void showAlert(String title,String mes,Context context,DialogInterface.OnClickListener qx,DialogInterface.OnClickListener qd){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(mes);
		// The cancel button is added only when qx is given. The confirm button is always added,
		// and with a null qd it just closes the dialog.
		if(qx!=null){
			builder.setNegativeButton("取消", qx);
		}
		builder.setPositiveButton("确定", qd);
		builder.show();
	}

}
