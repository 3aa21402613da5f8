package com.garrano.player;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (not a test; the normal test run skips it): runs the app in its host, Robolectric.
 * Puts the files of the folder given as -Dvideos=DIR on the emulated external storage, starts the
 * MAIN/LAUNCHER activity, lets the scan finish and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        File[] files = new File(System.getProperty("videos", ".")).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile()) {
                Host.video(f.getName(), f.lastModified());
            }
        }
        Activity act = Host.launch();
        StringBuilder out = new StringBuilder("\n==== main screen ====\n");
        out.append("toolbar: ").append(((Toolbar) act.findViewById(R.id.tool_bar)).getTitle()).append('\n');
        RecyclerView grid = (RecyclerView) act.findViewById(R.id.recycler);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            Host.waitFor(() -> true);
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            out.append("item ").append(i + 1).append(": ")
                    .append(((TextView) item.findViewById(R.id.text_title)).getText()).append("  ")
                    .append(((TextView) item.findViewById(R.id.text_duration)).getText()).append('\n');
        }
        boolean fab = act.findViewById(R.id.floating_btn).getVisibility() == View.VISIBLE;
        out.append("floating button: ").append(fab ? "shown" : "hidden").append('\n');
        System.out.println(out);
    }
}
