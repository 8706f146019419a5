/*
 * Robolectric tests run ScanImageIntentService over JPEG files made by the MediaTestSupport
 * helpers, then drive the screens that show its results. ImageActivity groups images by month,
 * GalleryActivity shows one group as a grid and FullScreenImageGalleryActivity shows one image.
 * Photo rows in the LiteOrm database are the shared state: the scan writes them, and a delete on
 * any of the screens must remove both file and row. setUp empties the Photo and SmallImageFile
 * tables, and each activity opened through open() is recorded so tearDown can pause, stop and
 * destroy it.
 */
package com.talnovex.CleanSpirit.module.image;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.Photo;
import com.talnovex.CleanSpirit.module.image.Interactor.ScanImageIntentService;
import com.talnovex.CleanSpirit.module.image.bean.SmallImageFile;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.image.gallery.GalleryActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.ImageDateAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static com.talnovex.CleanSpirit.module.MediaTestSupport.await;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.camera;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.index;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.jpeg;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.runScan;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.sd;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {
    /**
     * The two constants fall in different months, so the scan yields two month groups.
     */
    private static final long JUNE = new GregorianCalendar(2024, 5, 10).getTimeInMillis();
    private static final long MAY = new GregorianCalendar(2024, 4, 3).getTimeInMillis();
    /**
     * Controllers of every activity opened by open(), in opening order.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void setUp() {
        CacheDatabase.getLiteOrm().delete(Photo.class);
        CacheDatabase.getLiteOrm().delete(SmallImageFile.class);
        camera("x");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mOpened) c.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so it is on screen
        // when returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mOpened.add(c);
        return c.get();
    }

    /**
     * Number of Photo rows the scan has stored.
     */
    private long photos() {
        return CacheDatabase.getLiteOrm().queryCount(Photo.class);
    }

    @Test
    public void scanFillsOpenScreenByMonthThenDeleteAndSave() throws Exception {
        File june = jpeg("tencent/img/june.jpg", 260, JUNE);
        File may = jpeg("tencent/img/may.jpg", 260, MAY);
        // Same month as may.jpg but built with 16 instead of 260; the scan files it as a small
        // image, not a photo.
        File small = jpeg("tencent/img/small.jpg", 16, MAY);
        // Under DCIM; neither table counts it after the scan.
        File camera = jpeg("DCIM/own.jpg", 260, JUNE);
        index(june, may, small, camera);
        // Opened before the scan, so scan results must reach a screen that is already showing.
        ImageActivity screen = open(ImageActivity.class, null);

        runScan(Robolectric.buildIntentService(ScanImageIntentService.class).create().get());
        // Only june.jpg and may.jpg become Photo rows.
        assertEquals(2, photos());
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(SmallImageFile.class));

        final ListView list = screen.findViewById(R.id.listView);
        final ImageDateAdapter adapter = (ImageDateAdapter) list.getAdapter();
        await(() -> adapter.getList().size() == 2);
        assertEquals("file://" + june.getPath(), adapter.getList().get(0).getCoverImagePath());

        View row = adapter.getView(0, null, list);
        // A long click on a cover enters select mode, which the delete and save menu items act on.
        row.findViewById(R.id.cover_layout1).performLongClick();
        assertTrue(screen.isSelectStatus());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        await(() -> adapter.getList().size() == 1);
        // The delete removes the file, its Photo row and the now empty month group.
        assertFalse(june.exists());
        assertEquals(1, photos());
        assertEquals(screen.getString(R.string.delete_image_ok), ShadowToast.getTextOfLatestToast());

        row = adapter.getView(0, null, list);
        row.findViewById(R.id.cover_layout1).performLongClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Equal lengths are the check that may.jpg arrived in the camera folder under its own
        // name.
        final File saved = camera("may.jpg");
        // Select mode ends when the save is done, so waiting on it orders the length check after
        // the copy.
        await(() -> !screen.isSelectStatus());
        assertEquals(may.length(), saved.length());

        row = adapter.getView(0, null, list);
        // A plain click starts GalleryActivity with the group's paths in imagesList.
        row.findViewById(R.id.cover_layout1).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("file://" + may.getPath(), gallery.getStringArrayListExtra("imagesList").get(0));
    }

    @Test
    public void galleryViewerDeleteAndGallerySelectionDeleteAndSave() throws Exception {
        File a = jpeg("sina/a.jpg", 260, JUNE);
        File b = jpeg("sina/b.jpg", 270, JUNE);
        File c = jpeg("sina/c.jpg", 280, JUNE);
        index(a, b, c);
        runScan(Robolectric.buildIntentService(ScanImageIntentService.class).create().get());
        ArrayList<String> paths = new ArrayList<>();
        for (File f : new File[]{a, b, c}) paths.add("file://" + f.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putStringArrayListExtra("imagesList", paths).putExtra("date", 20240510L);
        GalleryActivity gallery = open(GalleryActivity.class, intent);
        final RecyclerView rv = gallery.findViewById(R.id.rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getItemDecorationCount());
        // Counts full data-set changes on the grid adapter; a one-element array so the anonymous
        // observer can change it.
        final int[] notified = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0]++;
            }
        });

        // Clicking the first cell starts the full-screen viewer; its intent is captured and opened
        // by hand.
        child(rv, 0).performClick();
        Intent viewerIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), viewerIntent.getComponent().getClassName());
        FullScreenImageGalleryActivity viewer = open(FullScreenImageGalleryActivity.class, viewerIntent);
        // The title reads position over count.
        assertEquals("1/3", viewer.getSupportActionBar().getTitle());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        assertFalse(a.exists());
        // After the delete the viewer stays on position one of the two that are left.
        assertEquals("1/2", viewer.getSupportActionBar().getTitle());
        settle(() -> photos() == 2);
        // The grid still shows three until its adapter is notified, which the next lines wait for.
        assertEquals(3, rv.getAdapter().getItemCount());
        await(() -> notified[0] == 1);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, photos());

        child(rv, 0).performLongClick();
        // Idles the main looper so any notification from the selection is counted before the
        // baseline is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // Baseline so the wait below needs a notification from the delete, not from the long
        // click.
        final int selected = notified[0];
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Deleting the selected cell leaves one item in the grid.
        settle(() -> rv.getAdapter().getItemCount() == 1);
        await(() -> notified[0] > selected);
        assertFalse(b.exists());
        assertEquals(1, photos());

        child(rv, 0).performLongClick();
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        await(() -> !gallery.isSelectStatus());
        // The last image is saved to the camera folder with its full length.
        assertEquals(c.length(), camera("c.jpg").length());
    }

    /**
     * Measures and lays out at a fixed 480 by 800 so view holders exist; without a layout pass
     * findViewHolderForAdapterPosition returns null.
     */
    private static View child(RecyclerView rv, int position) {
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
