/*
 * Holds a single public, mutable int that the constructor sets and anyone may change.
 */
package com.talnovex.CleanSpirit.model.event;

public class ScanOneVideoEvent {
    public int videoNum;

    public ScanOneVideoEvent(int videoNum) {
        this.videoNum = videoNum;
    }
}
