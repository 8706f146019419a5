/*
 * Fluent builder for DisplayOptions; each setter returns the builder so calls can be chained
 * before build.
 */
package com.cyroza.engine.support.scan.core.loader;

import android.graphics.drawable.Drawable;

public final class DisplayOptionsBuilder {
    private String failLabel;
    private Drawable iconDrawable;

    public DisplayOptionsBuilder iconResource(int iconResource) {
        return this;
    }

    public DisplayOptionsBuilder failLabel(String failLabel) {
        this.failLabel = failLabel;
        return this;
    }

    public DisplayOptionsBuilder iconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public DisplayOptionsBuilder loadingLabel(String loadingLabel) {
        return this;
    }

    /**
     * Each call creates a new DisplayOptions from the current failLabel and iconDrawable, so one
     * builder can build several.
     */
    public DisplayOptions build() {
        return new DisplayOptions(failLabel, iconDrawable);
    }
}
