package com.talnovex.CleanSpirit.module.sdcardChart;

import android.os.Environment;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SDCardActivityTest {

    @Test
    public void showsTopFoldersOtherAndFreeStorageAsPie() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowStatFs.registerStats(root, 1000, 400, 400);
        List<FileBean> du = new ArrayList<>();
        du.add(new FileBean(600, root + "/DCIM/a.jpg"));
        du.add(new FileBean(1000, root + "/DCIM"));
        du.add(new FileBean(1, root + "/x"));
        du.add(new FileBean(400, root + "/Music"));
        ScanSD.getSizePahts().put(0, du);

        SDCardActivity activity = Robolectric.buildActivity(SDCardActivity.class).setup().get();
        FrameLayout container = activity.findViewById(R.id.chartContainer);
        PieData data = ((PieChart) container.getChildAt(0)).getData();
        assertEquals(Arrays.asList("DCIM", "Music", activity.getString(R.string.sdcard_other),
                activity.getString(R.string.idle)), data.getXVals());
        long total = 1000 * ShadowStatFs.BLOCK_SIZE;
        long free = 400 * ShadowStatFs.BLOCK_SIZE;
        float[] expected = {1000 * 1024, 400 * 1024, total - free - 1401 * 1024, free};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], data.getDataSet().getYVals().get(i).getVal(), 1f);
        }
    }
}
