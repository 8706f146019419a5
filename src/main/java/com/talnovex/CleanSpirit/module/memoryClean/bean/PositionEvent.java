/*
 * Event holding an x, y pair in public mutable float fields.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

public class PositionEvent {
    public float x;
    public float y;

    public PositionEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
