/*
 * Robolectric test that runs a video scan over files written to the fake SD card, then drives
 * VideoActivity through play, save, delete and select-all. The video helper writes each file and
 * registers its duration and a frame with ShadowMediaMetadataRetriever, because that shadow
 * reports only what is registered. After ScanVideoIntentService stops, the test expects two
 * VideoData rows, a .thm thumbnail beside the clip and the SmallImageFile table left alone. The
 * screen must then show both videos in one group. Each action is checked on disk, in the adapter
 * and in the database.
 */
package com.talnovex.CleanSpirit.module.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.module.image.bean.SmallImageFile;
import com.talnovex.CleanSpirit.module.video.Interactor.ScanVideoIntentService;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.VideoListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.talnovex.CleanSpirit.module.MediaTestSupport.await;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.camera;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.index;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.runScan;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.sd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /** An mp4 box header followed by payload, with the duration and first frame the platform reads from it. */
    private static File video(String relative, int kb, String durationMs) throws Exception {
        // sd maps the relative path onto the test SD card; the file then gets kb * 1024 bytes, so
        // 80 KB gives 81920.
        File f = sd(relative);
        byte[] bytes = new byte[kb * 1024];
        // An ftyp box header of declared size 0x18 (24) with brand mp42; only these 12 bytes are
        // written, and filler follows.
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        System.arraycopy(head, 0, bytes, 0, head.length);
        // The filler is i * 31 cut to 8 bits, so the copy comparison later works on varied content
        // rather than zeros.
        for (int i = head.length; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        // The shadow returns this string as the duration, so a value like "not a number" makes the
        // scan meet a duration it cannot parse.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The loop runs for time -1 and time 1 and stops at 3, registering the same 64x48 frame at
        // both times.
        for (long time = -1; time <= 1; time += 2)
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse("file://" + f.getPath()), time, frame);
        return f;
    }

    private static byte[] read(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    @Test
    public void scanThumbsAndListsThenSaveCopiesVideoDeleteAndPlay() throws Exception {
        CacheDatabase.getLiteOrm().delete(VideoData.class);
        CacheDatabase.getLiteOrm().delete(SmallImageFile.class);
        // Saved before the scan so that the later count of 1 shows the video scan did not touch
        // this table.
        CacheDatabase.getLiteOrm().save(new SmallImageFile("/sdcard/tiny.jpg", 100, "tiny.jpg"));
        // Four candidates: a 65-second mp4, a 5-second 3gp, an avi with an unreadable duration and
        // a 10 KB mp4; the scan is expected to keep two of them.
        File clip = video("Movies/clip.mp4", 80, "65000");
        File other = video("Movies/other.3gp", 90, "5000");
        File broken = video("Movies/broken.avi", 90, "not a number");
        File tiny = video("Movies/tiny.mp4", 10, "1000");
        camera("x");
        index(clip, other, broken, tiny);

        // runScan drives the service, and isRunning is polled until the scan reports it has
        // stopped.
        runScan(Robolectric.buildIntentService(ScanVideoIntentService.class).create().get());
        await(() -> !ScanVideoIntentService.isRunning());
        List<VideoData> rows = CacheDatabase.getLiteOrm().query(VideoData.class);
        assertEquals(2, rows.size());
        // The row order is not fixed, so the clip's row is picked by its path.
        VideoData clipRow = rows.get(0).getPath().endsWith("clip.mp4") ? rows.get(0) : rows.get(1);
        // 65000 ms is 65 s, which is shown as minutes and seconds: 01:05.
        assertEquals("01:05", clipRow.getDuration());
        // The thumbnail sits beside the clip, with .thm in place of .mp4.
        assertTrue(new File(clip.getPath().replace(".mp4", ".thm")).length() > 0);
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(SmallImageFile.class));

        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        final VideoActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.video_list_view);
        final VideoListViewAdapter adapter = (VideoListViewAdapter) list.getAdapter();
        // getChildList holds one list per group; both videos must fall into a single group.
        await(() -> adapter.getChildList().size() == 1);
        assertEquals(2, adapter.getChildList().get(0).size());
        String first = adapter.getChildList().get(0).get(0).getPath();
        File firstFile = new File(first.replace("file://", ""));

        // Adapter position 1 is the row whose video_1 slot holds the group's first video, as the
        // play extra below confirms.
        View row = adapter.getView(1, null, list);
        row.findViewById(R.id.video_1).performClick();
        // A plain click outside selection mode starts the player, passing the path in the
        // video_url extra.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(first, play.getStringExtra("video_url"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(first, video.getVideoPath());
        // Setting up the player starts playback, and the shadow records the START state.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // A long click enters selection mode with this video marked; save copies it into the
        // camera folder and leaves selection mode when done.
        row.findViewById(R.id.video_1).performLongClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        await(() -> !screen.isSelectStatus());
        // camera(name) gives the file of that name in the camera folder, and the copy must match
        // the source byte for byte.
        assertArrayEquals(read(firstFile), read(camera(firstFile.getName())));

        // A fresh row view is taken after the save; delete must remove the file, its adapter entry
        // and its database row, taking the count from 2 to 1.
        row = adapter.getView(1, null, list);
        row.findViewById(R.id.video_1).performLongClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        await(() -> !screen.isSelectStatus());
        assertFalse(firstFile.exists());
        assertEquals(1, adapter.getChildList().get(0).size());
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(VideoData.class));

        // choose all marks the one video left; unmarking it leaves selection mode
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.choose));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.choose_all));
        await(() -> adapter.getChildList().get(0).get(0).isSelect());
        adapter.getView(1, null, list).findViewById(R.id.video_1).performClick();
        assertFalse(screen.isSelectStatus());
        // Takes the activity through pause, stop and destroy so its lifecycle ends inside the
        // test.
        controller.pause().stop().destroy();
    }
}
