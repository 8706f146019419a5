/*
 * Checks feedback submission end to end. Feedback2Activity's buttons open FeedbackContentActivity
 * with a type extra, and committing stores one row as a JSON file under Bmob.dir(activity), in a
 * folder named after the feedback table. Two test providers answer the image picker's content URI,
 * one with a _data file path and one with only a display name, so the tests cover an uploaded
 * image and a left-out image. An empty form must be refused without writing anything.
 */
package com.talnovex.CleanSpirit.module.feedback;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnovex.CleanSpirit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import cn.bmob.v3.Bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Returns a one-row cursor whose _data column is the static path for any query; the path is
     * static so a test sets it before the provider is registered.
     */
    public static class Images extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Offers only _display_name with no _data column, so the picked image has no file path.
     */
    public static class Documents extends Images {
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"shot.png"});
            return cursor;
        }
    }

    /**
     * Clicks a kind on the list screen and builds the content screen from the intent it started,
     * so the type extra carries over.
     */
    private FeedbackContentActivity open(int viewId) {
        Feedback2Activity kinds = Robolectric.setupActivity(Feedback2Activity.class);
        kinds.findViewById(viewId).performClick();
        Intent intent = shadowOf(kinds).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackContentActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and commits, then polls up to 250 × 20 ms for the table folder to get a
     * file; exactly one row must exist and its content and contact must match.
     */
    private JsonObject send(FeedbackContentActivity activity, String table) throws Exception {
        ((EditText) activity.findViewById(R.id.use_edit)).setText("清理后桌面图标消失");
        ((EditText) activity.findViewById(R.id.contact)).setText("qq 12345");
        activity.findViewById(R.id.commit).performClick();
        File dir = new File(Bmob.dir(activity), table);
        for (int i = 0; i < 250 && (dir.list() == null || dir.list().length == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] rows = dir.listFiles();
        assertEquals(1, rows.length);
        JsonObject row = JsonParser.parseString(new String(Files.readAllBytes(rows[0].toPath()), "UTF-8")).getAsJsonObject();
        assertEquals("清理后桌面图标消失", row.get("content").getAsString());
        assertEquals("qq 12345", row.get("contact").getAsString());
        return row;
    }

    @Test
    public void kindChosenOnListLandsInItsTableWithoutImage() throws Exception {
        FeedbackContentActivity activity = open(R.id.no_clean_feedback);
        assertEquals(FeedbackContentActivity.FeedbackType.NO_CLEAN.ordinal(),
                activity.getIntent().getIntExtra(FeedbackContentActivity.FEEDBACK_TYPE_EXTRA, -1));
        assertNull(send(activity, "NoCleanFeedback").get("mImage"));
    }

    @Test
    public void pickedImageIsCompressedAndUploaded() throws Exception {
        // Writes a 400 × 300 PNG into the app's files folder and registers Images under the
        // test.images authority with that path.
        File picked = new File(Robolectric.setupActivity(Feedback2Activity.class).getFilesDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        Images.path = picked.getPath();
        Robolectric.setupContentProvider(Images.class, "test.images");

        FeedbackContentActivity activity = open(R.id.false_delete_feedback);
        activity.findViewById(R.id.feedback_img).performClick();
        // The click starts a picker, and receiveResult hands back the provider URI as if an image
        // had been chosen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.images/1")));

        JsonObject row = send(activity, "FalseDeleteFeedback");
        // The image's url is a URI whose path points at the uploaded file; a non-empty file ending
        // in tmp.jpg shows a compressed copy was sent.
        File uploaded = new File(Uri.parse(row.getAsJsonObject("mImage").get("url").getAsString()).getPath());
        assertTrue(uploaded.getName().endsWith("tmp.jpg") && uploaded.length() > 0);
    }

    @Test
    public void imageWithoutFilePathIsLeftOut() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        FeedbackContentActivity activity = open(R.id.false_delete_feedback);
        activity.findViewById(R.id.feedback_img).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.documents/1")));

        // Without a file path the image is dropped and the row has no mImage.
        assertNull(send(activity, "FalseDeleteFeedback").get("mImage"));
    }

    @Test
    public void emptyTextIsRefused() {
        FeedbackContentActivity activity = open(R.id.use_feedback);
        activity.findViewById(R.id.commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_writh_feedback), ShadowToast.getTextOfLatestToast());
        // The table folder is never created, so no row was written.
        assertNull(new File(Bmob.dir(activity), "UseFeedback").list());
    }
}
