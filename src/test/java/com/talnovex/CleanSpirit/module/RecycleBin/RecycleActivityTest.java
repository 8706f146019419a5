/*
 * Drives the recycle bin through its DeleteImgRecord rows in CacheDatabase. Deleting through the
 * full-screen gallery, or calling RecyclePresenter.recycle, moves the file away and saves a
 * record. RecycleActivity lists those records, and restoring a row or emptying the bin removes
 * records from both the list and the database. setUp clears the record table so each test starts
 * with an empty bin.
 */
package com.talnovex.CleanSpirit.module.RecycleBin;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecyclePresenter;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static com.talnovex.CleanSpirit.module.MediaTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {

    @Before
    public void setUp() {
        // Records persist in the shared database between tests, so leftovers would add rows to the
        // list.
        CacheDatabase.getLiteOrm().delete(DeleteImgRecord.class);
    }

    @Test
    public void deletedImageIsListedThenRestoredToItsPlace() throws Exception {
        File image = new File(SDCardUtils.getSDCardPath(), "tencent/MicroMsg/WeiXin/a.jpg");
        image.getParentFile().mkdirs();
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(image.toPath(), bytes);
        // Saving a PathsLocalModel for the folder holding the image gives the listed row an app
        // label for its source.
        CacheDatabase.getLiteOrm().save(new PathsLocalModel("com.tencent.mm", "微信", "tencent/MicroMsg"));

        ArrayList<String> images = new ArrayList<>(Collections.singletonList("file://" + image.getPath()));
        FullScreenImageGalleryActivity viewer = Robolectric.buildActivity(FullScreenImageGalleryActivity.class,
                new Intent().putStringArrayListExtra("images", images)).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.delete);
        assertFalse(image.exists());

        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Lays out the ListView's rows so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The source text is built from the label saved with the PathsLocalModel whose folder
        // contains the image.
        assertEquals("来自“微信”", ((TextView) row.findViewById(R.id.form)).getText().toString());

        row.findViewById(R.id.restore).performClick();
        // Restoring finishes in the background; await drains the main looper until the list is
        // empty, then the original path must hold the same bytes and no record may remain.
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        assertArrayEquals(bytes, Files.readAllBytes(image.toPath()));
        assertEquals(0, CacheDatabase.getLiteOrm().queryCount(DeleteImgRecord.class));
    }

    @Test
    public void emptyingTheBinPurgesBackups() throws Exception {
        File image = new File(SDCardUtils.getSDCardPath(), "DCIM/b.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[]{1});
        RecyclePresenter.recycle(image.getPath());
        // The single record's new path is where the moved copy lives, kept to check that emptying
        // the bin deletes it.
        String backup = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class).get(0).getNewPath();

        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        await(() -> list.getAdapter().getCount() == 0);
        // Emptying the bin must delete the moved copy as well as the record, while the original
        // stays gone.
        assertFalse(new File(backup).exists());
        assertFalse(image.exists());
        assertEquals(0, CacheDatabase.getLiteOrm().queryCount(DeleteImgRecord.class));
    }
}
