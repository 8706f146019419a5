/*
 * Carries one size value, fixed at construction and read through getSize.
 */
package com.talnovex.CleanSpirit.module.appCache.bean;

public class AppCacheCleanEvent {
    private long size;

    public AppCacheCleanEvent(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
