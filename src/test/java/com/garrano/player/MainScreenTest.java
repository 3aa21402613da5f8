/*
 * Robolectric tests of the launcher screen, MainAct. Each test writes video files with Host.video
 * and starts the app through Host.launch. It then checks the scanned grid or drives refresh, taps,
 * the long-press operations dialog, scrolling, the toolbar double tap, the floating button, the
 * back key or the settings menu. The private helpers at the end read views through act and wait on
 * the main looper with Host.waitFor first, since the scan, dialogs and snackbars settle
 * asynchronously.
 */
package com.garrano.player;

import static android.content.DialogInterface.*;
import static android.support.design.R.id.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;
import com.garrano.player.views.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final long NOON = 1_592_222_400_000L; // 2020-06-15 12:00 UTC
    private MainAct act;

    @Test
    public void launchListsVideosNewestFirstSkippingFilteredFolders() throws Exception {
        // Modified times one second apart fix the expected order: new, then mid, then old.
        Host.video("old.avi", NOON - 2000);
        Host.video("new.mp4", NOON);
        Host.video("Movies/mid.mkv", NOON - 1000);
        // Each of these folders holds an otherwise valid mp4, so its absence from the grid shows
        // the scan skipped that folder. mid.mkv shows that other subfolders are still searched.
        for (String dir : List.of("Camera360", "Backup2", ".hidden", "_private")) {
            Host.video(dir + "/skip.mp4", NOON);
        }
        act = Host.launch();
        assertEquals("视频播放器", ((Toolbar) act.findViewById(R.id.tool_bar)).getTitle());
        // PermissionsUtil requests the missing permissions in READ, WRITE order, so READ comes
        // first.
        assertEquals("android.permission.READ_EXTERNAL_STORAGE",
                shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals(List.of("new.mp4", "mid.mkv", "old.avi"), titles());
        // The duration field shows the file's modified day; the range allows a day either way for
        // the device time zone.
        assertTrue(text(item(0).findViewById(R.id.text_duration)).matches("June 1[4-6], 2020"));
        // The title takes the theme's text style, as the plain date beside it does.
        assertEquals(((TextView) item(0).findViewById(R.id.text_duration)).getCurrentTextColor(),
                ((TextView) item(0).findViewById(R.id.text_title)).getCurrentTextColor());
        // Expected icons by row: mp4 and mkv have their own, while avi falls back to the generic
        // file icon.
        int[] icons = {R.drawable.ic_mp4, R.drawable.ic_mkv, R.drawable.ic_file};
        for (int i = 0; i < 3; i++) {
            var type = (ImageView) item(i).findViewById(R.id.img_type);
            assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void pullToRefreshShowsNewFilesAndFloatingButton() throws Exception {
        act = Host.launch();
        View fab = act.findViewById(R.id.floating_btn);
        // Before any refresh the button is invisible.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        File added = Host.video("added.mp4", 1000);
        // SwipeRefreshLayout offers no getter for its listener, so reflection reads the private
        // field and the test calls onRefresh directly in place of a pull gesture.
        var listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        var refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(act.findViewById(R.id.refresh));
        refresh.onRefresh();
        // Waiting on the button also waits for the refreshed scan to land.
        Host.waitFor(() -> fab.getVisibility() == View.VISIBLE);
        assertEquals(List.of("added.mp4"), titles());
        assertEquals(View.VISIBLE, fab.getVisibility());
        added.delete();
        // After the file is removed, a second refresh must empty the grid.
        refresh.onRefresh();
        Host.waitFor(() -> grid().getAdapter().getItemCount() == 0);
        assertEquals(List.of(), titles());
    }

    @Test
    public void leavingDuringTheScanDropsItsResult() throws Exception {
        Host.video("a.mp4", 1000);
        // The TestScheduler holds the background scan until triggerActions, so the activity can be
        // destroyed before the scan produces anything.
        var io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        // The main thread's scheduler hands a failure to this handler rather than throwing it.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            // Any failure while the result is delivered is rethrown as AssertionError and fails
            // the test.
            throw new AssertionError(e);
        });
        try {
            Robolectric.buildActivity(MainAct.class).setup().destroy();
            // Runs the held scan; the idle then delivers its result on the main thread to the
            // destroyed activity.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restores the real schedulers and handler so later tests are unaffected.
            RxJavaHooks.reset();
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void tapPlaysVideoWithListAndPosition() throws Exception {
        // a is newer, so the list a, b matches the grid order, and tapping row 1 must play b with
        // that whole list.
        var files = List.of(Host.video("a.mp4", 2000), Host.video("b.mp4", 1000));
        act = Host.launch();
        item(1).performClick();
        assertPlays(files, 1);
    }

    @Test
    public void shareOpensChooserWithMessage() throws Exception {
        Host.video("a.mp4", 1000);
        act = Host.launch();
        chooseOperation(0);
        // The started activity is a chooser, and the send intent it wraps carries the message
        // naming the app and the file.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("「视频播放器」看「a.mp4」"));
    }

    @Test
    public void deleteAsksThenDeletesOrToastsFailure() throws Exception {
        File first = Host.video("a.mp4", 2000);
        File second = Host.video("b.mp4", 1000);
        act = Host.launch();
        // Row 1 of the operations dialog is delete; a confirmation dialog comes before anything
        // happens.
        chooseOperation(1);
        assertEquals("确定要删除这个视频吗？删除后无法恢复。", text(shownDialog().findViewById(android.R.id.message)));
        press(BUTTON_NEGATIVE);
        assertTrue(first.exists());
        chooseOperation(1);
        press(BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("b.mp4"), titles());
        // Removing b behind the app's back leaves a stale row, so File.delete returns false and
        // the failure toast appears.
        second.delete();
        chooseOperation(1);
        press(BUTTON_POSITIVE);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollToBottomOffersWayBackToTop() throws Exception {
        launchWithManyVideos();
        // Scrolls far past the end, so the grid lands at the bottom and SuperRecycler's bottom
        // callback fires.
        grid().scrollBy(0, 100_000);
        assertEquals("已经到底了", snackbar());
        act.findViewById(snackbar_action).performClick();
        assertScrolledToTop();
    }

    @Test
    public void doubleTapOnToolbarScrollsGridToTop() throws Exception {
        launchWithManyVideos();
        grid().scrollToPosition(11);
        // Ensures the grid has really left the top, so the final check proves the double tap moved
        // it.
        Host.waitFor(() -> grid().canScrollVertically(-1));
        View bar = act.findViewById(R.id.tool_bar);
        // Downs at 1000 and 1150 with ups 50 ms later leave a 100 ms gap between taps, inside the
        // platform's double-tap window.
        for (long down : new long[]{1000, 1150}) {
            bar.dispatchTouchEvent(obtain(down, down, ACTION_DOWN, 20, 20, 0));
            bar.dispatchTouchEvent(obtain(down, down + 50, ACTION_UP, 20, 20, 0));
        }
        assertScrolledToTop();
    }

    @Test
    public void floatingButtonHintsOnFirstRunThenResumesAtSavedIndex() throws Exception {
        var files = List.of(Host.video("a.mp4", 2000), Host.video("b.mp4", 1000));
        act = Host.launch();
        View fab = act.findViewById(R.id.floating_btn);
        fab.performClick();
        // On the first run the button shows a hint instead of playing.
        assertEquals("点击按钮可继续播放上次观看的视频", snackbar());
        act.findViewById(snackbar_action).performClick();
        // Waits until the dismissed snackbar is gone before checking the stored flag.
        Host.waitFor(() -> act.findViewById(snackbar_text) == null);
        // The action cleared the first-run flag, kept in a preferences file named after its key.
        assertFalse(act.getSharedPreferences("sp_first_run", 0).getBoolean("sp_first_run", true));
        // The saved row index is what the button resumes from.
        act.getSharedPreferences("sp_save_position", 0).edit().putInt("sp_save_item_position", 1).commit();
        fab.performClick();
        assertPlays(files, 1);
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        act = Host.launch();
        var back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        act.dispatchKeyEvent(back);
        assertEquals("确定要退出应用吗？", text(shownDialog().findViewById(android.R.id.message)));
        press(BUTTON_NEGATIVE);
        assertFalse(act.isFinishing());
        act.dispatchKeyEvent(back);
        press(BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
    }

    @Test
    public void menuSettingsOpensSettings() throws Exception {
        act = Host.launch();
        ((Toolbar) act.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_setting, 0);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(SetsAct.class.getName(), intent.getComponent().getClassName());
        // Building SetsAct runs its xCreate, which adds SetsFra under its tag.
        var sets = Robolectric.buildActivity(SetsAct.class, intent).setup().get();
        assertTrue(sets.getFragmentManager().findFragmentByTag(SetsFra.TAG) instanceof SetsFra);
    }

    private void launchWithManyVideos() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Distinct modified times 1000 to 1011 put v11 first; twelve items give the grid room
            // to scroll.
            Host.video("v" + i + ".mp4", 1000 + i);
        }
        act = Host.launch();
    }

    private void assertPlays(List<File> files, int position) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(PlayAct.class.getName(), intent.getComponent().getClassName());
        // The list extra is compared as a whole, so both order and contents matter.
        assertEquals(files, intent.getSerializableExtra("bundle_file_list"));
        assertEquals(position, intent.getIntExtra("bundle_file_position", -1));
    }

    private String snackbar() {
        Host.waitFor(() -> act.findViewById(snackbar_text) != null);
        return text(act.findViewById(snackbar_text));
    }

    private void press(int button) {
        var dialog = shownDialog();
        dialog.getButton(button).performClick();
        // Waits for the dismissal so the next dialog lookup can't return this one.
        Host.waitFor(() -> !dialog.isShowing());
    }

    private void chooseOperation(int which) {
        item(0).performLongClick();
        // Clicks row which of the list dialog; the position and id are both the row index.
        shownDialog().getListView().performItemClick(null, which, which);
    }

    private AlertDialog shownDialog() {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private RecyclerView grid() {
        return (RecyclerView) act.findViewById(R.id.recycler);
    }

    private void assertScrolledToTop() {
        Host.waitFor(() -> !grid().canScrollVertically(-1));
        assertFalse(grid().canScrollVertically(-1));
    }

    private View item(int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so callers
        // only use rows on screen.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private List<String> titles() {
        // Waits for pending layout so the view holders match the adapter's current items.
        Host.waitFor(() -> !grid().isLayoutRequested());
        var titles = new ArrayList<String>();
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            titles.add(text(item(i).findViewById(R.id.text_title)));
        }
        return titles;
    }
}
