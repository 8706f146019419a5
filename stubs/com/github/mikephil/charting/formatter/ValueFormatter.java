/*
 * Stand-in for MPAndroidChart's ValueFormatter (not served): turns a slice's value into its text.
 */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
