package com.garrano.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackActivity;
import com.garrano.player.data.Constants;
import com.garrano.player.service.UpdateService;
import com.garrano.player.views.SetsAct;
import com.garrano.player.views.SetsFra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetsTest {
    private static final String APK = "https://example.com/p.apk";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void videoTypeSwitchWidensTheScan() throws Exception {
        Host.video("a.mp4", 1000);
        Host.video("b.rmvb", 2000);
        Activity main = Host.launch();
        assertEquals(List.of("a.mp4"), titles(main));
        SetsAct sets = openSettings(main);
        click(sets, R.string.video_type_filter);
        assertEquals(List.of("b.rmvb", "a.mp4"), titles(Host.launch()));
        click(sets, R.string.video_type_filter);
        assertEquals(List.of("a.mp4"), titles(Host.launch()));
    }

    @Test
    public void playerSwitchesSaveTheFlagsPlayActReads() throws Exception {
        SetsAct sets = openSettings(Host.launch());
        for (int key : new int[]{R.string.auto_save_watched_time, R.string.auto_play_next}) {
            click(sets, key);
            assertTrue(flag(key));
            click(sets, key);
            assertFalse(flag(key));
        }
    }

    @Test
    public void durationFilterSavesTheTypedText() throws Exception {
        SetsAct sets = openSettings(Host.launch());
        click(sets, R.string.video_duration_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_filter)).setText("30");
        pressOk(dialog);
        String key = app.getString(R.string.video_duration_filter);
        assertEquals("30", app.getSharedPreferences(key, 0).getString(key, null));
    }

    @Test
    public void newerVersionOffersTheUpdateDownload() throws Exception {
        writeVersion(2);
        SetsAct sets = openSettings(Host.launch());
        click(sets, R.string.update);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.1", text(dialog.findViewById(R.id.tv_version_i)));
        assertEquals("fix a\nfix b", text(dialog.findViewById(R.id.tv_update_log)));
        pressOk(dialog);
        Intent service = shadowOf(sets).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(APK, service.getStringExtra("apk_url"));
    }

    @Test
    public void sameVersionMissingRecordOrNoNetworkOfferNothing() throws Exception {
        SetsAct sets = openSettings(Host.launch());
        click(sets, R.string.update);
        assertNull(ShadowDialog.getLatestDialog());
        writeVersion(1);
        click(sets, R.string.update);
        assertEquals(app.getString(R.string.update_no), ShadowToast.getTextOfLatestToast());
        writeVersion(2);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        click(sets, R.string.update);
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackMessageIsKeptAndListed() throws Exception {
        SetsAct sets = openSettings(Host.launch());
        click(sets, R.string.feedback);
        Intent intent = shadowOf(sets).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        ViewGroup bar = (ViewGroup) feedbackRoot(intent).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText("more formats please");
        bar.getChildAt(1).performClick();
        ListView list = (ListView) feedbackRoot(intent).getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals("more formats please", list.getItemAtPosition(0));
    }

    @Test
    public void donateAndContactDialogsThank() throws Exception {
        SetsAct sets = openSettings(Host.launch());
        int[][] cases = {
                {R.string.donate, R.string.donate_title, R.string.donate_tips,
                        R.drawable.ic_wechat_charge, R.string.donate_thanks},
                {R.string.contact, R.string.contact_title, R.string.contact_tips,
                        R.drawable.ic_wechat_friend, R.string.contact_thanks}};
        for (int[] c : cases) {
            click(sets, c[0]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(c[1]), text(dialog.findViewById(R.id.alertTitle)));
            assertEquals(app.getString(c[2]), text(dialog.findViewById(R.id.tips)));
            ImageView image = (ImageView) dialog.findViewById(R.id.contact_donate);
            assertEquals(c[3], shadowOf(image.getDrawable()).getCreatedFromResId());
            pressOk(dialog);
            assertEquals(app.getString(c[4]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void updateServiceQueuesTheApkOrToastsTheError() {
        Intent intent = new Intent(app, UpdateService.class).putExtra("apk_url", APK);
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        var downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(APK, shadowOf(downloads.getRequest(0)).getUri().toString());
        assertTrue(new File(Constants.APP_SDCARD_DIRECTOY).isDirectory());
        Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class))
                .create().startCommand(0, 2);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(app.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
    }

    private SetsAct openSettings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetsAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetsAct.class, intent).setup().get();
    }

    private void click(SetsAct sets, int keyId) {
        ListView list = sets.getFragmentManager().findFragmentByTag(SetsFra.TAG).getView()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (app.getString(keyId).equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean flag(int keyId) {
        String key = app.getString(keyId);
        return app.getSharedPreferences(key, 0).getBoolean(key, false);
    }

    private void writeVersion(int code) throws Exception {
        File file = new File(app.getFilesDir(), "avoscloud/App_Version.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), """
                {"58881e728fd9c5f0fa59a517": {"version_code": %d, "version_i": "1.1",
                 "update_log": "fix a\\\\nfix b", "app_apk": {"url": "%s"}}}
                """.formatted(code, APK));
    }

    private ViewGroup feedbackRoot(Intent intent) {
        Activity act = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> titles(Activity main) {
        RecyclerView grid = main.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(text(grid.getChildAt(i).findViewById(R.id.text_title)));
        }
        return titles;
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
