/*
 * Measures and clears the app's cache. Sizes are summed recursively over the internal cache
 * directory and, when external storage is mounted, over the external one too, then printed with a
 * unit. Clearing deletes everything beneath those directories but keeps the directories
 * themselves.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

	/**
	 * 应用缓存（内部缓存目录加外部缓存目录）的总大小，如 "12.35MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can return null, and getFolderSize then counts 0.
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清空内部和外部缓存目录（目录本身保留）
	 */
	public static void clearAllCache(Context context) {
		deleteChildren(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteChildren(context.getExternalCacheDir());
		}
	}

	/**
	 * 清空指定目录下的所有文件（目录本身保留）
	 */
	public static void cleanCustomCache(String filePath) {
		if (filePath != null) {
			deleteChildren(new File(filePath));
		}
	}

	/**
	 * 文件或目录的总字节数
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * 字节数转为 KB/MB/GB/TB，保留两位小数；不足 1KB 为 "0KB"
	 */
	public static String getFormatSize(double size) {
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = size / 1024;
		if (value < 1) {
			return "0KB";
		}
		int unit = 0;
		// Divides until the value is under 1024 or TB is reached: 12,950,000 bytes is 12646.48 KB,
		// then 12.35 MB, printed as 12.35MB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are deleted first because File.delete fails on a directory that is not
				// empty; a file that cannot be deleted stays in place and the loop continues.
				deleteChildren(f);
				f.delete();
			}
		}
	}
}
