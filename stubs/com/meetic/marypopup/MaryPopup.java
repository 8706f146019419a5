/*
 * Stand-in for the MaryPopup library (com.meetic.marypopup), which no registry serves: a plain
 * overlay that shows a layout over the activity's content. Only the members the app calls; the
 * drag, scale and grow-from-view animations of the library are not rebuilt.
 */
package com.meetic.marypopup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MaryPopup {
    private final Activity activity;
    private boolean cancellable;
    private boolean center;
    private int blackOverlayColor;
    private int backgroundColor;
    private int layoutId;
    private FrameLayout overlay;

    private MaryPopup(Activity activity) {
        this.activity = activity;
    }

    public static MaryPopup with(Activity activity) {
        return new MaryPopup(activity);
    }

    public MaryPopup cancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public MaryPopup draggable(boolean draggable) {
        return this;
    }

    public MaryPopup center(boolean center) {
        this.center = center;
        return this;
    }

    public MaryPopup scaleDownDragging(boolean scaleDownDragging) {
        return this;
    }

    public MaryPopup fadeOutDragging(boolean fadeOutDragging) {
        return this;
    }

    public MaryPopup blackOverlayColor(int color) {
        this.blackOverlayColor = color;
        return this;
    }

    public MaryPopup backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public MaryPopup content(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public MaryPopup from(View view) {
        return this;
    }

    public void show() {
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(blackOverlayColor);
        overlay.setClickable(true);
        if (cancellable) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(true);
                }
            });
        }
        View content = LayoutInflater.from(activity).inflate(layoutId, overlay, false);
        content.setBackgroundColor(backgroundColor);
        content.setClickable(true);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (center) params.gravity = Gravity.CENTER;
        overlay.addView(content, params);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isOpened() {
        return overlay != null;
    }

    public void close(boolean animated) {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }
}
