/*
 * Checks the photo album against an image index served by Images under MediaStore.AUTHORITY, which
 * returns the static sPhotos paths for any query. Each test fills sPhotos with jpeg files of
 * chosen sizes and modification times before the provider and activity start. The first test
 * follows compression from the album's prompt through the try screen to the real compression, then
 * deletes a photo. The second test checks day grouping when the index order mixes days.
 */
package com.talnovex.CleanSpirit.module.photoAlbum;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.PhotoTryCompress.PhotoTryCompressActivity;
import com.talnovex.CleanSpirit.module.photoAlbum.bean.HasCompressImageBean;
import com.talnovex.CleanSpirit.module.photoAlbum.presenter.PhotoAlbumAdapter;
import com.talnovex.CleanSpirit.module.photoAlbum.view.PhotoAlbumActivity;
import com.talnovex.CleanSpirit.module.photoAlbum.view.PhotoCompressTipActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.GregorianCalendar;

import static com.talnovex.CleanSpirit.module.MediaTestSupport.await;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumJobsTest {
    /**
     * Static because Robolectric creates the provider, so the test can only pass it paths through
     * shared state.
     */
    static File[] sPhotos;

    /** The system's image index: the camera photos in newest-first order. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the DATA column is offered, and projection, selection and sort are ignored, so
            // rows come back exactly in sPhotos order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File f : sPhotos) c.addRow(new Object[]{f.getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void albumOffersCompressionTriesItCompressesAndDeletes() throws Exception {
        // Times fall from big to tiny within two seconds, so all four photos are meant to share
        // one day group.
        long now = System.currentTimeMillis();
        File big = jpeg("DCIM/Camera/big.jpg", 1000, now);
        File mid = jpeg("DCIM/Camera/mid.jpg", 650, now - 1000);
        File big2 = jpeg("DCIM/Camera/big2.jpg", 1000, now - 1500);
        File tiny = jpeg("DCIM/Camera/tiny.jpg", 40, now - 2000);
        sPhotos = new File[]{big, mid, big2, tiny};
        // Guards the size ranges the test depends on: big above 500 KB, and mid between 200 KB and
        // 500 KB.
        assertTrue(big.length() > 500 * 1024 && mid.length() > 200 * 1024 && mid.length() < 500 * 1024);
        // Clears the compressed-image records so big is offered again.
        CacheDatabase.getLiteOrm().delete(HasCompressImageBean.class);
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);

        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        final PhotoAlbumActivity album = controller.get();
        final ListView list = album.findViewById(R.id.photo_list_view);
        await(() -> list.getAdapter() instanceof PhotoAlbumAdapter);
        PhotoAlbumAdapter adapter = (PhotoAlbumAdapter) list.getAdapter();
        // One group holding three photos: one of the four, tiny, is left out.
        assertEquals(1, adapter.getGroupList().size());
        assertEquals(3, adapter.getChildList().get(0).size());
        // The album opens in selection mode and at once starts the compression tip for big.
        assertTrue(album.isSelectStatus());

        Intent tipIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoCompressTipActivity.class.getName(), tipIntent.getComponent().getClassName());
        assertEquals(big.getPath(), tipIntent.getStringExtra(PhotoCompressTipActivity.EXTRA_PATH));
        PhotoCompressTipActivity tip = Robolectric.buildActivity(PhotoCompressTipActivity.class, tipIntent).setup().get();
        tip.findViewById(R.id.try_compress).performClick();
        Intent tryIntent = shadowOf(tip).getNextStartedActivity();
        PhotoTryCompressActivity tryScreen = Robolectric.buildActivity(PhotoTryCompressActivity.class, tryIntent).setup().get();
        assertFalse(tryScreen.isFinishing());
        // The try screen must stay open and show a compressed preview.
        assertNotNull(((ImageView) tryScreen.findViewById(R.id.after_img)).getDrawable());

        long bigBefore = big.length(), big2Before = big2.length(), midBefore = mid.length();
        long bigTime = big.lastModified(), big2Time = big2.lastModified();
        // Compressing from the tip must close it and end album selection; big and big2 shrink
        // while mid keeps its size.
        tip.findViewById(R.id.compress).performClick();
        assertTrue(tip.isFinishing());
        await(() -> !album.isSelectStatus());
        // Only big, the photo the tip was opened for, is recorded as compressed.
        assertEquals(1, CacheDatabase.getLiteOrm().query(new QueryBuilder<>(HasCompressImageBean.class)
                .where("_path=?", new Object[]{big.getPath()})).size());
        assertTrue(big.length() < bigBefore && big2.length() < big2Before && mid.length() == midBefore);
        assertTrue(BitmapFactory.decodeFile(big.getPath()) != null && BitmapFactory.decodeFile(big2.getPath()) != null);
        // Compressed files stay decodable and keep their modification times, so their day grouping
        // does not change.
        assertTrue(big.lastModified() == bigTime && big2.lastModified() == big2Time);
        // The toast reports the bytes saved by both files together; for example, 900 KB and 850 KB
        // shrinking to 300 KB and 250 KB gives 1200 KB.
        assertEquals(album.getString(R.string.compress_ok) + Formatter.formatFileSize(album,
                bigBefore + big2Before - big.length() - big2.length()) + album.getString(R.string.space),
                ShadowToast.getTextOfLatestToast());

        // The long-pressed cell is the one showing mid, as the wait on mid below shows; deleting
        // it leaves two photos in the group.
        View row = adapter.getView(1, null, list);
        row.findViewById(R.id.photo_2).performLongClick();
        album.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        await(() -> !mid.exists());
        assertEquals(2, adapter.getChildList().get(0).size());
        controller.pause().stop().destroy();
    }

    @Test
    public void albumGroupsPhotosThatTheIndexListsOutOfDateOrder() throws Exception {
        // The index lists first, old, second: two recent photos with one from an earlier day
        // between them. Two groups are expected, the first holding both recent photos, so photos
        // are grouped by day and not split at each change in index order.
        long now = System.currentTimeMillis();
        File first = jpeg("DCIM/Camera/first.jpg", 650, now);
        File old = jpeg("DCIM/Camera/old.jpg", 650, new GregorianCalendar(2023, 0, 15).getTimeInMillis());
        File second = jpeg("DCIM/Camera/second.jpg", 650, now);
        sPhotos = new File[]{first, old, second};
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);

        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        final ListView list = controller.get().findViewById(R.id.photo_list_view);
        await(() -> list.getAdapter() instanceof PhotoAlbumAdapter);
        PhotoAlbumAdapter adapter = (PhotoAlbumAdapter) list.getAdapter();
        assertEquals(2, adapter.getGroupList().size());
        assertEquals(2, adapter.getChildList().get(0).size());
        assertEquals(1, adapter.getChildList().get(1).size());
        controller.pause().stop().destroy();
    }
}
