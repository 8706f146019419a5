/*
 * Carries one size value, fixed at construction and read through getSize.
 */
package com.talnovex.CleanSpirit.module.depthCleanUp.bean;

public class DepthCleanEvent {
    private long size;

    public DepthCleanEvent(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
