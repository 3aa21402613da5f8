/*
 * Subclasses Vitamio's VideoView without adding behavior; each of its three constructors passes
 * straight to the matching superclass one, so layouts can inflate it.
 */
package com.garrano.player.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

/**
 * 播放界面的视频控件
 */
public class SuperVideoView extends VideoView {

    public SuperVideoView(Context context) {
        super(context);
    }

    public SuperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
