/*
 * Downloads an APK into the app's cache directory, shows progress in a notification and opens the
 * system installer. Both downloadApp overloads install a file already at the target path at once,
 * with no request. Otherwise the FinalHttp download callback toasts on start, updates the
 * notification on each onLoading, and on success installs the file and turns the notification into
 * a tap-to-install one. installApk and getInsertActivity build the install intent per Android
 * version, and isType picks the finished downloads that are not handed to the installer.
 */
package com.example.leyugm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.leyugm.R;
import com.example.leyugm.appLication.MyApp;
import com.example.leyugm.model.Game;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.core.Arrays;
import net.tsz.afinal.http.AjaxCallBack;

public class NotifyDownLoadUtil {
	
	/**
	 * 下载游戏APK
	 */
	public static  void downloadApp(MyApp myApp,final Activity activity,Game game,FinalDb finalDb){
		// The game's uuid names both the request and the cached file, so each game has one cache
		// path: uuid abc gives <cacheDir>/abc.apk.
		String url="http://appserver.example:80/gamedow/dowlonGame?uuid="+game.getUuid();
		String target=activity.getCacheDir().getAbsolutePath()+"/"+game.getUuid()+".apk";
		File file = new File(target);
		// Any existing file at that path is treated as the finished download and installed
		// directly.
		if (file.exists()) {
			installApk(file,activity);
		}else {
			myApp.getFianlHttp().download(url, target, true,new AjaxCallBack<File>() {
				
				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
					Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
					
					
					// Files whose names contain one of isType's extensions are not installed, only
					// shown in the notification.
					if(!isType(t.getName())){
						installApk(t, activity);
					}
					MyNotification(t, 100);
				}
				
				@Override
				public void onStart() {
					super.onStart();
					Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				@SuppressLint("DefaultLocale")
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					
					int i;
					// Progress is the percentage of count received, truncated: 512 of 2048 gives
					// 25, and current equal to count reports 100.
					if(current==count||current==0){
						 i=100;
					 }else{
						 i = (int) (((float)current/count)*100);
					 }
					MyNotification(null, i);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
				}
				
				// Every notification uses id 0, so each call replaces the previous one and
				// parallel downloads share one notification. When file is set, the same builder is
				// rebuilt with the finished text and a PendingIntent for the install intent,
				// keeping the progress bar at its given value.
				private 	void  MyNotification(File file,Integer... values){
					NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
					builder.setSmallIcon(R.mipmap.logo)
					       .setProgress(100, values[0], false)
					       .setContentInfo("已下载"+values[0]+"%")
					       .setContentTitle("正在下载");
					Notification nf = builder.build();
					nm.notify(0,nf);
					
					if(file!=null){
						Intent it = getInsertActivity(file, activity);
						PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

						builder.setContentTitle("下载完成").setContentText("点击安装")
						       .setContentInfo("100%")
						       .setContentIntent(pendingIntent);
						nf = builder.build();
						nm.notify(0,nf);
					}
				}
			});	
		}
	}
	
	
	/**
	 * 下载普通APP应用
	 */
	public static  void downloadApp(MyApp myApp,final Activity activity,String url,String appname){
	     if(!TextUtils.isEmpty(url)){
	    	// Spaces are stripped from the URL. appname is used as the cache file name as given,
	    	// including any extension.
	    	if (url.indexOf(" ")!=-1) {
				url= url.replace(" ", "");
			}
	    	String target=activity.getCacheDir().getAbsolutePath()+"/"+appname;
	    	File file = new File(target);
	    	if (file.exists()) {
	    		installApk(file,activity);
	    	}else {
	    		myApp.getFianlHttp().download(url, target, true,new AjaxCallBack<File>() {

	    			@Override
	    			public void onSuccess(File t) {
	    				super.onSuccess(t);
	    				Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();


	    				if(!isType(t.getName())){
	    					installApk(t, activity);
	    				}
	    				MyNotification(t, 100);
	    			}

	    			@Override
	    			public void onStart() {
	    				super.onStart();
	    				Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
	    			}

	    			@Override
	    			@SuppressLint("DefaultLocale")
	    			public void onLoading(long count, long current) {
	    				super.onLoading(count, current);

	    				int i;
	    				if(current==count||current==0){
	    					i=100;
	    				}else{
	    					i = (int) (((float)current/count)*100);
	    				}
	    				MyNotification(null, i);
	    			}

	    			@Override
	    			public void onFailure(Throwable t, int errorNo, String strMsg) {
	    				super.onFailure(t, errorNo, strMsg);
	    				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
	    			}

	    			private 	void  MyNotification(File file,Integer... values){
	    				NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	    				NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
	    				builder.setSmallIcon(R.mipmap.logo)
	    				.setProgress(100, values[0], false)
	    				.setContentInfo("已下载"+values[0]+"%")
	    				.setContentTitle("正在下载");
	    				Notification nf = builder.build();
	    				nm.notify(0,nf);

	    				if(file!=null){
	    					Intent it = getInsertActivity(file, activity);
	    					PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

	    					builder.setContentTitle("下载完成").setContentText("点击安装")
	    					.setContentInfo("100%")
	    					.setContentIntent(pendingIntent);
	    					nf = builder.build();
	    					nm.notify(0,nf);
	    				}
	    			}
	    		});	
	    	}
	     }else{
	    	 // An empty URL shows an error toast and starts nothing.
	    	 ToastUtil.show(activity, "URL错误，无法下载！");
	     }
	
	}
	
	
	
	 /***
	  * 安装应用
	  */
	 public static void installApk(File file,Context activity) {
		 try {
			 // the installer reads the package; only this app may write it
			 String[] command = {"chmod", "644", file.toString()};
			 ProcessBuilder builder = new ProcessBuilder(command);
			 builder.start();
		 } catch (IOException ioe) {

		 }
		 if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
			 activity.startActivity(getInsertActivity(file, activity));
		 }else{
			 Intent i = new Intent(Intent.ACTION_VIEW);   
			 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
			 i.setDataAndType(Uri.fromFile(file),    
			 "application/vnd.android.package-archive");    
			 activity.startActivity(i);
		 }
	     
	 }
	 
	 
	public static Intent  getInsertActivity(File file,Context activity){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
           Uri contentUri = FileProvider.getUriForFile(activity, "com.example.ly767sy", file);
           intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
       } else {
           intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
  		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       }
		return intent;
	}
	
	/**
	 * Returns true when any listed extension occurs anywhere in the name, not only at the end;
	 * "a.png.apk" matches .png. Matching is case-sensitive.
	 */
	public static boolean isType(String filename){
		boolean images=false;
		 String[] imagType = {".jpg",".jpeg",".png",".bmp",".gif",".txt"};
		 List<String> imageTyepLists=Arrays.asList(imagType);
		 for (int i = 0; i < imageTyepLists.size(); i++) {
			 if (filename.indexOf(imageTyepLists.get(i))!=-1) {
				images=true;
				break;
			}
		}
		 return images;
	}
	

}
