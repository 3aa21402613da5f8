/*
 * Scans the device's storage roots for video files and shows them in a two-column grid, reloading
 * the list on swipe-to-refresh. A tap opens PlayAct at that item with the whole list, and a long
 * press offers sharing the file name or deleting the file. Views are looked up in xViews, and the
 * load started from xData reports back through callbacks that use those views, so the views must
 * exist before a scan ends. mData is the list that both the adapter and the item actions read by
 * position, and it is handed to a registered OnLoadCompleteListener once a load ends with results.
 */
package com.garrano.player.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.garrano.player.R;
import com.garrano.player.data.RecyclerAdt;
import com.garrano.player.service.DataService;
import com.garrano.player.utils.FileUtils;
import com.garrano.player.utils.MainUtils;
import com.garrano.player.views.base.BaseFra;
import com.garrano.player.views.widget.ItemOperationDialog;
import com.garrano.player.views.widget.SuperRecycler;
import com.garrano.player.views.widget.SuperToolbar;

import java.io.File;
import java.util.ArrayList;

import rx.Subscription;

public class MainFra extends BaseFra {

    public static final String TAG = MainFra.class.getSimpleName();

    MainUtils mUtils;

    private SwipeRefreshLayout mRefresh;
    private ContentLoadingProgressBar mLoading;
    /**
     * Read by position in click, share and delete handlers; replaced by a new list when a scan
     * succeeds.
     */
    ArrayList<File> mData;
    RecyclerAdt mAdt;
    private SuperRecycler mRecycler;

    private View mFraView;
    private OnLoadCompleteListener mOnLoadCompleteListener;
    /**
     * Subscription of the latest scan, set at the end of getData.
     */
    private Subscription mScan;

    /**
     * Called only when a load completes with at least one file.
     */
    public interface OnLoadCompleteListener {
        void onMainFraLoadComplete(ArrayList<File> data);
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener onLoadCompleteListener) {
        mOnLoadCompleteListener = onLoadCompleteListener;
    }

    @Override
    public int xLayout() {
        return R.layout.fra_main;
    }

    @Override
    public void xViews() {
        // Must run first, because each helper below finds its view through mFraView.
        mFraView = getFraView();
        xLoading();
        xRefresh();
        xRecycler();
        xToolbar();
    }

    @Override
    public void xData() {
        // Created before getData, which logs through mUtils.
        mUtils = new MainUtils(getContext(), TAG);
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A scan still running would otherwise complete into the adapter cleared below.
        mScan.unsubscribe();
        mAdt = null;
        mFraView = null;
    }

    private void xLoading() {
        mLoading = (ContentLoadingProgressBar) mFraView.findViewById(R.id.loading);
    }

    private void xRefresh() {
        mRefresh = (SwipeRefreshLayout) mFraView.findViewById(R.id.refresh);
        mRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,
                R.color.colorPrimaryDark, R.color.colorAccent);
        // A swipe starts a fresh scan of all storage roots.
        mRefresh.setOnRefreshListener(() -> {
            getData();

        });
    }

    private void xRecycler() {
        mData = new ArrayList<>();
        mAdt = new RecyclerAdt(getContext(), mData);
        // Passes the current mData and the tapped position, so PlayAct can step through the whole
        // list.
        mAdt.setOnClicked((view, position) -> {
            startPlayAct(mData, position);
        });
        mAdt.setOnLongClicked((view, position) -> {
            showItemOperation(view, position);
        });
        mRecycler = (SuperRecycler) mFraView.findViewById(R.id.recycler);
        // Two columns, scrolling vertically, not reversed.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2,
                GridLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        mRecycler.setAdapter(mAdt);
        // When the list is scrolled to the bottom, a short snackbar offers a jump back to the top.
        mRecycler.setOnBottomCallback(() -> {
            Snackbar.make(mRecycler, R.string.snack_bottom, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.snack_top, (view) -> mRecycler.scrollToTop()).show();
        });
    }

    private void showItemOperation(View view, int position) {
        ItemOperationDialog itemDialog = new ItemOperationDialog();
        itemDialog.show(getActivity().getSupportFragmentManager(), "item_operation");
        itemDialog.setOnItemAction(new ItemOperationDialog.OnItemAction() {
            @Override
            public void onAction(DialogInterface dialog, int which) {
                // Item 0 shares and item 1 asks to delete; any other choice does nothing.
                switch (which) {
                    case 0:
                        File video = mData.get(position);
                        // Only the file name goes into the shared text, not the file itself.
                        shareIt(getActivity(), video.getName());
                        break;
                    case 1:
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(),
                                R.style.DialogTheme);
                        alertBuilder.setTitle(R.string.dialog_delete);
                        alertBuilder.setMessage(R.string.dialog_delete_msg);
                        alertBuilder.setPositiveButton(R.string.dialog_ok,
                                (dialogInterface, whichButton) -> {
                                    // position is the one captured at the long press and is read
                                    // again when OK is pressed.
                                    File file = mData.get(position);
                                    boolean isDelete = FileUtils.deleteVideo(file);
                                    if (isDelete) {
                                        mData.remove(position);
                                        mAdt.notifyItemRemoved(position);
                                        // Rebinding from the removed position onward updates the
                                        // positions of the items that moved up, so later taps and
                                        // long presses index mData correctly.
                                        mAdt.notifyItemRangeChanged(position, mData.size());
                                        mUtils.sToast(R.string.dialog_delete_success);
                                    } else {
                                        mUtils.sToast(R.string.dialog_delete_fail);
                                    }

                                });
                        alertBuilder.setNegativeButton(R.string.dialog_cancel,
                                (dialogInterface, whichButton) -> {
                                    dialogInterface.dismiss();
                                });
                        alertBuilder.create().show();
                        break;
                }
            }
        });
    }

    private void xToolbar() {
        SuperToolbar toolbar = (SuperToolbar) getActivity().getWindow().getDecorView().findViewById(R.id.tool_bar);
        // A double tap on the toolbar scrolls the grid to the top; the toolbar is looked up in the
        // activity's window, so the activity layout must contain R.id.tool_bar.
        toolbar.setOnTwoTapListener(() -> mRecycler.scrollToTop());
    }

    final void getData() {
        // Each entry is an app-specific directory on one storage volume.
        File[] allRoot = FileUtils.getAllRoot(getContext());
        ArrayList<File> files = new ArrayList<>();
        for (File file : allRoot) {
            // Cut off the app-specific part to get the storage root
            String path = file.getAbsolutePath();
            // For example, "/storage/emulated/0/Android/data/pkg/files" gives index 19 and the
            // root "/storage/emulated/0"; a path without this segment gives -1 and substring
            // throws.
            int index = path.indexOf("/Android/data/");
            path = path.substring(0, index);
            files.add(new File(path));
            mUtils.sout("allRoot->path->" + path);
        }

        // A new DataService and listener are built on every load, including each refresh.
        DataService dataService = new DataService(getActivity());
        dataService.setOnDataListener(new DataService.OnDataListener() {
            @Override
            public void onStart() {
                // Clears the swipe spinner when the loading bar is in its activated state.
                if (mLoading.isActivated()) {
                    mRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(ArrayList<File> data) {
                // mData is appended to and then replaced by the list that
                // FileUtils.removeDuplicates returns for this batch, which is then sorted.
                mData.addAll(data);
                mData = FileUtils.removeDuplicates(data);
                mData = FileUtils.sort(mData);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; the list and spinners are left as they are.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // Both indicators are cleared whether or not any files were found.
                mRefresh.setRefreshing(false);
                mLoading.hide();
                // mData may now be a different list from the one given to the adapter in
                // xRecycler, so it is handed over again, empty too, as the item actions read mData.
                mAdt.setData(mData);
                mAdt.notifyDataSetChanged();
                // Empty results do not call the listener.
                if (!mData.isEmpty()) {
                    // A listener must have been set by this point, or a non-empty result throws a
                    // NullPointerException.
                    mOnLoadCompleteListener.onMainFraLoadComplete(mData);
                }
            }
        });
        // Stored so onDestroy can unsubscribe from the running scan.
        mScan = dataService.getMoreData(files);
    }

    private void startPlayAct(ArrayList<File> data, int position) {
        Intent intent = new Intent(getContext(), PlayAct.class);
        Bundle bundle = new Bundle();
        // The keys come from string resources, so PlayAct must read them with the same resources;
        // ArrayList is Serializable, so the list fits in the Bundle.
        bundle.putSerializable(mFraView.getContext().getString(R.string.bundle_file_list), data);
        bundle.putInt(mFraView.getContext().getString(R.string.bundle_file_position), position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public static void shareIt(Context context, String videoName) {
        Uri imageUri = null;
        // The app's label resource supplies the name placed inside the share text.
        String appName = context.getString(context.getApplicationInfo().labelRes);
        // The text joins four string resources with the app name and video name in fixed order,
        // ending with the download link.
        String content = context.getString(R.string.share_content_a) + appName
                + context.getString(R.string.share_content_b) + videoName
                + context.getString(R.string.share_content_c)
                + context.getString(R.string.app_download_link);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra("sms_body", content);
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // A chooser lets the user pick the receiving app each time.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_title)));
    }

}
