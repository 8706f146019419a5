package com.talnovex.CleanSpirit.module.search;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;
import com.talnovex.CleanSpirit.module.search.prenster.SearchAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.talnovex.CleanSpirit.module.FilesTestSupport.buildTreeAndScan;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.closeAll;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.file;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.open;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static java.util.Collections.singletonList;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        buildTreeAndScan();
        activity = open(SearchActivity.class, null);
        list = activity.findViewById(R.id.search_list);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private List<String> search() throws Exception {
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.search_file_name));
        activity.findViewById(R.id.search_btn2).performClick();
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == android.view.View.VISIBLE);
        List<String> paths = new ArrayList<>();
        for (SearchBean bean : ((SearchAdapter) list.getAdapter()).getList()) {
            paths.add(bean.getFile().getPath());
        }
        list.setAdapter(null);
        return paths;
    }

    @Test
    public void searchesByNameAndBySize() throws Exception {
        ((EditText) activity.findViewById(R.id.search_file_name)).setText("paper");
        assertEquals(singletonList(file("Documents/paper.pdf").getPath()), search());

        activity.findViewById(R.id.clean_btn).performClick();
        activity.findViewById(R.id.size_btn1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.dismiss();
        assertEquals(singletonList(file("Download/big.bin").getPath()), search());
    }
}
