/*
 * Shows a loading spinner while the presenter computes memory usage, then draws a pie chart of it.
 * onCreate starts the presenter. When the presenter calls back onUpdateChart, the chart is built,
 * filled through addData, and made visible, and the loading layout is hidden. A button then opens
 * BackAppActivity and closes this screen. onResume and onPause report page views to analytics.
 */
package com.talnovex.CleanSpirit.module.memoryChart.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.umeng.analytics.MobclickAgent;
import com.victor.loading.rotate.RotateLoading;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryChart.presenter.MemoryChartPresenter;
import com.talnovex.CleanSpirit.module.memoryClean.BackAppActivity;

import java.util.ArrayList;

public class MemoryChartActivity extends AppCompatActivity implements OnChartValueSelectedListener, MemoryChartView {

    private PieChart mChart;
    private FrameLayout chartContainer;
    private View mLoadingLayout;

    private MemoryChartPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_chart_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mLoadingLayout = findViewById(R.id.loading_layout);
        RotateLoading rotateLoading = (RotateLoading) findViewById(R.id.image_loading);
        if (rotateLoading != null) {
            rotateLoading.start();
        }
        mPresenter = new MemoryChartPresenter(this);
        // The application context is passed because the presenter keeps it while the background
        // work runs.
        mPresenter.getBackApps(getApplicationContext());
    }

    /**
     * Creates a fresh PieChart and adds it to the container on every call. It runs from
     * onUpdateChart, before mChart is used.
     */
    private void initUI() {
        chartContainer = (FrameLayout) findViewById(R.id.chartContainer);

        mChart = new PieChart(this);

        chartContainer.addView(mChart);

        // Values are already multiplied by 100 in addData, so the chart must not convert them to
        // percentages again.
        mChart.setUsePercentValues(false);
        mChart.setDescription(getString(R.string.memory_chart));

        mChart.setDrawHoleEnabled(true);
        // Both radii are percentages of the pie radius. The transparent ring, at 70, is drawn just
        // outside the hole, at 66.
        mChart.setHoleRadius(66);
        mChart.setTransparentCircleRadius(70);
        mChart.setRotation(0);
        mChart.setRotationEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("内存图表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("内存图表");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow simply closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onUpdateChart(ArrayList<Long> memoryChartData) {
        initUI();
        addData(memoryChartData);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        mLoadingLayout.setVisibility(View.GONE);
        mChart.setVisibility(View.VISIBLE);

        View cleanApp = findViewById(R.id.clean_app);
        cleanApp.setVisibility(View.VISIBLE);
        cleanApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openBackAppActivity = new Intent(MemoryChartActivity.this, BackAppActivity.class);
                MemoryChartActivity.this.startActivity(openBackAppActivity);
                // Finishing here leaves only BackAppActivity on top after the switch.
                MemoryChartActivity.this.finish();
            }
        });
    }

    /**
     * Reads the presenter's list by index: 0 total, 1 built-in apps, 2 user apps, 3 free memory, 4
     * remainder, which is labelled system. Each part is divided by the total and kept only above
     * 0.005. For a total of 2000 and a remainder of 500, the system slice becomes 0.25 and is
     * shown as 25. A zero total gives NaN for a zero part, which fails the test and is dropped,
     * and Infinity for a positive part, which passes.
     */
    private void addData(ArrayList<Long> memoryChartData) {

        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<Float> percentList = new ArrayList<>(4);
        ArrayList<String> typeList = new ArrayList<>();

        //系统内存占用超过0.5%才算
        float percentOfSystem = (float) memoryChartData.get(4) / memoryChartData.get(0);
        if (percentOfSystem > 0.005){
            percentList.add(100 * percentOfSystem);
            typeList.add(getString(R.string.system));
        }

        //内建应用占用超过0.5%才算
        float percentOfBuildInApp = (float) memoryChartData.get(1) / memoryChartData.get(0);
        if (percentOfBuildInApp > 0.005){
            percentList.add(100 * percentOfBuildInApp);
            typeList.add(getString(R.string.build_in_app));
        }

        //用户应用占用超过0.5%才算
        float percentOfUserApp = (float) memoryChartData.get(2) / memoryChartData.get(0);
        if (percentOfUserApp > 0.005){
            percentList.add(100 * percentOfUserApp);
            typeList.add(getString(R.string.user_app));
        }

        //空闲内存占用超过0.5%才算
        float percentOfFreeMemory = (float) memoryChartData.get(3) / memoryChartData.get(0);
        if (percentOfFreeMemory > 0.005){
            percentList.add(100 * percentOfFreeMemory);
            typeList.add(getString(R.string.idle));
        }

        //进行切片
        for (int i = 0; i < percentList.size(); i++) {
            yVals1.add(new Entry(percentList.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < typeList.size(); i++)
            xVals.add(typeList.get(i));

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add many colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Several templates are concatenated so that there are always more colors than the four
        // possible slices.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // The formatter only appends the percent sign; the numbers were already scaled to 0–100
        // above.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.GRAY);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }
}
