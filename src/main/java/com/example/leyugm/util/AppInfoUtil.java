/*
 * Rebuilds the stored AppInfo table from the package manager and reads it back. saveAppInfo first
 * deletes any stored rows. For each installed package it finds the APK size in megabytes and
 * renders the icon to PNG bytes. It saves only packages not flagged as system that differ from
 * this app, each with an uninstall intent. getAppInfo returns those rows, or null when there are
 * none.
 */
package com.example.leyugm.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.example.leyugm.main.BaseActivity;
import com.example.leyugm.model.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class AppInfoUtil {

	/**
	 * Converts bytes to megabytes truncated to two places; for example, 5,000,000 bytes /
	 * 1,048,576 = 4.768… gives 4.76.
	 */
	public static BigDecimal parseApkSize(int size) {

		return new BigDecimal(size / 1048576D)
				.setScale(2, BigDecimal.ROUND_DOWN);
	}
	public static void saveAppInfo(BaseActivity activity) {
		PackageManager pManager = activity.getPackageManager();
		List<PackageInfo> packages = activity.getPackageManager()
				.getInstalledPackages(0);
		List<AppInfo> list= activity.finalDb.findAll(AppInfo.class);
		if (!list.isEmpty()) {
			activity.finalDb.deleteAll(AppInfo.class);
		}
		for (int i = 0; i < packages.size(); i++) {
			BigDecimal mSize = null;

			PackageInfo packageInfo = packages.get(i);
			// The full application list is fetched again for every package and scanned for a
			// matching package name to reach its publicSourceDir.
			List<ApplicationInfo> applicationInfoList = pManager
					.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

			for (ApplicationInfo applicationInfo : applicationInfoList) {
				if (applicationInfo.packageName.equals(packageInfo.packageName)) {
					String dir = applicationInfo.publicSourceDir;

					mSize = parseApkSize((int) (new File(dir).length()));

					break;
				}
			}
			AppInfo tmpInfo = new AppInfo();

			tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(
					activity.getPackageManager()).toString());
			tmpInfo.setPkgName(packageInfo.packageName);
			tmpInfo.setVersionName(packageInfo.versionName);
			tmpInfo.setVersion(packageInfo.versionCode);
			tmpInfo.setSize(mSize);

			// mSize is still null here only when no application entry matched the package name.
			assert mSize != null;
			tmpInfo.setStrSize(mSize.toString());
			Drawable drawable = packageInfo.applicationInfo
					.loadIcon(activity.getPackageManager());
			// any launcher icon (bitmap, adaptive or vector) is drawn into a bitmap of its own size
			Bitmap bmp = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			drawable.draw(canvas);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			tmpInfo.setImage(os.toByteArray());

			// The row is saved only when the FLAG_SYSTEM bit is clear and the package is not this
			// app's own.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& !activity.getApplicationInfo().packageName.equals(tmpInfo
							.getPkgName())) {
				Uri packageURI = Uri.parse("package:" + tmpInfo.getPkgName());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				tmpInfo.setIntent(uninstallIntent);
				activity.finalDb.save(tmpInfo);
			}
		}
	}

	/**
	 * Callers must check for null, since an empty table is returned as null rather than as an
	 * empty list.
	 */
	public static List<AppInfo> getAppInfo(BaseActivity baseActivity) {
		List<AppInfo> list = baseActivity.finalDb.findAll(AppInfo.class);
		if (list.isEmpty()) {
			list = null;
		}
		return list;
	}
}
