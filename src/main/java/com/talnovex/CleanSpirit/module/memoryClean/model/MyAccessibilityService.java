/*
 * A static state machine drives the service: setAction arms it from outside, and each event from
 * the settings package moves it on. In STOP_APP it looks for the force-stop button in the active
 * window and clicks it if enabled, moving to CONFIRM. If the button is present but disabled it
 * resets and goes back. In CONFIRM it waits for the dialog's positive button. Events from other
 * packages, or any event while in NONE, are ignored.
 */
package com.talnovex.CleanSpirit.module.memoryClean.model;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Stops the app shown by the system's app-details page when BackAppActivity has set STOP_APP:
 * presses "Force stop", confirms the dialog and goes back to the list.
 */
public class MyAccessibilityService extends AccessibilityService {

    private static final String FORCE_STOP_ID = "com.android.settings:id/force_stop_button";
    private static final String DIALOG_OK_ID = "android:id/button1";

    public enum State {
        NONE, STOP_APP, CONFIRM
    }

    /**
     * Static so setAction works without a service instance; one state is shared by the whole
     * process.
     */
    private static State sAction = State.NONE;

    public static void setAction(State action) {
        sAction = action;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (sAction == State.NONE || !"com.android.settings".equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (sAction == State.STOP_APP) {
            AccessibilityNodeInfo stop = findById(root, FORCE_STOP_ID);
            if (stop != null && stop.isEnabled()) {
                stop.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                sAction = State.CONFIRM;
            } else if (stop != null) {
                sAction = State.NONE;
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        } else {
            AccessibilityNodeInfo ok = findById(root, DIALOG_OK_ID);
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                sAction = State.NONE;
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        }
    }

    /**
     * Depth-first, parent before children, returning the first node whose view id matches; a null
     * root or child yields null.
     */
    private AccessibilityNodeInfo findById(AccessibilityNodeInfo node, String id) {
        if (node == null || id.equals(node.getViewIdResourceName())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findById(node.getChild(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
        // An interruption disarms the service so a later settings event does nothing.
        sAction = State.NONE;
    }
}
