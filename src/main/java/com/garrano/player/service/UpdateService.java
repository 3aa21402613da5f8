/*
 * A started service that hands an update package download to the system DownloadManager. It reads
 * the URL from the "apk_url" extra and shows an error toast when it is missing or empty. Otherwise
 * it queues a download into the app folder on external storage, under the name in
 * UpdateUtil.App_Name. It then stops itself.
 */
package com.garrano.player.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.garrano.player.R;
import com.garrano.player.data.Constants;
import com.garrano.player.utils.MainUtils;
import com.garrano.player.utils.UpdateUtil;

import java.io.File;

public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUtils = new MainUtils(this, TAG);
    }

    private MainUtils mUtils;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when it restarts the service.
        String url = intent != null ? intent.getStringExtra("apk_url") : null;

        if (url == null || url.isEmpty()) {
            mUtils.sout("update apk is empty");
            mUtils.sToast(R.string.update_error);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The notification shows during the download and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle("猴子播放器更新中");
            request.setDescription("最新版功能更加强大");
            File file = new File(Constants.APP_SDCARD_DIRECTOY, UpdateUtil.App_Name);
            // Creates the app folder if needed; the result of mkdirs is not checked.
            file.getParentFile().mkdirs();
            request.setDestinationUri(Uri.fromFile(file));

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);
        }

        // The download runs in DownloadManager, so nothing is left to do here.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
