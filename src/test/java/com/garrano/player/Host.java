package com.garrano.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the start: video files on the emulated external storage,
 * the launcher start, and waiting for what the app does on its own threads.
 */
public final class Host {
    private Host() {
    }

    public static File video(String name, long modified) throws IOException {
        // The storage root that the app scans: the part of its own files folder before Android/data.
        String own = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
        File f = new File(own.substring(0, own.indexOf("/Android/data/")), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{0});
        f.setLastModified(modified);
        return f;
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent names and lets the scan finish. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        View loading = act.findViewById(R.id.loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        return act;
    }

    /** Runs the main looper, 10 ms a step, until the condition holds, or 500 steps have passed. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
