/*
 * Runs on the IntentService worker thread and rebuilds the stored music list. It collects
 * MusicData entries from fixed player folders under the SD card and from folders listed in
 * LocalMusicCacheTable, reading ID3 tags for mp3 files and splitting file names for the rest. A
 * file whose path is already stored is reused instead of parsed again. When scanning ends, the old
 * MusicData rows are replaced by the new list, and RefreshMusicsEvent and ScanMusicOkEvent are
 * posted. Every entry added to mList is followed by a ScanMusicNumEvent carrying the running
 * count.
 */
package com.talnovex.CleanSpirit.module.music.Interactor;

import android.app.IntentService;
import android.content.Intent;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.bean.ScanMusicOkEvent;
import com.talnovex.CleanSpirit.module.launch.bean.LocalMusicCacheTable;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.bean.RefreshMusicsEvent;
import com.talnovex.CleanSpirit.module.music.bean.ScanMusicNumEvent;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScanMusicIntentService extends IntentService {

    private static final String TAG = "WClean - ScanMusicIntentService";

    /**
     * Static, so callers can ask through isRunning() whether a scan is in progress without a
     * service instance; set at the start of onHandleIntent and cleared at its end.
     */
    private static boolean isRunning = false;
    private ArrayList<MusicData> mList;
    /**
     * Running total of collected entries; each ScanMusicNumEvent carries the pre-incremented
     * value, so the first event reports 1.
     */
    private int mScanNum = 0;

    public ScanMusicIntentService() {
        super("ScanMusicIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isRunning = true;

        mList = new ArrayList<>(10);

        // Scanning must come before the delete below, because hasParse reads the previously stored
        // rows to reuse them.
        scanMusic();

        // The whole table is replaced, so files not found in this scan drop out of the stored
        // list.
        if (CacheDatabase.getLiteOrm().queryCount(MusicData.class) > 0) {
            CacheDatabase.getLiteOrm().delete(MusicData.class);
        }

        CacheDatabase.getLiteOrm().save(mList);

        WLog.d(TAG, "mList: " + mList.size());

        mList.clear();
        mList = null;

        // Both events are posted only after the save, so listeners that query the table see the
        // new rows.
        EventBus.getDefault().post(new RefreshMusicsEvent());

        EventBus.getDefault().post(new ScanMusicOkEvent());

        isRunning = false;
    }

    public static boolean isRunning() {
        WLog.d(TAG, "isRunning -- > ");
        return isRunning;
    }

    private void scanMusic() {
        // If the card is unavailable nothing is collected, and onHandleIntent still clears the
        // table and saves an empty list.
        if (SDCardUtils.isSDCardEnable()) {

            /*初始化sd不自带的音乐*/
            scanQQMusic();
            scanNetEaseMusic();
            scanKGMusic();
            scanKuWoMusic();

            scanBaiduMusic();

            scanDuoMiMusic();
            /*初始化sd自带的音乐*/
            scanOther();
        }
    }

    private void scanOther() {
        // Each stored path is appended to the SD card root before it is checked for existence.
        List<LocalMusicCacheTable> list = CacheDatabase.getLiteOrm().query(LocalMusicCacheTable.class);
        if (list != null) {
            for (LocalMusicCacheTable bean : list) {
                File file = new File(SDCardUtils.getSDCardPath() + bean.getPath());
                if (file.exists()) scanMusic(file);
            }
        }
    }

    private void scanQQMusic() {
        // SD卡下路径/qqmusic/song/
        File file = new File(SDCardUtils.getSDCardPath() + "/qqmusic/song/");
        if (file.exists()) scanMusic(file);
    }

    private void scanNetEaseMusic() {
        // SD卡下路径/netease/cloudmusic/Music/
        File file = new File(SDCardUtils.getSDCardPath() + "/netease/cloudmusic/Music/");
        if (file.exists()) scanMusic(file);
    }

    private void scanKGMusic() {
        // SD卡下路径/kgmusic/download/
        File file = new File(SDCardUtils.getSDCardPath() + "/kgmusic/download/");
        if (file.exists()) scanMusic(file);
    }

    private void scanBaiduMusic() {
        // SD卡下路径/Baidu_music/download/
        File file = new File(SDCardUtils.getSDCardPath() + "/Baidu_music/download/");
        if (file.exists()) scanMusic(file);
    }

    private void scanKuWoMusic() {
        // SD卡下路径/KuwoMusic/music/
        File file = new File(SDCardUtils.getSDCardPath() + "/KuwoMusic/music/");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File data : files) {
                    // Files here skip hasParse, so they are always parsed from the name, and the
                    // name is read as song first, then artist.
                    if (data.getPath().endsWith("mp3") || data.getPath().endsWith("m4a") || data.getPath().endsWith("flac") || data.getPath().endsWith("aac")) {
                        parseMusicByNameForKuWo(data.getPath());
                    }
                }
            }
        }
    }

    private void scanDuoMiMusic() {
        // SD卡下路径/DUOMI/down/
        File file = new File(SDCardUtils.getSDCardPath() + "/DUOMI/down/");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File data : files) {
                    if (data.getPath().endsWith("mp3") || data.getPath().endsWith("m4a") || data.getPath().endsWith("flac") || data.getPath().endsWith("aac")) {
                        // Shares the Kuwo name parser, so DuoMi file names are also read as song
                        // first, then artist.
                        parseMusicByNameForKuWo(data.getPath());
                    }
                }
            }
        }
    }

    private void scanMusic(File file) {
        // Only direct children are examined; subfolders are not entered, and listFiles returns
        // null for a non-directory or on an I/O error.
        File[] files = file.listFiles();
        if (files != null) {
            for (File data : files) {
                if (data.getPath().endsWith("mp3") || data.getPath().endsWith("m4a") || data.getPath().endsWith("flac") || data.getPath().endsWith("aac")) {
                    if (!hasParse(data.getPath())) {
                        // Only mp3 files carry tags read through Mp3File; m4a, flac and aac names
                        // go straight to file-name parsing.
                        if(data.getPath().endsWith("mp3")){
                            parseMp3(data.getPath());
                        }else{
                            parseMp3ByName(data.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Besides answering, a hit adds the stored row to mList and posts the count, so the caller
     * must not add the file again.
     */
    private boolean hasParse(String path) {
        List<MusicData> list = CacheDatabase.getLiteOrm().query(new QueryBuilder<MusicData>(MusicData.class)
                .where(MusicData.PATH + "=?", new String[]{path}));
        if (list != null && list.size() > 0) {
            mList.add(list.get(0));
            EventBus.getDefault().post(new ScanMusicNumEvent(++mScanNum));
            return true;
        }
        return false;
    }

    private void parseMp3ByName(String path) {
        // With a name such as "Adele - Hello.mp3", split gives "Adele " as artist (left untrimmed)
        // and "Hello.mp3" as song; only the first two pieces are used.
        String[] list = StringUtils.getUrlFileName(path).split("-");
        // A name without a hyphen produces no entry and no event.
        if (list.length > 1) {
            String artist = list[0];
            String songName = list[1];
            songName = songName.trim();
            list = songName.split(" ");
            // "B C.flac" splits into two words, so the text after the last dot is removed, giving
            // "B C".
            if (list.length > 1) {
                int dot = songName.lastIndexOf(".");
                if (dot > 0) songName = songName.substring(0, dot);
                MusicData data = new MusicData("", artist, path, songName);
                mList.add(data);
                EventBus.getDefault().post(new ScanMusicNumEvent(++mScanNum));
            } else if (list.length == 1) {
                int index = songName.lastIndexOf(".");
                if (index > 0) {
                    songName = songName.substring(0, index);
                    MusicData data = new MusicData("", artist, path, songName);
                    mList.add(data);
                    EventBus.getDefault().post(new ScanMusicNumEvent(++mScanNum));
                } else {
                    MusicData data = new MusicData("", artist, path, songName);
                    mList.add(data);
                    EventBus.getDefault().post(new ScanMusicNumEvent(++mScanNum));
                }
            }
        }
    }

    private void parseMusicByNameForKuWo(String path) {
        // "Hello - Adele.mp3" gives song "Hello " (untrimmed) and artist "Adele" after the
        // extension is removed.
        String[] list = StringUtils.getUrlFileName(path).split("-");
        if (list.length > 1) {
            String songName = list[0];
            String artist = list[1];
            artist = artist.trim();
            list = artist.split(" ");
            if (list.length > 1) {
                int dot = artist.lastIndexOf(".");
                if (dot > 0) artist = artist.substring(0, dot);
                MusicData data = new MusicData("", artist, path, songName);
                mList.add(data);
                EventBus.getDefault().post(new ScanMusicNumEvent(++mScanNum));
            } else if (list.length == 1) {
                int index = artist.lastIndexOf(".");
                // Unlike parseMp3ByName, a single word with no dot after the hyphen produces no
                // entry.
                if (index > 0) {
                    artist = artist.substring(0, index);
                    MusicData data = new MusicData("", artist, path, songName);
                    mList.add(data);
                    EventBus.getDefault().post(new ScanMusicNumEvent(++mScanNum));
                }
            }
        }
    }

    private void parseMp3(String path) {
        try {
            Mp3File mp3file = new Mp3File(path);
            // ID3v1 is preferred; ID3v2 is read only when no v1 tag exists.
            if (mp3file.hasId3v1Tag()) {
                ID3v1 id3v1Tag = mp3file.getId3v1Tag();
                String artist = StringUtils.toGb2312(id3v1Tag.getArtist());
                String title = StringUtils.toGb2312(id3v1Tag.getTitle());
                String album = StringUtils.toGb2312(id3v1Tag.getAlbum());
                addItem(path, artist, title, album);
                // Returning here skips the name fallback below, since addItem already falls back
                // when the tag lacks an artist or title.
                return;
            }
            if (mp3file.hasId3v2Tag()) {
                ID3v2 id3v2Tag = mp3file.getId3v2Tag();
                String artist = StringUtils.toGb2312(id3v2Tag.getArtist());
                String title = StringUtils.toGb2312(id3v2Tag.getTitle());
                String album = StringUtils.toGb2312(id3v2Tag.getAlbum());
                addItem(path, artist, title, album);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Reached when the file has neither tag or reading it failed.
        parseMp3ByName(path);
    }

    private void addItem(String path, String artist, String title, String album) {
        // Null tag values become empty strings so the trim and emptiness checks below cannot fail;
        // album is kept untrimmed.
        if (artist == null) artist = "";
        if (title == null) title = "";
        if (album == null) album = "";

        artist = artist.trim();
        title = title.trim();
        // Both artist and title are required; a tag with either missing is discarded and the file
        // name is parsed instead.
        if(artist.isEmpty() || title.isEmpty()){
            parseMp3ByName(path);
        }else {
            MusicData data = new MusicData(album, artist, path, title);
            mList.add(data);
            EventBus.getDefault().post(new ScanMusicNumEvent(++mScanNum));
        }

    }
}
