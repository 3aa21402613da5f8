/*
 * Toolbar that also feeds each touch event to a GestureDetector wrapping a TapListener built from
 * the listener given to setOnTwoTapListener. Until that setter runs there is no detector and
 * touches go straight to Toolbar; calling it again replaces the detector.
 */
package com.garrano.player.views.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Toolbar that reports a double tap
 */
public class SuperToolbar extends Toolbar {
    private GestureDetector mGestureDetector;

    public SuperToolbar(Context context) {
        this(context, null);
    }

    public SuperToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public SuperToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTwoTapListener(TapListener.OnDoubleTapListener listener) {
        mGestureDetector = new GestureDetector(getContext(), new TapListener(listener));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        // The detector's result is ignored, so Toolbar alone decides whether the event is
        // consumed.
        return super.onTouchEvent(ev);
    }
}
