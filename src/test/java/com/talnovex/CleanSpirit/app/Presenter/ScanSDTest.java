/*
 * Checks ScanSD.getDuList against a storage tree written by file. The test class subscribes to the
 * default EventBus for progress and finish events. The scan's output is read from the static size
 * index getSizePahts, the total file count and the application's document list. Each folder's size
 * is checked against the sizes of its children plus the fixed amounts the asserts name. setUp
 * clears the static index and registers before every test, and tearDown unregisters.
 */
package com.talnovex.CleanSpirit.app.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.SparseArray;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.DocFileBean;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.app.bean.ScanSDProgressEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScanSDTest {
    /**
     * Released by the first finish event; later finish events are only counted, in overEvents.
     */
    private final CountDownLatch over = new CountDownLatch(1);
    private final AtomicInteger overEvents = new AtomicInteger();
    /**
     * Highest progress value seen; a full scan must report 100.
     */
    private final AtomicInteger maxProgress = new AtomicInteger();
    private File sd;

    @Subscribe
    public void onProgress(ScanSDProgressEvent event) {
        // Keeps the largest value in an atomic field, since events may be delivered on the scan's
        // thread.
        maxProgress.accumulateAndGet(event.getProgress(), Math::max);
    }

    @Subscribe
    public void onScanOver(ScanSDCardOKEvent event) {
        overEvents.incrementAndGet();
        over.countDown();
    }

    @Before
    public void setUp() {
        sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        // The index is static, so it is cleared here to stop entries from an earlier scan being
        // counted.
        ScanSD.getSizePahts().clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void scansStorageIntoSizeIndexWithTencentSplit() throws Exception {
        String account = "tencent/MicroMsg/0123456789abcdef0123456789abcdef/";
        String account2 = "tencent/MicroMsg/fedcba9876543210fedcba9876543210";
        file("Android/data/com.app/cache/a.tmp", 9000);
        file("DCIM/Camera/p.jpg", 5000);
        file("Documents/report.pdf", 3000);
        file("Music/x/song.bin", 1000);
        file("备份/old.bin", 1000);
        file(account + "image2/ab/img1", 20000);
        file(account + "image2/cd/img2", 20000);
        file(account + "video/v.bin", 9000);
        file(account + "voice2/v.amr", 9000);
        file(account2 + "/video/w.bin", 9000);
        file("tencent/MicroMsg/WeiXin/saved.bin", 7000);
        file("tencent/MobileQQ/diskcache/c.bin", 7000);
        file("tencent/MobileQQ/head/h.bin", 7000);
        file("tencent/QQfile_recv/q.bin", 7000);

        // The result is awaited through the finish event, not a return value.
        new ScanSD().getDuList();

        assertTrue(over.await(30, TimeUnit.SECONDS));
        // Waits a little longer so that a second, duplicate finish event would show up in
        // overEvents.
        Thread.sleep(300);
        assertEquals(1, overEvents.get());
        assertEquals(100, maxProgress.get());
        Map<String, Long> index = new HashMap<>();
        int entries = 0;
        SparseArray<List<FileBean>> sizePaths = ScanSD.getSizePahts();
        for (int i = 0; i < sizePaths.size(); i++) {
            for (FileBean bean : sizePaths.valueAt(i)) {
                index.put(bean.getPath(), bean.getSize());
                entries++;
            }
        }
        // Every bean counts once toward entries; index.size equal to entries also means no path is
        // listed twice.
        assertEquals(entries, ScanSD.getTotalFileNum());
        assertEquals(entries, index.size());
        for (String path : new String[]{"Android/data/com.app/cache/a.tmp", "DCIM/Camera/p.jpg", "Documents/report.pdf",
                "Music/x/song.bin", account + "image2/ab/img1", account + "video/v.bin", account2 + "/video/w.bin", "tencent/MicroMsg/WeiXin/saved.bin",
                "tencent/MobileQQ/diskcache/c.bin", "tencent/QQfile_recv/q.bin"}) {
            // Keys are absolute: the storage root, a slash, then the relative path.
            assertTrue(path, index.containsKey(sd + "/" + path));
        }
        // Files under voice2 and 备份 are left out of the index.
        assertFalse(index.containsKey(sd + "/" + account + "voice2/v.amr"));
        assertFalse(index.containsKey(sd + "/备份/old.bin"));
        long accountSize = index.get(sd + "/" + account.substring(0, account.length() - 1));
        long image2Size = index.get(sd + "/" + account + "image2");
        // image2 = ab + cd + 8, where ab and cd each hold one 20000-byte file.
        assertEquals(index.get(sd + "/" + account + "image2/ab") + index.get(sd + "/" + account + "image2/cd") + 8, image2Size);
        // account = image2 + video + 8; voice2's 9000-byte file adds nothing.
        assertEquals(image2Size + index.get(sd + "/" + account + "video") + 8, accountSize);
        long microMsgSize = index.get(sd + "/tencent/MicroMsg");
        assertEquals(accountSize + index.get(sd + "/" + account2) + index.get(sd + "/tencent/MicroMsg/WeiXin") + 8, microMsgSize);
        // At the tencent level the three children sum with no extra 8.
        assertEquals(microMsgSize + index.get(sd + "/tencent/MobileQQ") + index.get(sd + "/tencent/QQfile_recv"),
                (long) index.get(sd + "/tencent"));
        boolean docFound = false;
        for (DocFileBean doc : WeChatCacheApplication.getDocFileList()) {
            docFound |= doc.getPtah().equals(sd + "/Documents/report.pdf");
        }
        assertTrue(docFound);
    }

    @Test
    public void scanOfEmptyStorageEnds() throws Exception {
        new File(sd, "tencent/MicroMsg").mkdirs();
        new File(sd, "tencent/MobileQQ").mkdirs();

        new ScanSD().getDuList();

        assertTrue(over.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void secondScanReplacesTheFirstIndex() throws Exception {
        file("Documents/report.pdf", 3000);
        file("tencent/QQfile_recv/q.bin", 7000);
        new ScanSD().getDuList();
        assertTrue(over.await(10, TimeUnit.SECONDS));
        int first = entries(ScanSD.getSizePahts());

        new ScanSD().getDuList();
        // Polls up to 200 × 50 ms, about 10 s, for the second finish event, since the latch was
        // already released by the first.
        for (int i = 0; i < 200 && overEvents.get() < 2; i++) {
            Thread.sleep(50);
        }

        assertEquals(2, overEvents.get());
        // An equal entry count shows that the second scan replaces the index instead of adding to
        // it.
        assertEquals(first, entries(ScanSD.getSizePahts()));
    }

    private static int entries(SparseArray<List<FileBean>> sizePaths) {
        int entries = 0;
        for (int i = 0; i < sizePaths.size(); i++) {
            entries += sizePaths.valueAt(i).size();
        }
        return entries;
    }

    private void file(String path, int size) throws IOException {
        File file = new File(sd, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
