/*
 * Holds a single public, mutable int that the constructor sets and anyone may change.
 */
package com.talnovex.CleanSpirit.model.event;

public class ScanOneAppCacheEvent {
    public int num;

    public ScanOneAppCacheEvent(int num) {
        this.num = num;
    }
}
