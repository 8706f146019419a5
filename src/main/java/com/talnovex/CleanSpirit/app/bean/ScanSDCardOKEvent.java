/*
 * Event carrying one long time value, fixed when constructed.
 */
package com.talnovex.CleanSpirit.app.bean;

public class ScanSDCardOKEvent {

    private long time;

    public ScanSDCardOKEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
