/*
 * Scans a prepared file tree for documents, then opens OtherActivity and checks two things:
 * tapping a document opens it, and deleting it through selection removes the file, its group and
 * its database row. FilesTestSupport builds and scans the tree, opens the activity and waits on
 * conditions. tearDown closes what was opened, so the next test starts clean.
 */
package com.talnovex.CleanSpirit.module.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.other.Interactor.ScanOtherIntentService;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.OtherListViewAdapter;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.PinnedHeaderListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.talnovex.CleanSpirit.module.FilesTestSupport.buildTreeAndScan;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.closeAll;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.file;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.open;
import static com.talnovex.CleanSpirit.module.FilesTestSupport.waitFor;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the activities that open started are
        // released.
        closeAll();
    }

    @Test
    public void listsAndDeletesDocuments() throws Exception {
        buildTreeAndScan();
        // handleIntent runs the scan synchronously, so the three OtherData rows can be asserted
        // right away.
        Robolectric.buildIntentService(ScanOtherIntentService.class, new Intent()).handleIntent();
        assertEquals(3, CacheDatabase.getLiteOrm().query(OtherData.class).size());

        OtherActivity activity = open(OtherActivity.class, null);
        PinnedHeaderListView list = activity.findViewById(R.id.other_list_view);
        OtherListViewAdapter adapter = (OtherListViewAdapter) list.getAdapter();
        waitFor(() -> adapter.getGroupList().size() == 3);

        // The test fixes no group order, so the group whose first child is paper.pdf is found by
        // path; pdf stays -1 if none matches.
        int pdf = -1;
        for (int i = 0; i < adapter.getChildList().size(); i++) {
            if (adapter.getChildList().get(i).get(0).path.endsWith("paper.pdf")) {
                pdf = i;
            }
        }
        adapter.getItemView(pdf, 0, null, list).performClick();
        // A tap must start an activity whose data is the file URI of paper.pdf.
        assertEquals(Uri.fromFile(file("Documents/paper.pdf")), shadowOf(activity).getNextStartedActivity().getData());
        adapter.getItemView(pdf, 0, null, list).performLongClick();
        // Idling the main looper runs the work the long press posted, so the delete menu item acts
        // on the selection.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.delete);
        // settle waits for the deleted group to go; waitFor then waits for selection mode to end.
        settle(() -> adapter.getGroupList().size() == 2);
        waitFor(() -> !activity.isSelectStatus());
        // Only the chosen document is removed; report.doc in the same folder stays.
        assertTrue(!file("Documents/paper.pdf").exists() && file("Documents/report.doc").exists());
        assertEquals(2, CacheDatabase.getLiteOrm().query(OtherData.class).size());
    }
}
