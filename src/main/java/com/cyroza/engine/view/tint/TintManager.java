/*
 * Adds a hidden full-width view, as tall as the status bar, to the top of an Activity's decor
 * view; enable, disable and setTintColor then show, hide and colour that view.
 */
package com.cyroza.engine.view.tint;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TintManager {
    private final Config config;
    private final View tintView;

    public TintManager(Activity activity) {
        config = new Config(activity.getResources());
        tintView = new View(activity);
        // Height comes from the Config read just above, which is 0 when the system dimension is
        // missing.
        tintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                config.getStatusBarHeight(), Gravity.TOP));
        // Stays hidden until enable is called.
        tintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
    }

    public void enable() {
        tintView.setVisibility(View.VISIBLE);
    }

    public void disable() {
        tintView.setVisibility(View.GONE);
    }

    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Reads the status bar height once at construction and keeps it.
     */
    public static final class Config {
        private final int statusBarHeight;

        Config(Resources resources) {
            // Looks up the framework dimension by name; getIdentifier returns 0 when it is not
            // found, giving a height of 0.
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
