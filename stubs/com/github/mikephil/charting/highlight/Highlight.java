/*
 * Stand-in for MPAndroidChart's Highlight (not served): the type of a selected value; the app only
 * passes it through its listener and clears highlights with null.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
