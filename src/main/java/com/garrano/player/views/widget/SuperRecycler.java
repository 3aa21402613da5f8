/*
 * RecyclerView that calls a registered callback when a downward scroll leaves no more content
 * below; with no callback set, scrolling behaves as in the base class. scrollToTop jumps to
 * adapter position 0 without animation.
 */
package com.garrano.player.views.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that reports reaching the end of the list
 */
public class SuperRecycler extends RecyclerView {
    private OnBottomCallback mOnBottomCallback;

    public interface OnBottomCallback {
        void onBottom();
    }

    public SuperRecycler(Context context) {
        this(context, null);
    }

    public SuperRecycler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecycler(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBottomCallback(OnBottomCallback onBottomCallback) {
        mOnBottomCallback = onBottomCallback;
    }

    /**
     * dy above zero means the content moved toward its end, so upward scrolls and layout passes
     * with dy 0 never fire the callback.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A scroll down that leaves nothing more below has reached the end.
        if (dy > 0 && !canScrollVertically(1) && mOnBottomCallback != null) {
            mOnBottomCallback.onBottom();
        }
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }
}
