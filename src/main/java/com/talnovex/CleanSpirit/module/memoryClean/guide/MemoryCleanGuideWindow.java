/*
 * Shows a full-screen floating guide window through the StandOut library. Tapping the OK view
 * stores "guide_ok" as true in shared preferences and then stops the service, which removes the
 * window. The window takes the display's width and height, can be dragged by its body and does not
 * take focus. Its persistent notification carries a close intent for the same window id.
 */
package com.talnovex.CleanSpirit.module.memoryClean.guide;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.utils.SPUtils;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class MemoryCleanGuideWindow extends StandOutWindow{

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout is added into frame, and the returned view is
        // frame itself; findViewById then searches the inflated content inside it.
        View view = inflater.inflate(R.layout.back_app_clean_gudie_activity, frame, true);
        View ok = view.findViewById(R.id.clean_guide_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before stopSelf so it is stored even though the service ends
                // right after.
                SPUtils.put(getApplicationContext(), "guide_ok", true);
                stopSelf();
            }
        });

    }

    @Override
    public String getAppName() {
        return "MemoryCleanGuideWindow";
    }

    @Override
    public int getAppIcon() {
        return android.R.drawable.ic_menu_close_clear_cancel;
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {

        // full-screen window
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);

        // Uses the raw display size, so the window covers the whole screen.
        int mWidth = wm.getDefaultDisplay().getWidth();
        int mHeight = wm.getDefaultDisplay().getHeight();
        return new StandOutWindow.StandOutLayoutParams(id, mWidth, mHeight,
                Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public int getFlags(int id) {
        // Keeps the superclass flags and adds body dragging; with focus disabled, the window does
        // not take key input from the app beneath it.
        return super.getFlags(id)
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return "Click to close the CleanTopWindow";
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // The close intent targets this window class and id, so tapping the notification closes
        // this window.
        return StandOutWindow.getCloseIntent(this, MemoryCleanGuideWindow.class, id);
    }

}
