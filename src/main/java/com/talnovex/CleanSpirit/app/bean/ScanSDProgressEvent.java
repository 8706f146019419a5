/*
 * Event carrying one integer progress value, fixed at construction with no setter.
 */
package com.talnovex.CleanSpirit.app.bean;

public class ScanSDProgressEvent {


    private int progress;

    public ScanSDProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
