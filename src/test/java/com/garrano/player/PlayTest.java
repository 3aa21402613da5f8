/*
 * Robolectric tests of PlayAct, the player screen. Before each test, files a, b and c are
 * registered with ShadowMediaPlayer as 60-second media. A test reaches playback through the main
 * grid (playFromList) or through a VIEW intent (open), then drives it with clicks, key events,
 * touches and main-looper time. It checks views, toasts, the music volume, window brightness and
 * saved positions. Idling advances the paused clock, so player position and completion follow idle
 * time.
 */
package com.garrano.player;

import static android.media.MediaPlayer.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.garrano.player.views.*;
import com.garrano.player.views.widget.SuperVideoView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * The shadow of the most recently created MediaPlayer, kept by the create listener so a test
     * can send it info events or edit its fields.
     */
    private ShadowMediaPlayer player;
    private final List<File> files = new ArrayList<>();
    /**
     * Kept from the last open so the rotation test can apply a configuration change.
     */
    private ActivityController<PlayAct> controller;

    @Before
    public void videos() throws Exception {
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            // Modified times fall by 1000 per file, so the grid lists a, b, c in that order.
            File f = Host.video(name, 3_000_000L - files.size() * 1000);
            // Registered under the plain path; the VIEW-intent test registers the file: Uri form
            // separately.
            register(Uri.parse(f.getPath()));
            files.add(f);
        }
    }

    @Test
    public void playsTappedVideoAndTogglesPlayback() {
        PlayAct act = playFromList(1);
        assertEquals("b.mp4", text(act, R.id.title));
        assertEquals(View.GONE, visibility(act, R.id.loading));
        idle(2000);
        // Two seconds of idle give 2000 ms, shown as 00:02; the 60000 ms length shows as 01:00.
        assertEquals("00:02", text(act, R.id.current_duration));
        assertEquals(" / 01:00", text(act, R.id.total_duration));
        // The seek bar counts in milliseconds.
        assertNear(2000, ((SeekBar) act.findViewById(R.id.seek)).getProgress());
        click(act, R.id.play_pause);
        assertFalse(video(act).isPlaying());
        for (int i = 0; i < 4; i++) {
            // Two taps 50 ms apart at 160, 235 make a double tap, which resumes playback.
            touch(act, i % 2 == 0 ? ACTION_DOWN : ACTION_UP, 160, 235);
            idle(50);
        }
        assertTrue(video(act).isPlaying());
    }

    @Test
    public void previousAndNextMoveThroughTheList() {
        PlayAct act = playFromList(0);
        click(act, R.id.pre);
        // At the first video there is no previous one, so only a toast appears.
        assertToast(R.string.btn_pre);
        click(act, R.id.next);
        click(act, R.id.next);
        assertEquals("c.mp4", text(act, R.id.title));
        click(act, R.id.next);
        // Past the last video the next button toasts too.
        assertToast(R.string.btn_next);
    }

    @Test
    public void seekBarKeyAndLowerMiddleSwipeSeek() {
        PlayAct act = playFromList(0);
        ((SeekBar) act.findViewById(R.id.seek)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // DPAD_RIGHT moves by the seek bar's key increment, max / 20 = 60000 / 20 = 3000 ms.
        idle(0);
        assertNear(3000, video(act).getCurrentPosition());
        // An 80-pixel rightward drag low in the middle adds 15000 ms.
        drag(act, 160, 360, 240, 360);
        assertNear(18000, video(act).getCurrentPosition());
    }

    @Test
    public void edgeSwipesSetBrightnessAndVolumeAndMuteToggles() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        setVolume(10);
        PlayAct act = playFromList(0);
        // An upward swipe at the left edge raises brightness from 100 to 105 out of 255.
        swipe(act, 20, 300, 20, 140);
        assertEquals(105 / 255f, act.getWindow().getAttributes().screenBrightness, 0.001);
        // An upward drag at the right edge raises the music volume from 10 to 12.
        drag(act, 300, 300, 300, 60);
        assertEquals(12, volume());
        click(act, R.id.mute);
        assertEquals(0, volume());
        // The second mute click restores the volume from before muting.
        click(act, R.id.mute);
        assertEquals(10, volume());
    }

    @Test
    public void speedButtonsStepWithinBounds() {
        PlayAct act = playFromList(0);
        // Each step is 0.1, starting from 1.0.
        click(act, R.id.speed_plus);
        assertEquals("1.1", text(act, R.id.speed_tv));
        // Fifteen more clicks would pass 2.0, so the value stops there and the max toast shows.
        for (int i = 0; i < 15; i++) click(act, R.id.speed_plus);
        assertEquals("2.0", text(act, R.id.speed_tv));
        assertToast(R.string.speed_max);
        // Twenty clicks down would pass 0.5, so it stops there with the min toast.
        for (int i = 0; i < 20; i++) click(act, R.id.speed_minus);
        assertEquals("0.5", text(act, R.id.speed_tv));
        assertToast(R.string.speed_min);
    }

    @Test
    public void tapTogglesBarsAndLockBlocksSwipes() {
        setVolume(10);
        PlayAct act = playFromList(0);
        View top = act.findViewById(R.id.top), lock = act.findViewById(R.id.lock);
        tap(act);
        // One tap hides the top bar, lock and bottom bar; the next tap shows them again.
        assertFalse(top.isShown() || lock.isShown() || act.findViewById(R.id.bottom).isShown());
        tap(act);
        assertTrue(top.isShown() && lock.isShown() && act.findViewById(R.id.super_speed).isShown());
        lock.performClick();
        assertFalse(top.isShown());
        // While locked, a right-edge swipe leaves the volume at 10 and a tap keeps the bars
        // hidden.
        swipe(act, 300, 300, 300, 60);
        tap(act);
        assertFalse(top.isShown());
        assertEquals(10, volume());
        lock.performClick();
        assertTrue(top.isShown());
    }

    @Test
    public void backButtonDialogOkSavesPositionAndBackKeyTwiceFinishes() {
        // With auto-save on, leaving stores the position under the file path and the list index
        // under its own key.
        flag(R.string.auto_save_watched_time, true);
        PlayAct act = playFromList(1);
        idle(3000);
        click(act, R.id.back);
        var dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_back_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        idle(0);
        assertTrue(act.isFinishing());
        assertNear(3000, positions().getLong(files.get(1).getPath(), -1));
        assertEquals(1, positions().getInt(app.getString(R.string.sp_save_item_position), -1));
        act = open(act.getIntent());
        // The first back key only toasts; a second one finishes.
        back(act);
        assertToast(R.string.exit_twice);
        assertFalse(act.isFinishing());
        back(act);
        assertTrue(act.isFinishing());
    }

    @Test
    public void savedPositionIsRestoredOnlyWhenTheFlagIsOn() {
        positions().edit().putLong(files.get(1).getPath(), 5000).commit();
        flag(R.string.auto_save_watched_time, true);
        PlayAct act = playFromList(1);
        assertNear(5000, video(act).getCurrentPosition());
        positions().edit().putLong(files.get(2).getPath(), 7000).commit();
        click(act, R.id.next);
        idle(100);
        assertNear(7000, video(act).getCurrentPosition());
        flag(R.string.auto_save_watched_time, false);
        // With the flag off, reopening starts at 0 despite the stored entries.
        assertNear(0, video(open(act.getIntent())).getCurrentPosition());
    }

    @Test
    public void autoPlayNextAtCompletionStopsAtTheLast() {
        flag(R.string.auto_play_next, true);
        PlayAct act = playFromList(1);
        // 61 s passes b's 60-second length, so completion moves on to c.
        idle(61_000);
        assertEquals("c.mp4", text(act, R.id.title));
        assertTrue(video(act).isPlaying());
        idle(61_000);
        // c is last, so its completion toasts and stops.
        assertToast(R.string.btn_next);
        assertFalse(video(act).isPlaying());
    }

    @Test
    public void localVideoFromViewIntentIsAListOfItsOwn() {
        flag(R.string.auto_play_next, true);
        Uri uri = Uri.fromFile(files.get(0));
        // The file: Uri form needs its own media entry.
        register(uri);
        PlayAct act = open(new Intent(Intent.ACTION_VIEW, uri));
        // A VIEW intent gives a one-file list, so completion finds no next item.
        idle(61_000);
        assertToast(R.string.btn_next);
        assertFalse(video(act).isPlaying());
        click(act, R.id.pre);
        click(act, R.id.next);
        // Neither pre nor next finds anything, and the latest toast is the next one.
        assertToast(R.string.btn_next);
    }

    @Test
    public void streamFromViewIntentPlaysWithRateAndBuffering() {
        Uri stream = Uri.parse("http://example.com/live/show.mp4");
        register(stream);
        PlayAct act = open(new Intent(Intent.ACTION_VIEW, stream));
        // The title is the last path segment of the URL.
        assertEquals("show.mp4", text(act, R.id.title));
        assertTrue(video(act).isPlaying());
        assertFalse(act.findViewById(R.id.pre).isShown() || act.findViewById(R.id.next).isShown());
        // The info event with extra 256 appears as the rate 256KB/s.
        player.invokeInfoListener(703, 256);
        idle(10);
        assertEquals("256KB/s", text(act, R.id.tv_speed));
        // Buffering start shows the loading view, and buffering end hides it.
        player.invokeInfoListener(MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, visibility(act, R.id.loading));
        player.invokeInfoListener(MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, visibility(act, R.id.loading));
    }

    @Test
    public void rotationFitsTheVideoToTheNewShape() {
        PlayAct act = playFromList(0);
        // The shadow player reports no video size of its own.
        ReflectionHelpers.setField(player, "videoWidth", 1280);
        ReflectionHelpers.setField(player, "videoHeight", 720);
        // In landscape the screen is 470 wide, so a 1280x720 video fits as 470 by 470 * 720 / 1280
        // = 264.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        var params = video(act).getLayoutParams();
        assertEquals("470x264", params.width + "x" + params.height);
    }

    private void register(Uri uri) {
        // MediaInfo takes the 60000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private void flag(int key, boolean on) {
        // Each switch lives in a preferences file named after its own key, the layout
        // FileUtils.isType reads.
        String name = app.getString(key);
        app.getSharedPreferences(name, 0).edit().putBoolean(name, on).commit();
    }

    private SharedPreferences positions() {
        return app.getSharedPreferences(app.getString(R.string.sp_save_position), 0);
    }

    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void setVolume(int volume) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private PlayAct playFromList(int position) {
        MainAct main;
        try {
            main = Host.launch();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Builds PlayAct from the intent that the tap started, reproducing a launch from the list.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private PlayAct open(Intent intent) {
        // setup runs create through resume, and the wait lets the loading view go away.
        controller = Robolectric.buildActivity(PlayAct.class, intent).setup();
        PlayAct act = controller.get();
        Host.waitFor(() -> visibility(act, R.id.loading) == View.GONE);
        return act;
    }

    private static void touch(PlayAct act, int action, float x, float y) {
        // Uses the paused uptime clock, so the idle calls between events set the gaps the gesture
        // code sees.
        long time = SystemClock.uptimeMillis();
        act.dispatchTouchEvent(obtain(time, time, action, x, y, 0));
    }

    private static void tap(PlayAct act) {
        touch(act, ACTION_DOWN, 160, 235);
        touch(act, ACTION_UP, 160, 235);
        // 500 ms, longer than the platform's double-tap window, so two tap calls never combine
        // into a double tap.
        idle(500);
    }

    private static void swipe(PlayAct act, float x, float y, float toX, float toY) {
        touch(act, ACTION_DOWN, x, y);
        touch(act, ACTION_MOVE, toX, toY);
        touch(act, ACTION_UP, toX, toY);
        idle(0);
    }

    /** A swipe whose finger passes the midpoint first, as a real drag sends several moves. */
    private static void drag(PlayAct act, float x, float y, float toX, float toY) {
        touch(act, ACTION_DOWN, x, y);
        touch(act, ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        idle(20);
        touch(act, ACTION_MOVE, toX, toY);
        touch(act, ACTION_UP, toX, toY);
        idle(0);
    }

    private static void back(PlayAct act) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void click(PlayAct act, int id) {
        act.findViewById(id).performClick();
    }

    private static SuperVideoView video(PlayAct act) {
        return (SuperVideoView) act.findViewById(R.id.video_view);
    }

    private static int visibility(PlayAct act, int id) {
        return act.findViewById(id).getVisibility();
    }

    private static String text(PlayAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void assertNear(long expected, long actual) {
        // Allows 200 ms of slack for positions that advance on the player's own timing.
        assertEquals(expected, actual, 200);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock, running everything due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
