/*
 * Stand-in for MPAndroidChart's ColorTemplate (not served): a few sets of slice colours of our own.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 235, 160), Color.rgb(255, 245, 150), Color.rgb(255, 205, 140),
            Color.rgb(140, 230, 250), Color.rgb(255, 150, 165)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(215, 80, 130), Color.rgb(255, 150, 0), Color.rgb(245, 200, 85),
            Color.rgb(105, 165, 135), Color.rgb(50, 130, 180)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 50, 50), Color.rgb(50, 150, 200), Color.rgb(240, 190, 0),
            Color.rgb(100, 170, 50), Color.rgb(170, 90, 180)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(205, 235, 235), Color.rgb(160, 210, 210), Color.rgb(120, 185, 190),
            Color.rgb(75, 140, 145), Color.rgb(40, 95, 105)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(65, 90, 130), Color.rgb(125, 160, 160), Color.rgb(210, 190, 150),
            Color.rgb(190, 150, 120), Color.rgb(180, 110, 90)};

    public static int getHoloBlue() {
        // This gives rgb(50, 180, 230), where the library's holo blue is rgb(51, 181, 229).
        return Color.rgb(50, 180, 230);
    }
}
