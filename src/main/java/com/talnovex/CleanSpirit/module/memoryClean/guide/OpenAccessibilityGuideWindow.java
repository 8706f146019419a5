/*
 * Runs the same guide layout as a StandOut floating window service. The layout is inflated
 * straight into the window frame, and OK stops the whole service, not only this window.
 */
package com.talnovex.CleanSpirit.module.memoryClean.guide;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talnovex.CleanSpirit.R;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * The floating form of OpenAccessibilityGuideActivity.
 */
public class OpenAccessibilityGuideWindow extends StandOutWindow {

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.open_accessibility_guide, frame, true);
        view.findViewById(R.id.open_access_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
    }

    @Override
    public String getAppName() {
        return "OpenAccessibilityGuideWindow";
    }

    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window window) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The window takes the default display's full width and height in pixels.
        return new StandOutLayoutParams(id, wm.getDefaultDisplay().getWidth(),
                wm.getDefaultDisplay().getHeight(), Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public int getFlags(int id) {
        // Adds FLAG_WINDOW_FOCUSABLE_DISABLE to the StandOut defaults so the window doesn't take
        // focus.
        return super.getFlags(id) | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to close the OpenAccessibilityGuideWindow";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // Tapping the persistent notification sends StandOut's close intent for this window id.
        return StandOutWindow.getCloseIntent(this, OpenAccessibilityGuideWindow.class, id);
    }
}
