// Stand-in for utilcode's FileUtils (the served 1.30.7 lacks getDirSize): only the folder-size member
// the app calls.
package com.blankj.utilcode.util;

import java.io.File;
import java.util.Locale;

public final class FileUtils {
    private FileUtils() {
    }

    /** 目录（含子目录）中所有文件的总大小，如 "1.23MB"；不是目录时为空串 */
    public static String getDirSize(String dirPath) {
        File dir = dirPath == null ? null : new File(dirPath);
        if (dir == null || !dir.isDirectory()) {
            return "";
        }
        long size = sizeOf(dir);
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    private static long sizeOf(File dir) {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                total += f.isDirectory() ? sizeOf(f) : f.length();
            }
        }
        return total;
    }
}
