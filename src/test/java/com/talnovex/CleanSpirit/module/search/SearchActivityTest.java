/*
 * Runs SearchActivity over a prepared file tree. It checks what a search returns for a name, a
 * size range, a file type kept after a cancelled dialog, and a lower date bound. setUp builds and
 * scans the tree and opens the activity. search presses the search button, waits for the visible
 * result list and returns the paths found.
 */
package com.talnovex.CleanSpirit.module.search;

import android.content.DialogInterface;
import android.os.Looper;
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
import java.util.Calendar;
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
        // The name field is focused before searching, as it would be after typing.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.search_file_name));
        activity.findViewById(R.id.search_btn2).performClick();
        // Results arrive asynchronously; the wait ends once an adapter is set and the list is
        // visible.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == android.view.View.VISIBLE);
        List<String> paths = new ArrayList<>();
        for (SearchBean bean : ((SearchAdapter) list.getAdapter()).getList()) {
            paths.add(bean.getFile().getPath());
        }
        // Clearing the adapter makes the next call wait for fresh results instead of reading
        // these.
        list.setAdapter(null);
        return paths;
    }

    @Test
    public void searchesByNameAndBySize() throws Exception {
        ((EditText) activity.findViewById(R.id.search_file_name)).setText("paper");
        // The name paper matches only paper.pdf.
        assertEquals(singletonList(file("Documents/paper.pdf").getPath()), search());

        // clean_btn must clear the name, since big.bin is found afterwards without matching paper.
        activity.findViewById(R.id.clean_btn).performClick();
        activity.findViewById(R.id.size_btn1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog's entry at position 1; only big.bin must fall in that size range.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.dismiss();
        assertEquals(singletonList(file("Download/big.bin").getPath()), search());
    }

    @Test
    public void cancellingTheTypeDialogKeepsTheChosenTypes() throws Exception {
        ((EditText) activity.findViewById(R.id.search_file_name)).setText("Documents");
        activity.findViewById(R.id.file_type_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks the type at position 5 and confirms it with OK.
        dialog.getListView().performItemClick(null, 5, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reopens the dialog and cancels it; the tick made before must survive.
        activity.findViewById(R.id.file_type_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog posted on the main looper before searching.
        shadowOf(Looper.getMainLooper()).idle();
        // Only paper.pdf comes back, not report.doc from the same folder, so the type ticked at
        // position 5 still filters.
        assertEquals(singletonList(file("Documents/paper.pdf").getPath()), search());
    }

    @Test
    public void lowerDateTakesTheWholeDay() throws Exception {
        // Yesterday at 00:00:01, one second after that day begins.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 1);
        file("Documents/paper.pdf").setLastModified(yesterday.getTimeInMillis());
        ((EditText) activity.findViewById(R.id.search_file_name)).setText("paper");
        // date_btn1 chooses the lower bound; onDateSet is then called directly with yesterday's
        // date, with no picker shown.
        activity.findViewById(R.id.date_btn1).performClick();
        activity.onDateSet(null, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // The lower date covers the whole day, so a file changed one second after midnight is
        // still found.
        assertEquals(singletonList(file("Documents/paper.pdf").getPath()), search());
    }
}
