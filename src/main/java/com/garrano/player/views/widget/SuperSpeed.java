/*
 * Compound widget with minus and plus buttons and a label that steps a media player's playback
 * speed. Each click moves the float end by 0.1 within 0.5 to 2.0 and pushes it through setSpeed,
 * which updates both the label and the player. A player must first be supplied by setMediaPlayer
 * or the two-argument setSpeed, since setSpeed does nothing without one.
 */
package com.garrano.player.views.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.player.R;
import com.garrano.player.utils.MainUtils;

import io.vov.vitamio.MediaPlayer;

import java.text.DecimalFormat;

/**
 * 速度管理
 */
public class SuperSpeed extends LinearLayout implements View.OnClickListener {

    private static final String TAG = SuperSpeed.class.getSimpleName();
    private MainUtils mUtils;
    private MediaPlayer mMp = null;

    private static final float DEFAULT_SPEED_MIN = 0.5f;
    private static final float DEFAULT_SPEED_MAX = 2.0f;
    private static final float DEFAULT_SPEED_STEP = 0.1f;
    private static final float DEFAULT_SPEED = 1.0f;
    float end = DEFAULT_SPEED;

    private LinearLayout mView;
    private ImageButton mMinus;
    private ImageButton mPlus;
    private TextView mSpeed;

    public SuperSpeed(Context context) {
        this(context, null);
    }

    public SuperSpeed(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperSpeed(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mUtils = new MainUtils(context, TAG);
        // With attachToRoot true, inflate returns this view itself, and the children must exist
        // before xViews looks them up.
        mView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.speed, this, true);
        xViews();
    }

    public void setMediaPlayer(MediaPlayer mp) {
        mMp = mp;
    }

    private void xViews() {
        xPlus();
        xMinus();
        xSpeed();
    }

    private void xSpeed() {
        mSpeed = (TextView) findViewById(R.id.speed_tv);
    }

    public void setSpeed(MediaPlayer mp, float speed) {
        mMp = mp;
        setSpeed(speed);
    }

    public void setSpeed(float speed) {
        // With no player nothing changes, not even the label, although onClick has already moved
        // end.
        if (mMp != null) {
            // The label rounds to one decimal, so a float sum that is slightly off 1.2 still shows
            // as 1.2.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            mSpeed.setText(decimalFormat.format(speed));
            mMp.setPlaybackSpeed(speed);
            mUtils.sout("speed->" + speed);
        }
    }

    private void xMinus() {
        mMinus = (ImageButton) findViewById(R.id.speed_minus);
        mMinus.setOnClickListener(this);
    }

    private void xPlus() {
        mPlus = (ImageButton) findViewById(R.id.speed_plus);
        mPlus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //speed limit
        switch (id) {
            case R.id.speed_plus:
                end += DEFAULT_SPEED_STEP;
                // Any step past 2.0 is pulled back to 2.0 and shows the max toast, so repeated
                // clicks at the top keep the speed at 2.0.
                if (end > DEFAULT_SPEED_MAX) {
                    end = DEFAULT_SPEED_MAX;
                    mUtils.sToast(R.string.speed_max);
                }
                setSpeed(end);
                break;
            case R.id.speed_minus:
                end -= DEFAULT_SPEED_STEP;
                // The bottom works the same way: a value below 0.5 resets to 0.5 and shows the min
                // toast.
                if (end < DEFAULT_SPEED_MIN) {
                    end = DEFAULT_SPEED_MIN;
                    mUtils.sToast(R.string.speed_min);
                }
                setSpeed(end);
                break;
        }
        mUtils.sout("end speed->" + end);
    }
}
