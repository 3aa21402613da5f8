/*
 * Stand-in for the Vitamio player library (io.vov.vitamio), which no registry serves. It hands
 * the work on to the Android framework's android.media.MediaPlayer. Only the members the app
 * uses are here.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * A SurfaceView that owns one framework player. The player is shown on the surface once the
 * surface exists, but playback never waits for it. The player is released when the view is
 * detached from its window.
 */
public class VideoView extends SurfaceView {

    private static final String TAG = "VideoView";

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    /** Prepared, started, paused or completed: the states where the player may be queried. */
    private static final int STATE_PREPARED = 2;
    private static final int STATE_ERROR = 3;

    private FrameworkPlayer mPlayer;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mState = STATE_IDLE;
    /** Counts opens, so a posted open error for an older uri is dropped. */
    private int mOpenId;
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(mSurfaceCallback);
    }

    /**
     * Resets the player (creating it if needed) and prepares the uri asynchronously. Can be
     * called again for another uri.
     */
    public void setVideoURI(Uri uri) {
        mOpenId++;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        if (mPlayer == null) {
            createPlayer();
        } else {
            mPlayer.reset();
        }
        mState = STATE_IDLE;
        try {
            mPlayer.setDataSource(getContext(), uri);
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            mPlayer.prepareAsync();
            mState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.w(TAG, "Unable to open " + uri, e);
            mState = STATE_ERROR;
            // Posted, because the app sets its listeners after setVideoURI.
            final int openId = mOpenId;
            final int extra = e instanceof IOException ? android.media.MediaPlayer.MEDIA_ERROR_IO : 0;
            post(new Runnable() {
                @Override
                public void run() {
                    if (openId == mOpenId && mOnErrorListener != null) {
                        mOnErrorListener.onError(mMediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, extra);
                    }
                }
            });
        }
    }

    /**
     * The framework player buffers by itself and has no such setting: nothing to do.
     */
    public void setBufferSize(int bufferSize) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * Starts playback, or, before the player is prepared, starts it once prepared.
     */
    public void start() {
        if (mState == STATE_PREPARED) {
            mPlayer.start();
        } else {
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mState == STATE_PREPARED && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Resumes playback: the same as {@link #start()}, so after a seek in onPrepared playback
     * starts at once and the seek lands while playing.
     */
    public void resume() {
        start();
    }

    public boolean isPlaying() {
        return mState == STATE_PREPARED && mPlayer.isPlaying();
    }

    /**
     * Seeks in milliseconds, or, before the player is prepared, seeks once prepared unless the
     * prepared listener seeks itself.
     */
    public void seekTo(long msec) {
        if (mState == STATE_PREPARED) {
            mSeekWhenPrepared = 0;
            mPlayer.seekTo((int) msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /** The position in milliseconds, 0 before the player is prepared. */
    public long getCurrentPosition() {
        return mState == STATE_PREPARED ? mPlayer.getCurrentPosition() : 0;
    }

    /** The duration in milliseconds as the framework reports it, 0 before prepared. */
    public long getDuration() {
        return mState == STATE_PREPARED ? mPlayer.getDuration() : 0;
    }

    /** 0 while unknown. */
    public int getVideoWidth() {
        return mState == STATE_PREPARED ? mPlayer.getVideoWidth() : 0;
    }

    /** 0 while unknown. */
    public int getVideoHeight() {
        return mState == STATE_PREPARED ? mPlayer.getVideoHeight() : 0;
    }

    /** Width / height, or 0 while the size is unknown. */
    public float getVideoAspectRatio() {
        int width = getVideoWidth();
        int height = getVideoHeight();
        return width > 0 && height > 0 ? (float) width / height : 0f;
    }

    /**
     * Sizes the view through its layout params from the display's size, which in
     * onConfigurationChanged already has the new shape. Layout 0 keeps the video's own size when
     * it fits; otherwise (and for layout 1) the video is scaled to fit, keeping the aspect ratio
     * (the video's own ratio if aspectRatio is not positive). Does nothing while it is unknown.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        ViewGroup.LayoutParams params = getLayoutParams();
        float ratio = aspectRatio > 0 ? aspectRatio : getVideoAspectRatio();
        if (params == null || ratio <= 0) {
            return;
        }
        DisplayMetrics display = getResources().getDisplayMetrics();
        int width = display.widthPixels;
        int height = display.heightPixels;
        if (layout == 0 && getVideoWidth() > 0 && getVideoWidth() <= width && getVideoHeight() <= height) {
            params.width = getVideoWidth();
            params.height = getVideoHeight();
        } else if ((float) width / height > ratio) {
            params.height = height;
            params.width = Math.round(height * ratio);
        } else {
            params.width = width;
            params.height = Math.round(width / ratio);
        }
        setLayoutParams(params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mMediaPlayer = null;
        }
        mOpenId++;
        mState = STATE_IDLE;
        mStartWhenPrepared = false;
    }

    private void createPlayer() {
        mPlayer = new FrameworkPlayer();
        mMediaPlayer = new MediaPlayer(mPlayer);
        mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mState = STATE_PREPARED;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mMediaPlayer);
                }
                // Pending requests made before prepare; the listener may have made them moot.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                if (mStartWhenPrepared) {
                    mStartWhenPrepared = false;
                    start();
                }
            }
        });
        mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                }
            }
        });
        mPlayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                }
            }
        });
        mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                mState = STATE_ERROR;
                mStartWhenPrepared = false;
                // Returning false makes the framework call the completion listener, as it does.
                return mOnErrorListener != null && mOnErrorListener.onError(mMediaPlayer, what, extra);
            }
        });
        mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mMediaPlayer, what, extra);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, percent);
                }
            }
        });
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player must let go of the surface before this returns; audio keeps playing.
            mSurfaceHolder = null;
            setDisplay(null);
        }
    };

    private void setDisplay(SurfaceHolder holder) {
        if (mPlayer != null && (mState == STATE_PREPARING || mState == STATE_PREPARED)) {
            try {
                mPlayer.setDisplay(holder);
            } catch (IllegalStateException e) {
                Log.w(TAG, "Cannot set the display", e);
            }
        }
    }

    /**
     * The framework player, holding back a speed set while it is not playing until its next
     * start: on API 23+ the framework starts a prepared or paused player given a non-zero speed,
     * which would start playback behind the app's back (the app sets speed 1.0 in onPrepared).
     */
    private static final class FrameworkPlayer extends android.media.MediaPlayer {

        private PlaybackParams mPendingParams;

        @Override
        public void setPlaybackParams(PlaybackParams params) {
            if (isPlaying()) {
                super.setPlaybackParams(params);
            } else {
                mPendingParams = params;
            }
        }

        @Override
        public void start() {
            super.start();
            if (mPendingParams != null) {
                PlaybackParams params = mPendingParams;
                mPendingParams = null;
                try {
                    super.setPlaybackParams(params);
                } catch (IllegalStateException | IllegalArgumentException e) {
                    Log.w(TAG, "Cannot set playback params", e);
                }
            }
        }
    }
}
