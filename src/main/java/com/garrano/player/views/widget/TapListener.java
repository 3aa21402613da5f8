/*
 * Gesture listener that forwards each double tap to a callback given at construction.
 */
package com.garrano.player.views.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapListener extends GestureDetector.SimpleOnGestureListener {
    private OnDoubleTapListener mDoubleTapListener;

    public TapListener(OnDoubleTapListener onDoubleTapListener) {
        mDoubleTapListener = onDoubleTapListener;
    }

    public interface OnDoubleTapListener {
        void onDouble();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mDoubleTapListener.onDouble();
        // Returning true marks the double tap as handled by the detector.
        return true;
    }
}
