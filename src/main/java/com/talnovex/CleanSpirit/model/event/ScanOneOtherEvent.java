/*
 * Holds a single public, mutable int that the constructor sets and anyone may change.
 */
package com.talnovex.CleanSpirit.model.event;

public class ScanOneOtherEvent {
    public int num;

    public ScanOneOtherEvent(int num) {
        this.num = num;
    }
}
