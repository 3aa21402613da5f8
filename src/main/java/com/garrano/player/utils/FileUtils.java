/*
 * Static helpers for the video lists, sharing no state. isType checks a file name's extension, via
 * getType, against one of two extension sets chosen by a stored switch. The other helpers filter
 * folder names by substring, deduplicate and sort file lists, format play times and detect network
 * stream addresses.
 */
package com.garrano.player.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.garrano.player.R;
import com.garrano.player.data.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 小写的扩展名，不含点；没有扩展名时为空串
     */
    public static String getType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the text after the last dot counts, so "a.tar.mp4" gives "mp4". Locale.US keeps the
        // lowercasing the same whatever the device language.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 是否视频文件：设置里的视频类型开关打开时用更多的扩展名
     */
    public static boolean isType(Context ctx, String fileName) {
        final String key = ctx.getString(R.string.video_type_filter);
        // The switch is stored in a preferences file named after its own key. It defaults to off,
        // which picks the normal set.
        boolean isSuper = ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, false);
        String[] extensions = isSuper ? Constants.FILE_SUPER_EXTENSIONS : Constants.FILE_NORMAL_EXTENSIONS;
        return Arrays.asList(extensions).contains(getType(fileName));
    }

    /**
     * True when any entry occurs as a substring of str; an empty array gives false.
     */
    public static boolean isStrContainStrsItem(String str, String[] items) {
        for (String item : items) {
            if (str.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按修改时间排序，最新的在前
     */
    public static ArrayList<File> sort(ArrayList<File> files) {
        // Sorts the given list in place and returns that same list. A file that doesn't exist
        // reports lastModified 0 and ends up last.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    public static ArrayList<File> removeDuplicates(ArrayList<File> files) {
        // LinkedHashSet keeps the first occurrence of each equal File, meaning the same path, in
        // its original order.
        return new ArrayList<>(new LinkedHashSet<>(files));
    }

    /**
     * 毫秒转为 mm:ss，一小时起为 h:mm:ss
     */
    public static String stringForTime(int ms) {
        // Example: 3723000 ms is 3723 s, giving 1 hour, 62 % 60 = 2 minutes and 3 seconds, so
        // "1:02:03".
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static boolean deleteVideo(File file) {
        return file.delete();
    }

    /**
     * 每个存储卷上本应用的外部文件目录
     */
    public static File[] getAllRoot(Context ctx) {
        return ContextCompat.getExternalFilesDirs(ctx, null);
    }

    /**
     * 是否网络流地址
     */
    public static boolean isNetUri(String path) {
        return path.matches("(?i)(https?|rtsp|rtmp|mmsh?)://.*");
    }
}
