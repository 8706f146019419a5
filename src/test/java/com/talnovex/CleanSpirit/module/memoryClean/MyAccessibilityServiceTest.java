/*
 * Drives the accessibility service through a force-stop flow by showing it fake settings windows.
 * The helper show builds a root holding one enabled node with a chosen view id. It installs that
 * root as the active window and sends a window-state-changed event from the settings package, so
 * the service reacts as if that page had opened. The test picks the static action first, then
 * shows the app-details page and the confirm dialog in turn, checking node clicks and the global
 * back.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {

    /**
     * Robolectric creates the service through its lifecycle, so shadowOf can record the global
     * actions it performs.
     */
    private MyAccessibilityService mService = Robolectric.setupService(MyAccessibilityService.class);

    /** A settings window whose root holds one node with the given view id. */
    private AccessibilityNodeInfo show(String id) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(id);
        node.setEnabled(true);
        shadowOf(root).addChild(node);
        // The root is installed before the event goes out, so the service finds the node while it
        // handles that event.
        shadowOf(mService).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        mService.onAccessibilityEvent(event);
        return node;
    }

    @Test
    public void stopsTheAppOnItsDetailsPageAndGoesBack() {
        // The action is static state on the service class, so it has to be chosen before any event
        // arrives.
        MyAccessibilityService.setAction(MyAccessibilityService.State.STOP_APP);
        AccessibilityNodeInfo stop = show("com.android.settings:id/force_stop_button");
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(stop).getPerformedActions());
        // Back must not fire yet, because the flow is only half done until the confirm dialog's
        // button1 is clicked.
        assertTrue(shadowOf(mService).getGlobalActionsPerformed().isEmpty());

        // The second window holds the confirm button; clicking it must also trigger exactly one
        // global back.
        AccessibilityNodeInfo ok = show("android:id/button1");
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(mService).getGlobalActionsPerformed());

        // Once done, later settings pages are left alone.
        assertTrue(shadowOf(show("com.android.settings:id/force_stop_button")).getPerformedActions().isEmpty());
    }
}
