/*
 * Stand-in for the Vitamio player library (io.vov.vitamio), which no registry serves. It hands
 * the work on to the Android framework's android.media.MediaPlayer. Only the members the app
 * uses are here.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

/**
 * The player handed to the listeners. It wraps the framework player owned by
 * {@link io.vov.vitamio.widget.VideoView}, which does the state tracking.
 */
public class MediaPlayer {

    /** The framework's own code, so forwarded info events keep their what. */
    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    /** The framework's own code, so forwarded info events keep their what. */
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
    /**
     * 703 is the framework's hidden MEDIA_INFO_NETWORK_BANDWIDTH code; its extra is the bandwidth
     * in kbps.
     */
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;

    private static final String TAG = "MediaPlayer";

    private final android.media.MediaPlayer mPlayer;

    /**
     * Called by VideoView only.
     */
    public MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    /**
     * Sets the framework player's playback speed (API 23+; ignored below). VideoView's player
     * holds a speed set while it is not playing back until its next start, because the framework
     * starts a prepared or paused player when given a non-zero speed.
     */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // Unset fields (pitch, audio mode) keep the player's current values.
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.w(TAG, "Cannot set playback speed " + speed, e);
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
