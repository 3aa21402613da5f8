/*
 * Robolectric unit tests of FileUtils covering extension matching under both switch settings,
 * folder-name filtering, deduplication, newest-first sorting, time formatting and stream address
 * detection. The sort check uses real files from Host.video, because File.lastModified needs an
 * existing file.
 */
package com.garrano.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garrano.player.data.Constants;
import com.garrano.player.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void videoTypesFollowTheTypeSwitch() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The upper-case extension still matches because getType lowercases it.
        assertTrue(FileUtils.isType(ctx, "a.MP4"));
        // rmvb is expected only in the larger set, so it fails while the switch is off.
        assertFalse(FileUtils.isType(ctx, "a.rmvb"));
        assertFalse(FileUtils.isType(ctx, "notes.txt"));
        String key = ctx.getString(R.string.video_type_filter);
        // commit writes synchronously, so the next isType call already sees the switch on.
        ctx.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
        assertTrue(FileUtils.isType(ctx, "a.rmvb"));
        assertFalse(FileUtils.isType(ctx, "notes.txt"));
    }

    @Test
    public void folderFilterMatchesAnyEntry() {
        assertTrue(FileUtils.isStrContainStrsItem("com.example", Constants.FILE_DIR_FILTER));
        assertTrue(FileUtils.isStrContainStrsItem("my_screenshots", Constants.FILE_DIR_FILTER));
        assertFalse(FileUtils.isStrContainStrsItem("movies", Constants.FILE_DIR_FILTER));
    }

    @Test
    public void listIsSortedNewestFirstWithEachPathOnce() throws Exception {
        File old = new File("/v/old.mp4");
        File now = new File("/v/new.mp4");
        File mid = new File("/v/mid.mp4");
        ArrayList<File> files = new ArrayList<>(Arrays.asList(old, now, old, mid, now));
        // Files compare by path, so these need not exist; only first occurrences survive, in their
        // original order.
        assertEquals(Arrays.asList(old, now, mid), FileUtils.removeDuplicates(files));
        ArrayList<File> dated = new ArrayList<>(Arrays.asList(Host.video("b.mp4", 2_000_000),
                Host.video("c.mp4", 3_000_000), Host.video("a.mp4", 1_000_000)));
        // Modified times 3000000 > 2000000 > 1000000 give c, b, a.
        assertEquals(Arrays.asList("c.mp4", "b.mp4", "a.mp4"),
                FileUtils.sort(dated).stream().map(File::getName).toList());
    }

    @Test
    public void timeIsMinutesSecondsThenHours() {
        // 999 ms truncates to 0 whole seconds.
        assertEquals("00:00", FileUtils.stringForTime(999));
        assertEquals("59:59", FileUtils.stringForTime(3_599_000));
        assertEquals("1:02:03", FileUtils.stringForTime(3_723_000));
    }

    @Test
    public void onlyNetworkSchemesAreStreams() {
        assertTrue(FileUtils.isNetUri("http://host/a.m3u8"));
        assertTrue(FileUtils.isNetUri("HTTPS://host/a.mp4"));
        assertTrue(FileUtils.isNetUri("rtsp://host/live"));
        assertFalse(FileUtils.isNetUri("/storage/emulated/0/a.mp4"));
        // The file and content schemes are not in the pattern.
        assertFalse(FileUtils.isNetUri("file:///storage/a.mp4"));
        assertFalse(FileUtils.isNetUri("content://media/external/video/1"));
    }
}
