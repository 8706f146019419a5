/*
 * TextView that always reports itself as focused, so a marquee ellipsize setting keeps scrolling
 * even when another view has focus; only the XML-inflation constructor is provided.
 */
package com.talnovex.CleanSpirit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要焦点也能滚动的跑马灯 TextView
 */
public class CustomMarqueeTextView extends TextView {
    public CustomMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
