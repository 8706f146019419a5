/*
 * Callback through which the presenter delivers the computed five-value memory list.
 */
package com.talnovex.CleanSpirit.module.memoryChart.view;

import java.util.ArrayList;

public interface MemoryChartView {
    void onUpdateChart(ArrayList<Long> memoryChartData);
}
