/*
 * Holds a single public, mutable int that the constructor sets and anyone may change.
 */
package com.talnovex.CleanSpirit.model.event;

public class ScanOneImageEvent {
    public int num;

    public ScanOneImageEvent(int num) {
        this.num = num;
    }
}
