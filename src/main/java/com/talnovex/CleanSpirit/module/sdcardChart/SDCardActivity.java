/*
 * Builds the chart once, at creation. getStorageData folds the ScanSD path sizes into one size per
 * folder and subtracts those sizes from the used space. Each part then goes to addPart, which
 * filters it and gives it the next x index. With percent values on, only the ratios between slice
 * sizes matter on screen.
 */
package com.talnovex.CleanSpirit.module.sdcardChart;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.utils.SDCardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Storage as a pie: each top-level folder of the SD card (sizes from the du scan), the rest of the
 * used space and the free space. Parts under 0.5% are left out, as in the memory chart.
 */
public class SDCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard_chart_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PieChart chart = new PieChart(this);
        ((FrameLayout) findViewById(R.id.chartContainer)).addView(chart);
        chart.setUsePercentValues(true);
        chart.setDescription(getString(R.string.sdcard_chart));
        chart.setData(getStorageData());
    }

    private PieData getStorageData() {
        String root = SDCardUtils.getSDCardPath() + "/";
        // The TreeMap keeps folder names sorted, so the folder slices appear in name order.
        Map<String, Long> folders = new TreeMap<>();
        SparseArray<List<FileBean>> sizePaths = ScanSD.getSizePahts();
        for (int i = 0; i < sizePaths.size(); i++) {
            for (FileBean bean : sizePaths.valueAt(i)) {
                if (bean.getPath().startsWith(root)) {
                    // du lists a folder before its parents; the largest entry under a top-level
                    // folder is that folder itself.
                    String name = bean.getPath().substring(root.length()).split("/")[0];
                    // With root R/, a path R/DCIM/Camera gives the name DCIM. Keeping the largest
                    // size seen for each name, stored as getSize() times 1024, leaves each folder
                    // with its own total.
                    Long size = folders.get(name);
                    if (size == null || size < bean.getSize() * 1024) {
                        folders.put(name, bean.getSize() * 1024);
                    }
                }
            }
        }
        // Used space is total minus free. Subtracting each folder's size leaves the used space
        // outside the listed folders; if the folders add up to more, other goes negative and
        // addPart drops it.
        long total = SDCardUtils.getAllSize();
        long free = SDCardUtils.getAvailaleSize();
        long other = total - free;
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        for (Map.Entry<String, Long> folder : folders.entrySet()) {
            other -= folder.getValue();
            addPart(xVals, yVals, folder.getKey(), folder.getValue(), total);
        }
        addPart(xVals, yVals, getString(R.string.sdcard_other), other, total);
        addPart(xVals, yVals, getString(R.string.idle), free, total);

        // The data set gets an empty label, and three ColorTemplate palettes are joined into one
        // color list for the slices.
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(3f);
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.GRAY);
        return data;
    }

    /**
     * A part is kept only above 0.5% of the total: with a total of 1000, a size of 4 (0.004) is
     * dropped and a size of 6 (0.006) is kept. The x index is taken before the name is added, so
     * entry i always matches label i.
     */
    private void addPart(List<String> xVals, List<Entry> yVals, String name, long size, long total) {
        if ((float) size / total > 0.005) {
            yVals.add(new Entry(size, xVals.size()));
            xVals.add(name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
