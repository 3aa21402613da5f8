/*
 * Checks a cloud record for a newer app build and, when its version number beats the installed
 * one, offers a dialog that hands the APK link to UpdateService for download. check runs a
 * background query, and its callback compares the record's version_code with the installed code
 * from getAppInfo. It then either calls update to build the dialog or toasts that no update
 * exists. getNetInfo classifies the active network and also shows the network-error toast when
 * none is active. The string constants are field names read from the record and keys of the map
 * getAppInfo returns.
 */
package com.garrano.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.garrano.player.R;
import com.garrano.player.service.UpdateService;

import java.util.HashMap;

public class UpdateUtil {
    public static final String TAG = UpdateUtil.class.getSimpleName();
    public static final String App_Name = "player_update.apk";
    public static final String App_Apk = "app_apk";
    public static final String App_Bytes = "app_bytes";
    public static final String Update_Force = "update_force";
    public static final String Update_Is_Force = "isforce";
    public static final String Update_Log = "update_log";
    public static final String Update_Time = "update_time";
    public static final String Ver_Code = "version_code";
    public static final String Ver_Name = "version_i";
    public static final String Pkg_Name = "pkg_name";
    public static final int UPDATE_LTE_WIFI = 0x01;
    public static final int UPDATE_WIFI = 0x02;
    /**
     * Results of getNetInfo: NET_WIFI and NET_MOBILE for those connection types, NET_ERROR for no
     * active network or any other type.
     */
    public static final int NET_WIFI = 0x03;
    public static final int NET_MOBILE = 0x04;
    public static final int NET_ERROR = 0x05;
    private MainUtils mUtils;
    private Activity mActivity;
    private Toast sToast;

    public UpdateUtil(Activity activity) {
        this.mActivity = activity;
        mUtils = new MainUtils(activity, TAG);
    }

    /**
     * Fetches one record by a fixed object id from the App_Version class; nothing is shown until
     * the callback runs.
     */
    public void check() {
        final AVQuery<AVObject> avQuery = new AVQuery<>("App_Version");
        avQuery.getInBackground("58881e728fd9c5f0fa59a517", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // Connectivity is checked only after the query returns; with no usable network, or
                // when the query failed, the failure is only logged, and getNetInfo shows the
                // net_error toast when there is no network.
                if (getNetInfo() != NET_ERROR && e == null) {
                    int version_code = (Integer) avObject.getNumber(Ver_Code);
                    // getAppInfo returns the installed code as a string, so it is parsed here, and
                    // it is "1" if the package lookup failed. Example: a record with 5 against an
                    // installed 4 calls update, while 4 against 4 toasts update_no.
                    int current_code = Integer.parseInt(getAppInfo().get(Ver_Code));
                    if (version_code > current_code) {
                        update(avObject);
                    } else {
                        mUtils.sToast(R.string.update_no);
                    }
                } else {
                    mUtils.sout("check->error->" + e.toString());
                }
            }
        });
    }

    /**
     * Only the version name and the log are shown, and only the APK file URL is used, by the
     * Update button; Cancel just dismisses.
     */
    private void update(AVObject obj) {
        String apkUrl = obj.getAVFile(App_Apk).getUrl();
        String updateLog = obj.getString(Update_Log);
        String appBytes = obj.getString(App_Bytes);
        String updateTime = obj.getString(Update_Time);
        boolean isForce = obj.getBoolean(Update_Is_Force);
        String update_force = obj.getString(Update_Is_Force);
        String versionName = obj.getString(Ver_Name);
        String versionCode = obj.getString(Ver_Code);

        View dialog = LayoutInflater.from(mActivity).inflate(R.layout.dia_up, null);
        TextView tvVersionName = (TextView) dialog.findViewById(R.id.tv_version_i);
        TextView tvUpdateLog = (TextView) dialog.findViewById(R.id.tv_update_log);
        tvVersionName.setText(versionName);
        // The stored log keeps line breaks as a literal "\n"
        tvUpdateLog.setText(updateLog.replace("\\n", "\n"));
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogTheme);
        builder.setView(dialog);
        builder.setPositiveButton(R.string.dialog_update,
                (dialog1, which) -> startDownload(apkUrl));
        builder.setNegativeButton(R.string.dialog_cancel,
                (dialog1, which) -> dialog1.dismiss());
        builder.create().show();
    }

    /**
     * Passes the URL under the "apk_url" extra, which UpdateService has to read under that same
     * key.
     */
    private void startDownload(String apkUrl) {
        Intent updateService = new Intent(mActivity, UpdateService.class);
        updateService.putExtra("apk_url", apkUrl);
        mActivity.startService(updateService);
    }

    /**
     * Other active types, such as ethernet, fall through to NET_ERROR without a toast; the toast
     * appears only when there is no active network.
     */
    public int getNetInfo() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int type = activeNetInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return NET_MOBILE;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                return NET_WIFI;
            }
        } else {
            mUtils.sToast(R.string.net_error);
        }
        return NET_ERROR;
    }

    /**
     * Starts from fallback values, so the map always holds all three keys. If the lookup throws,
     * the catch keeps whatever was assigned before the failure, for example the real package name
     * with the default version strings.
     */
    public HashMap<String, String> getAppInfo() {
        String pkgName = "com.garrano";
        String versionName = "0.1";
        String versionCode = "1";
        try {
            PackageManager pkg = mActivity.getPackageManager();
            pkgName = mActivity.getPackageName();
            versionName = pkg.getPackageInfo(pkgName, 0).versionName;
            // Stored as text so all map values share one type; check parses it back to an int.
            versionCode = String.valueOf(pkg.getPackageInfo(pkgName, 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> appInfo = new HashMap<>();
        appInfo.put(Pkg_Name, pkgName);
        appInfo.put(Ver_Name, versionName);
        appInfo.put(Ver_Code, versionCode);
        return appInfo;
    }
}
