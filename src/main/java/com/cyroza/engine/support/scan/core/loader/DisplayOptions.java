package com.cyroza.engine.support.scan.core.loader;

import android.graphics.drawable.Drawable;

/**
 * Immutable pair of a failure label and an icon; its package-private constructor is used by the
 * builders in this package.
 */
public final class DisplayOptions {
    public final String failLabel;
    public final Drawable iconDrawable;

    DisplayOptions(String failLabel, Drawable iconDrawable) {
        this.failLabel = failLabel;
        this.iconDrawable = iconDrawable;
    }
}
