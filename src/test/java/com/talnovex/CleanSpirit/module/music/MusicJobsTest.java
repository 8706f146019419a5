/*
 * Exercises the music module end to end under Robolectric. The scan service fills the MusicData
 * table from files under external storage. MusicActivity, bound to a MusicPlayService instance
 * built here, lists those rows and plays them through ShadowMediaPlayer. Tagged mp3 files check
 * tag reading, and empty m4a files named Artist-Title check names; playable registers each path so
 * the shadow player can prepare it. Each test empties the MusicData table before scanning, so only
 * its own files count, and sPlayer follows the latest player the service creates.
 */
package com.talnovex.CleanSpirit.module.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.music.Interactor.ScanMusicIntentService;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.player.MusicPlayService;
import com.talnovex.CleanSpirit.module.music.presenter.MusicAdapter;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.talnovex.CleanSpirit.module.MediaTestSupport.await;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.runScan;
import static com.talnovex.CleanSpirit.module.MediaTestSupport.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    /**
     * Set by the create listener, so each new MediaPlayer replaces it and the assertions read the
     * latest one.
     */
    private static ShadowMediaPlayer sPlayer;

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), tagged by mp3agic. */
    private static File mp3(String relative, ID3v1Tag v1, ID3v24Tag v2) throws Exception {
        // mp3agic reads the untagged frames from this side file and saves a tagged copy to the
        // real path, after which the side file is removed.
        File raw = sd(relative + ".raw");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            // Only the first three header bytes of each frame are set; the rest of each array
            // stays zero.
            for (int i = 0; i < 40; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                out.write(frame);
            }
        }
        Mp3File mp3 = new Mp3File(raw.getPath());
        // A null tag leaves that tag version absent, which is how the untagged file is made.
        if (v1 != null) mp3.setId3v1Tag(v1);
        if (v2 != null) mp3.setId3v2Tag(v2);
        File f = sd(relative);
        mp3.save(f.getPath());
        raw.delete();
        // Only the final path is registered with the shadow player; the deleted raw file never is.
        playable(f);
        return f;
    }

    private static void playable(File f) {
        // Each registered file reports a 180000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @Test
    public void scanReadsTagsAndServicePlaysPausesSkipsAndDeletes() throws Exception {
        // The scan runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears rows left by earlier tests, since the row counts below are exact.
        CacheDatabase.getLiteOrm().delete(MusicData.class);
        ID3v1Tag v1 = new ID3v1Tag();
        v1.setArtist("Adele");
        // The GB2312 bytes of the title are stored as ISO-8859-1 characters, so the tag holds raw
        // GB2312 bytes that the scan must decode back to 你好.
        v1.setTitle(new String("你好".getBytes("GB2312"), "ISO-8859-1"));
        v1.setAlbum("25");
        mp3("qqmusic/song/track1.mp3", v1, null);
        ID3v24Tag v2 = new ID3v24Tag();
        v2.setArtist("Queen");
        v2.setTitle("Bohemian");
        mp3("qqmusic/song/track2.mp3", null, v2);
        // This file has no tags and no dash in its name; four files are written but only three
        // rows are asserted, so it is expected to be skipped.
        mp3("qqmusic/song/untagged.mp3", null, null);
        // An empty m4a whose artist and title must come from its name, giving Muse/Uprising.
        File named = sd("qqmusic/song/Muse-Uprising.m4a");
        new FileOutputStream(named).close();
        playable(named);

        runScan(Robolectric.buildIntentService(ScanMusicIntentService.class).create().get());
        List<MusicData> rows = CacheDatabase.getLiteOrm().query(MusicData.class);
        assertEquals(3, rows.size());
        StringBuilder found = new StringBuilder();
        for (MusicData m : rows) found.append(m.getArtist()).append('/').append(m.getTitle()).append(';');
        assertTrue(found.toString(), found.toString().contains("Adele/你好;"));
        assertTrue(found.toString(), found.toString().contains("Queen/Bohemian;"));
        assertTrue(found.toString(), found.toString().contains("Muse/Uprising;"));

        // Installed after the scan so that only players made for playback are captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayer = shadow);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class).create();
        // Bind requests for MusicPlayService get this service's binder, so the activity and the
        // test share one service and its player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                service.get().onBind(new Intent()));
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity screen = controller.get();
        final ListView list = screen.findViewById(R.id.listview);
        // The list loads asynchronously, so the test waits until all three scanned songs are
        // shown.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        final MusicAdapter adapter = (MusicAdapter) list.getAdapter();

        // Tapping a row plays it; the check below compares with rows.get(0), so it relies on
        // adapter order matching the database query order.
        adapter.getView(0, null, list).findViewById(R.id.root_layout).performClick();
        await(() -> sPlayer.isReallyPlaying());
        assertEquals(DataSource.toDataSource(rows.get(0).getPath()), sPlayer.getDataSource());
        assertTrue(adapter.getList().get(0).isIplaying());

        // The play button toggles: the first click pauses and the second resumes.
        screen.findViewById(R.id.play).performClick();
        assertFalse(sPlayer.isReallyPlaying());
        screen.findViewById(R.id.play).performClick();
        assertTrue(sPlayer.isReallyPlaying());

        // A broadcast with btnid 3 must move playback to the second row, the next song.
        app.sendBroadcast(new Intent("com.talnovex.CleanSpirit.module.music.player").putExtra("btnid", 3));
        await(() -> sPlayer.isReallyPlaying() && adapter.getList().get(1).isIplaying());
        assertEquals(DataSource.toDataSource(rows.get(1).getPath()), sPlayer.getDataSource());

        final File playing = new File(adapter.getList().get(1).getPath());
        View row = adapter.getView(1, null, list);
        // A long press selects the playing row, and the delete item must remove its file and
        // database row and stop the player.
        row.findViewById(R.id.root_layout).performLongClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        await(() -> !playing.exists() && adapter.getList().size() == 2);
        assertFalse(sPlayer.isReallyPlaying());
        assertEquals(2, CacheDatabase.getLiteOrm().queryCount(MusicData.class));

        // play in the notification, which still shows after the playing song was deleted
        app.sendBroadcast(new Intent("com.talnovex.CleanSpirit.module.music.player").putExtra("btnid", 2));
        // Runs the broadcast's handling; the list must stay at two songs rather than bring back
        // the deleted one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getList().size());
        controller.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void scanKeepsTitlesAndArtistsWithSpaces() throws Exception {
        // Artist and title are split at the dash with spaces kept. In qqmusic/song, "Muse-Knights
        // of Cydonia" gives artist Muse before the dash. In KuwoMusic/music, "Starlight-Muse Band"
        // gives artist Muse Band after it, so which part is the artist depends on the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheDatabase.getLiteOrm().delete(MusicData.class);
        new FileOutputStream(sd("qqmusic/song/Muse-Knights of Cydonia.m4a")).close();
        new FileOutputStream(sd("KuwoMusic/music/Starlight-Muse Band.m4a")).close();

        runScan(Robolectric.buildIntentService(ScanMusicIntentService.class).create().get());
        StringBuilder found = new StringBuilder();
        for (MusicData m : CacheDatabase.getLiteOrm().query(MusicData.class)) found.append(m.getArtist()).append('/').append(m.getTitle()).append(';');
        assertTrue(found.toString(), found.toString().contains("Muse/Knights of Cydonia;"));
        assertTrue(found.toString(), found.toString().contains("Muse Band/Starlight;"));
    }

    @Test
    public void deletingAnUnchosenSongKeepsThePlayingOneGoing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheDatabase.getLiteOrm().delete(MusicData.class);
        // Four empty, playable m4a files, each named Artist-Title.
        for (String name : new String[]{"Ann-One", "Bob-Two", "Cid-Three", "Dee-Four"}) {
            File f = sd("qqmusic/song/" + name + ".m4a");
            new FileOutputStream(f).close();
            playable(f);
        }
        runScan(Robolectric.buildIntentService(ScanMusicIntentService.class).create().get());

        ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayer = shadow);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                service.get().onBind(new Intent()));
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity screen = controller.get();
        final ListView list = screen.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        final MusicAdapter adapter = (MusicAdapter) list.getAdapter();
        // The rows are kept as objects, because deleting the first row shifts every later index
        // down by one.
        final MusicData third = adapter.getList().get(2);
        final MusicData fourth = adapter.getList().get(3);
        // The third song is started before a different row is deleted.
        adapter.getView(2, null, list).findViewById(R.id.root_layout).performClick();
        await(() -> sPlayer.isReallyPlaying());

        final File first = new File(adapter.getList().get(0).getPath());
        adapter.getView(0, null, list).findViewById(R.id.root_layout).performLongClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Deleting the first row leaves three songs; the third must keep playing, and the control
        // bar must still show its title.
        await(() -> !first.exists() && adapter.getList().size() == 3);
        assertTrue(sPlayer.isReallyPlaying());
        assertEquals(DataSource.toDataSource(third.getPath()), sPlayer.getDataSource());
        assertEquals(third.getTitle(), ((TextView) screen.findViewById(R.id.play_control_layout).findViewById(R.id.song_name)).getText().toString());

        // Next from the third song must reach the fourth, which now sits at index two, so next
        // follows the playing song and not its old index.
        app.sendBroadcast(new Intent("com.talnovex.CleanSpirit.module.music.player").putExtra("btnid", 3));
        await(() -> sPlayer.isReallyPlaying() && fourth.isIplaying());
        assertEquals(DataSource.toDataSource(fourth.getPath()), sPlayer.getDataSource());
        controller.pause().stop().destroy();
        service.destroy();
    }
}
