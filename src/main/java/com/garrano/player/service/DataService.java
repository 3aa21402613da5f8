/*
 * Scans directory trees for video files off the main thread and reports to a listener. getMoreData
 * wraps the root list in an RxJava Observable. On an io thread it calls onStart, walks each root
 * recursively, keeps files that FileUtils.isType accepts and sorts the merged list. The result, an
 * error or completion is then delivered on the Android main thread and logged with the elapsed
 * time. setOnDataListener must be called before getMoreData.
 */
package com.garrano.player.service;

import android.content.Context;

import com.garrano.player.data.Constants;
import com.garrano.player.utils.FileUtils;
import com.garrano.player.utils.MainUtils;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DataService {
    private static final String TAG = DataService.class.getSimpleName();

    /**
     * 扫描计时开始时间
     */
    private long startTime;
    /**
     * 扫描计时结束时间
     */
    private long endTime;
    /**
     * 扫描耗时
     */
    private long scanTime;

    private Context mCtx;
    private MainUtils mUtils;

    public DataService(Context ctx) {
        this.mCtx = ctx;
        mUtils = new MainUtils(ctx, TAG);
    }

    public void setOnDataListener(OnDataListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the Subscription so the caller can unsubscribe. An empty root list still yields
     * onSuccess with an empty list.
     */
    public Subscription getMoreData(ArrayList<File> locations) {

        return Observable.just(locations)
                .map((li) -> {
                    startTime = System.currentTimeMillis();
                    // Runs on the io thread because of subscribeOn, so the listener must not touch
                    // views here.
                    mListener.onStart();

                    ArrayList<File> allList = new ArrayList<>();

                    for (File f : li) {
                        allList.addAll(getFiles(f));
                    }

                    return FileUtils.sort(allList);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                            mListener.onSuccess(list);

                            endTime = System.currentTimeMillis();
                            // Measured from the io-thread start to delivery on the main thread, so
                            // it includes the thread switch and the onSuccess callback.
                            scanTime = endTime - startTime;

                            mUtils.sout("scan Success->onSuccess");
                            mUtils.sout("the video list size is ->" + list.size());
                            mUtils.sout("cost time->" + FileUtils.stringForTime((int) scanTime));
                        },
                        error -> {
                            // Any exception thrown inside map, including one from onStart, arrives
                            // here; onComplete is not called after an error.
                            mListener.onError(error);
                            mUtils.sout("scan Error->onError->" + error.getMessage());
                        }, () -> {
                            mListener.onComplete();
                            mUtils.sout("scan Complete->onComplete");
                        });
    }

    /**
     * 获取属于视频的File
     *
     * @param root
     * @return
     */
    private ArrayList<File> getFiles(File root) {
        ArrayList<File> allList = new ArrayList<>();
        getListFilesForFile(allList, root);

        return allList;
    }

    /**
     * 递归获取系统中的视频元数据
     *
     * @param allList
     * @param file
     */
    private void getListFilesForFile(ArrayList<File> allList, File file) {
        // A root that is a plain file also returns null here, so it contributes nothing.
        File[] files = file.listFiles();
        // 无法读取的目录返回 null
        if (files == null) {
            return;
        }

        for (File f :
                files) {
            if (f.isFile()) {
                //移除非视频文件
                if (FileUtils.isType(mCtx, f.getName())) {
                    long findStart = System.currentTimeMillis();
                    allList.add(f);

                    mUtils.sout("find file bean cost time->" + (System.currentTimeMillis() - findStart));
                }
            } else if (f.isDirectory()) {
                //过滤不需要的文件夹
                if (!f.getName().toLowerCase().startsWith(".")
                        && !f.getName().toLowerCase().startsWith("_")
                        && !f.getName().toLowerCase().equals(".nomedia")
                        && !FileUtils.isStrContainStrsItem(f.getName().toLowerCase(),
                        Constants.FILE_DIR_FILTER)) {
                    // Recursion depth follows the directory nesting depth.
                    getListFilesForFile(allList, f);
                }
            }
        }
    }

    /**
     * 回调接口
     */
    public interface OnDataListener {

        /**
         * Called on the io thread before scanning begins.
         */
        void onStart();

        /**
         * Called on the main thread with the sorted list, which may be empty.
         */
        void onSuccess(ArrayList<File> data);

        /**
         * Called on the main thread when the scan throws.
         */
        void onError(Throwable e);

        /**
         * Called on the main thread after onSuccess.
         */
        void onComplete();
    }

    private OnDataListener mListener;
}
