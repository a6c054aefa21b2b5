/*
 * Measures and empties the app's internal and external cache directories. getCacheSize adds the
 * sizes of both trees recursively and formats the total as KB, MB or GB with at most one decimal.
 * clearAllCache deletes everything inside both directories but keeps the directories themselves.
 */
package com.obvanor.Utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计与清除（内部缓存目录和外部缓存目录）
 */
public class DataCleanUtils {

    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable, and
        // getFolderSize counts that as 0.
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContent(context.getCacheDir());
        deleteContent(context.getExternalCacheDir());
    }

    /**
     * Returns a file's length, or the summed length of every file below a directory; null or
     * missing paths count as 0.
     */
    private static long getFolderSize(File file) {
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
     * 删除目录下的所有内容，保留目录本身
     */
    private static void deleteContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are deleted first because File.delete does not remove a directory that
                // still has content.
                deleteContent(f);
            }
            f.delete();
        }
    }

    /**
     * 格式化大小，如 0KB、12.5KB、1.2MB
     */
    private static String getFormatSize(long size) {
        // Sizes under 1 KB are still shown in KB, for example 512 bytes gives 0.5KB.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format(mb) + "MB";
        }
        return format(mb / 1024) + "GB";
    }

    private static String format(double value) {
        String s = String.format(Locale.US, "%.1f", value);
        // Drops a trailing .0, so 2048 bytes formats to 2.0 and is shown as 2KB.
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
