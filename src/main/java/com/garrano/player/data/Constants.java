/*
 * Shared app-wide constants: cloud app settings, lists of video file extensions, lowercase
 * directory-name fragments the DataService scan uses to skip folders, and the app folder on
 * external storage where UpdateService saves downloads.
 */
package com.garrano.player.data;

import android.os.Environment;

import java.io.File;

public class Constants {
    public static final String LEAN_CLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    public static final String LEAN_CLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";
    public static final String LEAN_CLOUD_APP_CHANNEL = "coolapk";

    public static final String[] FILE_NORMAL_EXTENSIONS = {
            "mp4", "mkv", "avi", "wmv", "flv", "3gp", "webm"
    };
    public static final String[] FILE_SUPER_EXTENSIONS = {
            "mp4", "mkv", "avi", "wmv", "flv", "3gp", "webm", "vdat", "ts", "rmvb", "m3u8", "rm",
            "mpg", "mov", "asf", "vob", "swf"
    };
    /**
     * DataService lowercases each directory name before testing it against these entries, so they
     * must stay lowercase.
     */
    public static final String[] FILE_DIR_FILTER = {
            "system", "tmp", "360", "qqmusic", "muzhiwan", "libs", "backup", "com.", "cn.", "alipay",
            "android", "lost.dir", "amap", "baidumap", "picture", "photo", "gif", "pic", "image",
            "img", "screenshot", "src", "source", "bin", "cache", "@", ".nomedia"
    };

    /**
     * Built once, when the class is first loaded, from the external storage root plus the app
     * folder name.
     */
    public static final String APP_SDCARD_DIRECTOY = Environment.getExternalStorageDirectory() + File.separator + "JackPlayer";
}
