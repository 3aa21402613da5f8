/*
 * Plays one video, or one entry of a file list, in a SuperVideoView and lays touch, seek-bar and
 * button controls over it. xCreate reads the intent and the saved settings before it binds any
 * views, so the views find the title, URI and network flag already set. The player callbacks drive
 * the rest: onPrepared sets the seek range, may restore a saved time and starts a once-per-second
 * refresh on mHandler, while onInfo and onCompletion deal with buffering, download speed and
 * moving on to the next list entry. Each touch event goes to a GestureDetector for taps and to
 * xSlide for brightness, volume and seek drags, and the lock state can turn the drags off. Leaving
 * through finishPlay saves the position and clears any pending messages.
 */
package com.garrano.player.views;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrano.player.R;
import com.garrano.player.utils.FileUtils;
import com.garrano.player.utils.MainUtils;
import com.garrano.player.views.base.BaseAct;
import com.garrano.player.views.widget.SuperSpeed;
import com.garrano.player.views.widget.SuperVideoView;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One instance is registered as every player, seek-bar and click listener, so all callbacks come
 * back to the methods below and share the fields declared at the end.
 */
public class PlayAct extends BaseAct implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    @Override
    public boolean setNoActionBar() {
        return true;
    }

    @Override
    public int setLayout() {
        return R.layout.act_play;
    }

    @Override
    public void xCreate(Bundle savedInstanceState) {
        // mUtils must exist before xSetsPrefer logs through it. xData runs before xViews because
        // xTitle, xVideoView, xPre, xNext and xSpeed read mVideoTitle, mVideoUri and isNetUri.
        // xVolume runs last, so mVolume holds the stream volume at start-up.
        mUtils = new MainUtils(this, TAG);
        xData();
        xSetsPrefer();
        xViews();
        xGesture();
        xVolume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout mode comes from the video's shape on each configuration change. Frames wider
        // than tall and taller than wide both use mode 1, a square frame uses 0, and each call
        // passes the aspect ratio the view reports.
        int videoWidth = mVideoView.getVideoWidth();
        int videoHeight = mVideoView.getVideoHeight();
        float aspectRatio = mVideoView.getVideoAspectRatio();
        if (videoWidth < videoHeight) {
            mVideoView.setVideoLayout(1, aspectRatio);
        } else if (videoWidth > videoHeight) {
            mVideoView.setVideoLayout(1, aspectRatio);
        } else if (videoWidth == videoHeight) {
            mVideoView.setVideoLayout(0, aspectRatio);
        }
    }

    private void xViews() {
        // xTopBottom must run before xSpeed, which looks up the speed label inside mTop.
        xLoading();
        xSeek();
        xTitle();
        xVideoView();
        xBack();
        xPlay();
        xPre();
        xNext();
        xPlaySpeed();
        xMute();
        xTime();
        xTopBottom();
        xSpeed();
        xNotifyCard();
    }

    private void xPlaySpeed() {
        mPlaySpeed = (SuperSpeed) findViewById(R.id.super_speed);
    }

    private void xSpeed() {
        // The label is searched for inside mTop, so mTop must already be bound. It is shown only
        // for network sources, whose download rate arrives through onInfo.
        mNetSpeed = (TextView) mTop.findViewById(R.id.tv_speed);
        if (isNetUri) {
            mNetSpeed.setVisibility(View.VISIBLE);
        } else {
            mNetSpeed.setVisibility(View.GONE);
        }
    }

    private void xNotifyCard() {
        mNotifyCard = (CardView) findViewById(R.id.card_view);
        mNotifyImage = (ImageView) findViewById(R.id.card_iv);
        mNotifyText = (TextView) findViewById(R.id.card_tv);
    }

    private void xSetsPrefer() {
        // Each setting is read from its own preferences file, whose name is also the key, and is
        // false when it was never stored.
        mSetsAutoNext = getBooleanSp(getString(R.string.auto_play_next));
        mSetsSavePosition = getBooleanSp(getString(R.string.auto_save_watched_time));
        mUtils.sout("#-mSetsAutoNext->" + mSetsAutoNext);
        mUtils.sout("#-mSetsSavePosition->" + mSetsSavePosition);
    }

    private void xVolume() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // mVolume is read once here and is never refreshed. The mute button restores this value.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void xGesture() {
        // GestureListener acts only on single and double taps. Drags are handled separately by
        // xSlide.
        mGestureDetector = new GestureDetector(this, new GestureListener());
    }

    private void xMute() {
        mMute = (ImageButton) findViewById(R.id.mute);
        mMute.setOnClickListener(this);
    }

    private void xTopBottom() {
        mTop = (RelativeLayout) findViewById(R.id.top);
        mBottom = (LinearLayout) findViewById(R.id.bottom);
        // The lock button is shown and hidden by showHideLock, apart from the bars that setLocked
        // hides.
        mLock = (ImageButton) findViewById(R.id.lock);
        mLock.setOnClickListener(this);
    }

    private void xTime() {
        mCurrentDuration = (TextView) findViewById(R.id.current_duration);
        mTotalDuration = (TextView) findViewById(R.id.total_duration);
    }

    private void xNext() {
        mNext = (ImageButton) findViewById(R.id.next);
        // For network sources the button is hidden but keeps its listener. onClick still checks
        // the list bounds.
        if (isNetUri) {
            mNext.setVisibility(View.INVISIBLE);
        }
        mNext.setOnClickListener(this);
    }

    private void xPre() {
        mPre = (ImageButton) findViewById(R.id.pre);
        if (isNetUri) {
            mPre.setVisibility(View.INVISIBLE);
        }
        mPre.setOnClickListener(this);
    }

    private void xPlay() {
        mPlay = (ImageButton) findViewById(R.id.play_pause);
        // The pause icon is shown from the start because onPrepared starts playback once the
        // player is ready.
        mPlay.setImageResource(R.drawable.ic_pause);
        mPlay.setOnClickListener(this);
    }

    private void xBack() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    private void xSeek() {
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seek);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    private void xTitle() {
        mTitle = (TextView) findViewById(R.id.title);
        // Selecting the view lets a marquee title scroll, if the layout asks for one.
        mTitle.setSelected(true);
        mTitle.setText(mVideoTitle);
    }

    private void xVideoView() {
        mVideoView = (SuperVideoView) findViewById(R.id.video_view);
        if (isNetUri) {
            // Network sources get a buffer of 512 * 1024 = 524288, and local files get 0.
            mVideoView.setBufferSize(512 * 1024);
        } else {
            mVideoView.setBufferSize(0);
        }
        mVideoView.setVideoURI(mVideoUri);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.setOnErrorListener(this);
    }

    private void xLoading() {
        mLoading = (ProgressBar) findViewById(R.id.loading);
        // The spinner stays visible until onPrepared hides it, and onInfo shows it again whenever
        // buffering starts.
        mLoading.setVisibility(View.VISIBLE);
    }

    private void xData() {
        // There are two ways in. With no intent data, the extras must carry the file list and a
        // start index that defaults to 0, and the entry at that index is played. With intent data,
        // the URI itself is the source.
        Intent intent = getIntent();
        mVideoUri = intent.getData();
        if (mVideoUri == null) {
            Bundle b = intent.getExtras();
            mVideoList = (ArrayList<File>) b.getSerializable(getString(R.string.bundle_file_list));
            mCurrVideoPosition = b.getInt(getString(R.string.bundle_file_position), 0);
            mVideo = mVideoList.get(mCurrVideoPosition);
            // Here mVideoPath is the plain file path, so positions saved for list entries are
            // keyed by it.
            mVideoPath = mVideo.getPath();
            mVideoTitle = mVideo.getName();
            mVideoUri = Uri.parse(mVideoPath);
        } else {
            // Here the path is the full URI string, and the network check and the saved-position
            // key both use it.
            mVideoPath = mVideoUri.toString();
            mVideo = new File(mVideoUri.getPath());
            mVideoTitle = mVideo.getName();
            // A video opened on its own is the whole list, so prev/next and auto next stop at it.
            mVideoList = new ArrayList<>(Collections.singletonList(mVideo));
        }
        // The flag is set once per session from the first source. setPreNextPlay does not compute
        // it again.
        isNetUri = FileUtils.isNetUri(mVideoPath);
    }

    private void playOrPause() {
        // The choice follows the view's current playing state, not a stored flag.
        if (mVideoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    private void pause() {
        // pause and play are the only places after xPlay that change the play button's icon, so
        // icon and player change together.
        mPlay.setImageResource(R.drawable.ic_play);
        mVideoView.pause();
    }

    private void play() {
        mPlay.setImageResource(R.drawable.ic_pause);
        mVideoView.start();
    }

    private void playNext() {
        // onCompletion is the only caller, and network sources never advance. At the last index,
        // for example index 2 of a 3-item list, a toast is shown and playback pauses; it does not
        // wrap around.
        if (!isNetUri) {
            if (mCurrVideoPosition == mVideoList.size() - 1) {
                mUtils.sToast(R.string.btn_next);
                pause();
            } else {
                mCurrVideoPosition++;
                setPreNextPlay(mCurrVideoPosition);
            }
        }
    }

    private void setPreNextPlay(int position) {
        // Callers must pass an index already checked against the list bounds. Only mVideoPath, the
        // title view and the player source change; mVideo and mVideoTitle keep the values xData
        // set.
        File video = mVideoList.get(position);
        // The saved position is keyed by this path.
        mVideoPath = video.getPath();
        mTitle.setText(video.getName());
        mVideoView.setVideoURI(Uri.parse(video.getPath()));
        play();
    }

    private void updateSeek() {
        // Positions come back as long milliseconds and are narrowed to int for the seek bar, whose
        // max onPrepared set from the same duration.
        int currentPosition = (int) mVideoView.getCurrentPosition();
        int totalDuration = (int) mVideoView.getDuration();
        mSeekBar.setProgress(currentPosition);
        mCurrentDuration.setText(FileUtils.stringForTime(currentPosition));
        mTotalDuration.setText(" / " + FileUtils.stringForTime(totalDuration));
        // The method posts HANDLER_UPDATE_SEEK after 1000 ms, and HandlerCallback calls back into
        // it, which makes the refresh loop.
        Message msg = Message.obtain();
        msg.what = HANDLER_UPDATE_SEEK;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void hideTopBottom() {
        mTop.setVisibility(View.INVISIBLE);
        mBottom.setVisibility(View.INVISIBLE);
        mPlaySpeed.setVisibility(View.INVISIBLE);
    }

    private void showTopBottom() {
        mTop.setVisibility(View.VISIBLE);
        mBottom.setVisibility(View.VISIBLE);
        mPlaySpeed.setVisibility(View.VISIBLE);
    }

    private void autoShowHideController() {
        // The controls hide only when all three are showing. Any other mix becomes fully shown,
        // unless the screen is locked.
        if (mTop.isShown() && mBottom.isShown() && mPlaySpeed.isShown()) {
            hideTopBottom();
        } else if (!isLocked) {
            showTopBottom();
        }
    }

    private void showHideLock() {
        // The lock button is toggled on every single tap, locked or not, so it can always be
        // reached.
        if (mLock.isShown()) {
            mLock.setVisibility(View.INVISIBLE);
        } else {
            mLock.setVisibility(View.VISIBLE);
        }
    }

    private void setLocked() {
        // Locking hides the controls and, through onTouchEvent and onSingleTapUp, stops drags and
        // control toggling. Unlocking shows the controls at once.
        if (isLocked) {
            isLocked = false;
            mLock.setImageResource(R.drawable.ic_unlock);
            showTopBottom();
        } else {
            isLocked = true;
            mLock.setImageResource(R.drawable.ic_lock);
            hideTopBottom();
        }
    }

    private void savePosition() {
        // Nothing happens unless auto-save is on. The time is stored under the current path, so
        // each file keeps its own, and the list index is stored under a fixed key. commit writes
        // before finishPlay calls finish.
        if (mSetsSavePosition) {
            mSavePosition = mVideoView.getCurrentPosition();
            SharedPreferences sp = getSharedPreferences(getString(R.string.sp_save_position), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(mVideoPath, mSavePosition);
            editor.putInt(getString(R.string.sp_save_item_position), mCurrVideoPosition);
            editor.commit();
        }
    }

    private long getPosition() {
        // The result is 0 when saving is off or nothing was stored for this path, so onPrepared
        // then seeks to the start.
        long position = 0;
        if (mSetsSavePosition) {
            SharedPreferences sp = getSharedPreferences(getString(R.string.sp_save_position), Context.MODE_PRIVATE);
            position = sp.getLong(mVideoPath, 0);
        }
        return position;
    }

    private void setBright(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The value is mapped from 0..255 to the window's 0..1 range, so 128 becomes 128 / 255,
        // about 0.502. The same value is also written to the system brightness setting.
        params.screenBrightness = brightness / 255f;
        window.setAttributes(params);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    private int getScreenBrightness() {
        ContentResolver resolver = getContentResolver();
        // 128 is the fallback when the setting cannot be read; the exception is only printed.
        int screenBrightness = 128;
        try {
            screenBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenBrightness;
    }

    private void setBrightMode(int value) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);
    }

    public int getVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int vol) {
        // A flags value of 0 sets the level without showing the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
    }

    private boolean getBooleanSp(String name) {
        SharedPreferences sp = getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getBoolean(name, false);
    }

    private void showExitAlert() {
        // Ok ends playback through finishPlay, which saves the position first; Cancel only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayAct.this);
        builder.setTitle(R.string.dialog_back_title);
        builder.setMessage(R.string.dialog_back_msg);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> finishPlay());
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void finishPlay() {
        // The position is saved while the player can still report it. Pending refresh and speed
        // messages are then cleared, so none run after finish.
        savePosition();
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cleared again for exits that skip finishPlay, so the updateSeek loop
        // stops touching views.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The speed is reset to 1.0 for each prepared source.
        mPlaySpeed.setSpeed(mediaPlayer, 1.0f);
        mLoading.setVisibility(View.GONE);
        mVideoDuration = mVideoView.getDuration();
        // The seek bar counts in milliseconds, the same unit seekTo receives in onProgressChanged
        // and xSlide.
        mSeekBar.setMax((int) mVideoDuration);
        if (mSetsSavePosition) {
            // The player seeks to the stored time, or 0 if none, and onSeekComplete then calls
            // play.
            long restorePosition = getPosition();
            mSeekBar.setProgress((int) restorePosition);
            mVideoView.seekTo(restorePosition);
            mUtils.sout("restorePosition->" + restorePosition + "##seekto->" + mVideoView.getCurrentPosition());
            mVideoView.resume();
        } else {
            // With saving off nothing is playing yet, so this starts playback.
            playOrPause();
        }
        // Starts the once-per-second refresh. Each updateSeek posts the next one, so the loop runs
        // until finishPlay or onDestroy clears the handler.
        updateSeek();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With the setting off, playback simply stops at the end.
        if (mSetsAutoNext) {
            playNext();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Secondary progress is the buffered share of the duration: a 600000 ms video at 50% gives
        // 300000. The product is worked out as a long before the cast.
        long result = mVideoView.getDuration() * percent / 100;
        mSeekBar.setSecondaryProgress((int) result);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int status, int speed) {
        // The method returns true for every status.
        switch (status) {
            // A buffering start pauses playback and shows the spinner; a buffering end hides it
            // and restarts playback, whatever the state was before.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mLoading.setVisibility(View.VISIBLE);
                mVideoView.pause();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mLoading.setVisibility(View.GONE);
                mVideoView.start();
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                if (isNetUri) {
                    // The speed travels as a boxed Integer in msg.obj, and HandlerCallback shows
                    // it as KB/s.
                    Message msg = Message.obtain();
                    msg.what = HANDLER_UPDATE_DOWNLOAD_SPEED;
                    msg.obj = speed;
                    mHandler.sendMessage(msg);
                }
                break;
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Every finished seek restarts playback, including the restore in onPrepared and drags on
        // the seek bar or the screen, so seeking a paused video resumes it.
        play();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorcode, int extra) {
        mUtils.sout("onError->errorcode->" + errorcode);
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress calls from updateSeek and xSlide arrive with
        // fromUser false and are ignored here.
        if (fromUser) {
            mVideoView.seekTo(progress);
        }
    }

    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        switch (btnId) {
            case R.id.back:
                // The back button asks for confirmation only while a video is playing; when
                // paused, a tap on it does nothing.
                if (mVideoView.isPlaying()) {
                    showExitAlert();
                }
                break;
            case R.id.lock:
                setLocked();
                break;
            case R.id.pre:
                // Prev and next stop at the ends of the list with a toast. With a one-entry list,
                // both always show the toast.
                if (mCurrVideoPosition <= 0) {
                    mUtils.sToast(R.string.btn_pre);
                } else {
                    mCurrVideoPosition--;
                    setPreNextPlay(mCurrVideoPosition);
                }
                break;
            case R.id.play_pause:
                playOrPause();
                break;
            case R.id.next:
                if (mCurrVideoPosition >= mVideoList.size() - 1) {
                    mUtils.sToast(R.string.btn_next);
                } else {
                    mCurrVideoPosition++;
                    setPreNextPlay(mCurrVideoPosition);
                }
                break;
            case R.id.mute:
                // Muting sets the stream to 0. Unmuting restores mVolume, the level read in
                // xVolume, not the level in use before muting.
                if (getVolume() > 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    mMute.setImageResource(R.drawable.ic_volume_on);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
                    mMute.setImageResource(R.drawable.ic_volume_mute);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, while drags go to xSlide only when unlocked. Returning
        // true keeps the rest of each gesture coming to this activity.
        mGestureDetector.onTouchEvent(event);
        if (!isLocked) {
            xSlide(event);
        }
        return true;
    }

    // Left edge adjusts brightness, right edge adjusts volume, lower middle seeks.
    private void xSlide(MotionEvent event) {
        // The zone bounds come from the decor view size. A width of 1000 puts brightness below 200
        // and volume above 800, and a touch starting exactly at 200 or 800 falls in no zone.
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Brightness is read again on every event, so each move adds its delta to the value left
        // by the previous move, not to the value at touch down.
        int startBright = getScreenBrightness();
        float adjustBrightZone = 0.2f;
        float adjustVolZone = 0.8f;
        float brightZone = screenWidth * adjustBrightZone;
        float volZone = screenWidth * adjustVolZone;
        // The integer math runs before the float conversion, so a height of 1000 gives 2000 / 3 =
        // 666.
        float progressZone = screenHeight * 2 / 3;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start values are kept in fields so that later move events measure from this
            // touch down.
            startX = event.getX();
            startY = event.getY();
            startVol = getVolume();
            startProgress = mVideoView.getCurrentPosition();
            if (startX < brightZone) {
                mNotifyCard.setVisibility(View.VISIBLE);
                mNotifyImage.setVisibility(View.VISIBLE);
                mNotifyImage.setImageResource(R.drawable.ic_brightness_up_big);
            } else if (startX > volZone) {
                mNotifyCard.setVisibility(View.VISIBLE);
                mNotifyImage.setVisibility(View.VISIBLE);
                mNotifyImage.setImageResource(R.drawable.ic_volume_up_big);
            } else if (startX > brightZone && startX < volZone && startY > progressZone) {
                mNotifyCard.setVisibility(View.VISIBLE);
                mNotifyImage.setVisibility(View.GONE);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger hides the card, whatever zone the drag used.
            mNotifyCard.setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float endX = event.getX();
            float endY = event.getY();
            float disX = endX - startX;
            // disY is positive for an upward drag, because screen y grows downward.
            float disY = startY - endY;
            if (startX < brightZone) {
                // This step divides by the width. With width 1000 and disY 300 the delta is 3, so
                // 128 becomes 131 and shows as 131 * 100 / 255, which is 51%. The result is
                // clamped to 0..255.
                int deltaBrightness = (int) (disY / screenWidth * 10);
                int endBrightness = Math.min(Math.max(startBright + deltaBrightness, 0), 255);
                int endBrightnessPersent = (int) (endBrightness * 100 / 255f);
                mNotifyText.setText(endBrightnessPersent + "%");
                setBright(endBrightness);
            } else if (startX > volZone) {
                // startVol is read at the down event. Each 120 px of upward drag adds one step.
                // With startVol 10 and disY 240: 2 + 10 = 12.
                int endVol = (int) (disY / 120 + startVol);
                // The volume is clamped to 0..maxVolume. The percentage uses integer division, so
                // 12 of 15 shows 80%.
                if (endVol > maxVolume) {
                    endVol = maxVolume;
                } else if (endVol < 0) {
                    endVol = 0;
                }
                mNotifyText.setText(endVol * 100 / maxVolume + "%");
                setVolume(endVol);
            } else if (startX > brightZone && startX < volZone && startY > progressZone) {
                long totalDuration = mVideoView.getDuration();
                // The offset is the horizontal drag as a share of screen width times the duration,
                // added to the position read at the down event. With width 1000, disX 100 and a
                // 600000 ms video, that adds 60000 ms.
                long endProgress = (long) (startProgress + disX / screenWidth * totalDuration);
                // The target is clamped to 0..duration, then sought and copied to the seek bar,
                // and onSeekComplete resumes playback.
                if (endProgress > totalDuration) {
                    endProgress = totalDuration;
                } else if (endProgress < 0) {
                    endProgress = 0;
                }
                mNotifyText.setText(FileUtils.stringForTime((int) endProgress));
                mVideoView.seekTo(endProgress);
                mSeekBar.setProgress((int) endProgress);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. A first press, or one more than 2 s after the
            // last, only shows a toast and records the time; because mExitTime starts at 0, the
            // very first press always takes this branch.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                mUtils.sToast(R.string.exit_twice);
                mExitTime = System.currentTimeMillis();
            } else {
                finishPlay();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // While locked, a tap only toggles the lock button.
            if (!isLocked) {
                autoShowHideController();
            }
            showHideLock();
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The first tap of a double tap also reaches onSingleTapUp, so the controls toggle as
            // well.
            playOrPause();
            return super.onDoubleTap(e);
        }
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets the Handler's own handleMessage run after this callback.
            switch (msg.what) {
                case HANDLER_UPDATE_SEEK:
                    updateSeek();
                    break;
                case HANDLER_UPDATE_DOWNLOAD_SPEED:
                    if (isNetUri) {
                        // The cast matches the Integer that onInfo stores in msg.obj.
                        int speed = (Integer) msg.obj;
                        mNetSpeed.setVisibility(View.VISIBLE);
                        mNetSpeed.setText(speed + "KB/s");
                    }
                    break;
            }
            return false;
        }
    }

    private static final String TAG = PlayAct.class.getSimpleName();

    /**
     * These message codes are shared by updateSeek, onInfo and HandlerCallback.
     */
    private static final int HANDLER_UPDATE_SEEK = 1;
    private static final int HANDLER_UPDATE_DOWNLOAD_SPEED = 2;

    private MainUtils mUtils;

    /**
     * When the source came as intent data, the list holds only that file. mCurrVideoPosition
     * indexes into the list and must stay within its bounds.
     */
    private ArrayList<File> mVideoList;
    private File mVideo;
    private int mCurrVideoPosition;
    private Uri mVideoUri = null;
    /**
     * The current file path or URI string, which is also the key for saved positions.
     */
    private String mVideoPath;
    private String mVideoTitle;
    private long mVideoDuration;
    private boolean mSetsAutoNext;
    private boolean mSetsSavePosition;
    private long mSavePosition;
    /**
     * Set once in xData. It hides prev and next, shows the download label and picks the buffer
     * size.
     */
    private boolean isNetUri;

    private SuperVideoView mVideoView;
    private AppCompatSeekBar mSeekBar;
    private SuperSpeed mPlaySpeed;
    private TextView mTitle;
    private ImageButton mPlay;
    private ImageButton mPre;
    private ImageButton mNext;
    private ImageButton mMute;
    private TextView mCurrentDuration;
    private TextView mTotalDuration;
    private RelativeLayout mTop;
    private LinearLayout mBottom;
    private AudioManager mAudioManager;
    private GestureDetector mGestureDetector;
    private ProgressBar mLoading;
    private ImageButton mLock;
    /**
     * When true, the controls stay hidden and xSlide is skipped.
     */
    private boolean isLocked = false;
    /**
     * Overwritten in xVolume; it holds the level that unmute restores.
     */
    private int mVolume = -1;
    private float mBrightness = -1f;
    private int mMaxVolume;
    /**
     * The touch-down point and values, shared between the down and move events of one drag in
     * xSlide.
     */
    private float startX;
    private float startY;
    private int startVol;
    private long startProgress;
    private CardView mNotifyCard;
    private ImageView mNotifyImage;
    private TextView mNotifyText;
    private TextView mNetSpeed;

    /**
     * The handler is built with the activity, so its messages run on the thread that creates the
     * activity, and both message kinds go through HandlerCallback.
     */
    private Handler mHandler = new Handler(new HandlerCallback());

    /**
     * The time of the last back press that did not exit, in System.currentTimeMillis units.
     */
    private long mExitTime = 0;
}
