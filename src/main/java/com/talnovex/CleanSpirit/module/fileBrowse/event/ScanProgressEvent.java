/*
 * Carries one float progress value, fixed at construction and read through getProgress.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.event;

public class ScanProgressEvent {
    private float progress;

    public ScanProgressEvent(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
}
