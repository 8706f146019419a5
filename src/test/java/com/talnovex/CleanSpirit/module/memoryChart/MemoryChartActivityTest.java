/*
 * A single Robolectric test checks that MemoryChartActivity draws memory use as a pie of system,
 * built-in apps, user apps and idle memory. Process and memory data come from the
 * MemoryTestShadows shadows, and free memory from the ActivityManager shadow. It also checks that
 * the clean button starts BackAppActivity and finishes the chart screen.
 */
package com.talnovex.CleanSpirit.module.memoryChart;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryChart.view.MemoryChartActivity;
import com.talnovex.CleanSpirit.module.memoryClean.BackAppActivity;
import com.talnovex.CleanSpirit.utils.MemoryTestShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * instrumentedPackages lets the shadows apply to classes in the app's utils package as well as to
 * framework classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MemoryTestShadows.Processes.class, MemoryTestShadows.Memory.class,
        MemoryTestShadows.Total.class},
        instrumentedPackages = "com.talnovex.CleanSpirit.utils")
public class MemoryChartActivityTest {

    @Test
    public void showsSystemAppsOtherAppsAndFreeMemoryAsPie() {
        MemoryTestShadows.setUp();
        // 4 GiB written in kB.
        long totalKb = 4 * 1024 * 1024;
        MemoryTestShadows.run("com.vendor.phone", "Phone", (int) (totalKb / 10), true);
        MemoryTestShadows.run("com.user", "User", (int) (totalKb / 5), false);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // availMem is in bytes, hence the extra * 1024; three tenths of the total is idle.
        info.availMem = totalKb * 1024 * 3 / 10;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);

        MemoryChartActivity activity = Robolectric.buildActivity(MemoryChartActivity.class).setup().get();
        FrameLayout container = activity.findViewById(R.id.chartContainer);
        // The chart is the last child added to the container.
        PieData data = ((PieChart) container.getChildAt(container.getChildCount() - 1)).getData();
        assertEquals(Arrays.asList(activity.getString(R.string.system), activity.getString(R.string.build_in_app),
                activity.getString(R.string.user_app), activity.getString(R.string.idle)), data.getXVals());
        // Percent shares: the true-flagged process gives built-in 10, the other gives user 20,
        // idle is 30, and system is the remaining 100 - 10 - 20 - 30 = 40.
        float[] expected = {40, 10, 20, 30};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], data.getDataSet().getYVals().get(i).getVal(), 0.1f);
        }

        activity.findViewById(R.id.clean_app).performClick();
        assertEquals(BackAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The chart screen finishes after starting the app list.
        assertTrue(activity.isFinishing());
    }
}
