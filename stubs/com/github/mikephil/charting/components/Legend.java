/*
 * Stand-in for MPAndroidChart's Legend (not served): where PieChart draws the legend and how far
 * apart its entries stand, in dp.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
