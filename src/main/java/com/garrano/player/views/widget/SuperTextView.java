package com.garrano.player.views.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * It just can scroll itself
 */
public class SuperTextView extends TextView {
    private boolean isStop = false;
    private int textWidth;//the width of text
    private int currScrollX;
    private boolean isMeasure = false;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //report focus while marquee is set so the text keeps scrolling
    public boolean isFocused() {
        // Marquee text only scrolls while its view counts as focused; claiming focus lets several
        // marquee views scroll at once, while other ellipsize modes report real focus.
        return getEllipsize() == TextUtils.TruncateAt.MARQUEE || super.isFocused();
    }
}
