/*
 * Robolectric tests for SDCardUtils.deleteResidualFile, the residual clean, which can pause to ask
 * the user about a folder of images through EventBus events and dialogs. Each test starts a local
 * CsServer at Config.BASE_URL and registers CleanActivity, which shows the pause dialogs on the
 * main thread. The dialog tests run the clean on its own thread and click through each new dialog
 * while waitFor spins the main looper. Afterwards they check which files remain, the skip set, the
 * newest WhiteCleanBean row and the statistics requests the server received. A third test checks
 * the size returned and the entries removed from ScanSD's size list.
 */
package com.talnovex.CleanSpirit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import csserver.CsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDCardUtilsTest {

    /** Shows the dialogs on the clean's pause events, as the cleaning screens do. */
    public static class CleanActivity extends Activity {
        /**
         * MAIN-mode events posted from the clean thread are delivered through the main looper,
         * which waitFor idles; without that idling no dialog would show.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPauseCleanEvent(PauseCleanEvent event) {
            SDCardUtils.showPauseDialog(event, this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPauseForChooseEvent(PauseForChooseEvent event) {
            SDCardUtils.showPauseForChooseDialog(this, event.getFileType());
        }
    }

    private CsServer server;
    private CleanActivity activity;

    @Before
    public void setUp() throws IOException {
        // getReceived later yields the request paths this server saw at the app's base URL.
        server = new CsServer(Config.BASE_URL);
        activity = Robolectric.setupActivity(CleanActivity.class);
        // The default EventBus is shared, so tearDown unregisters the activity; otherwise it would
        // receive the next test's events.
        EventBus.getDefault().register(activity);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        server.stop();
    }

    @Test
    public void backFromAFileGoesBackToTheFolderChoiceAndSkippingKeepsTheFolder() throws Exception {
        File residual = new File(SDCardUtils.getSDCardPath(), "ResidualApp");
        File photos = new File(residual, "photos");
        // Two 600 KB images in photos and a 10-byte text file beside them; the images lead to the
        // folder question, and the text file is expected to be cleaned without one.
        File a = write(new File(photos, "a.jpg"), 600 * 1024);
        File b = write(new File(photos, "b.jpg"), 600 * 1024);
        File log = write(new File(residual, "run.txt"), 10);

        // The clean runs on its own thread because it waits for dialog answers, and those answers
        // are clicked from this test thread.
        Thread clean = startClean(residual);

        Dialog choose = waitForDialog(null);
        // The title is the folder path relative to the SD card, with a trailing slash, followed by
        // Chinese text saying the folder holds image files.
        assertEquals("ResidualApp/photos/下有图片文件", title(choose));
        ((RadioGroup) choose.findViewById(R.id.choose_group)).check(R.id.choose_me);
        choose.findViewById(R.id.negative_button).performClick();

        Dialog file = waitForDialog(choose);
        // the mistake: back instead of a choice for the file; the folder choice is asked again
        file.findViewById(R.id.dialog_back).performClick();
        Dialog again = waitForDialog(file);
        assertEquals("ResidualApp/photos/下有图片文件", title(again));
        ((RadioGroup) again.findViewById(R.id.choose_group)).check(R.id.choose_skip);
        again.findViewById(R.id.negative_button).performClick();

        // Two statistics requests are expected, one for the first answer (choose) and one for the
        // second (skip).
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getReceived().size() == 2;
            }
        });
        // Waits at most ten seconds; isAlive then proves the clean did not stay blocked on a
        // dialog.
        clean.join(10000);
        assertFalse(clean.isAlive());

        assertTrue(a.exists());
        assertTrue(b.exists());
        assertFalse(log.exists());
        // Skipping keeps both images and adds them to the skip set, and the folder becomes the
        // newest white-list row, while run.txt, which needed no answer, is gone.
        assertTrue(WeChatCacheApplication.isSkipFile(a.getPath()));
        List<WhiteCleanBean> white = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);
        assertEquals(photos.getPath(), white.get(white.size() - 1).getPath());
        // The path parameter is the relative folder, URL-encoded, so '/' becomes %2F.
        assertTrue(server.getReceived().get(0).startsWith("/statistics/Clean?path=ResidualApp%2Fphotos&action=choose&mac="));
        assertTrue(server.getReceived().get(1).startsWith("/statistics/Clean?path=ResidualApp%2Fphotos&action=skip&mac="));
    }

    @Test
    public void lettingMeChooseCleansOneImageAndWhiteListsTheOther() throws Exception {
        File residual = new File(SDCardUtils.getSDCardPath(), "ResidualApp2");
        File a = write(new File(residual, "a.jpg"), 600 * 1024);
        File b = write(new File(residual, "b.jpg"), 600 * 1024);
        Thread clean = startClean(residual);

        Dialog choose = waitForDialog(null);
        ((RadioGroup) choose.findViewById(R.id.choose_group)).check(R.id.choose_me);
        choose.findViewById(R.id.negative_button).performClick();
        Dialog first = waitForDialog(choose);
        // Positive on the first file's dialog cleans that file, and negative on the second keeps
        // it; which of a and b is asked first is not fixed, so the asserts below find the
        // survivor.
        first.findViewById(R.id.positive_button).performClick();
        Dialog second = waitForDialog(first);
        second.findViewById(R.id.negative_button).performClick();
        clean.join(10000);
        assertFalse(clean.isAlive());

        File kept = a.exists() ? a : b;
        assertFalse((a.exists() ? b : a).exists());
        assertTrue(kept.exists());
        assertTrue(WeChatCacheApplication.isSkipFile(kept.getPath()));
        // Only the kept file is white-listed, not its folder.
        assertFalse(WeChatCacheApplication.isSkipFile(residual.getPath()));
        List<WhiteCleanBean> white = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);
        assertEquals(kept.getPath(), white.get(white.size() - 1).getPath());
    }

    @Test
    public void cleaningAFolderDropsAllItsEntriesAndNoSiblings() throws Exception {
        File app = new File(SDCardUtils.getSDCardPath(), "App");
        File a = write(new File(app, "a.dat"), 10);
        File b = write(new File(app, "b.dat"), 10);
        String sibling = app.getPath() + "2";
        // Resets the static micromsg32Num and ScanSD's size map, then puts four entries under key
        // 0: two files of size 4, the folder of 8 and a sibling of 8 whose path only extends the
        // folder's path.
        ScanSD.micromsg32Num = 0;
        ScanSD.getSizePahts().clear();
        ScanSD.getSizePahts().put(0, new ArrayList<>(Arrays.asList(new FileBean(4, a.getPath()),
                new FileBean(4, b.getPath()), new FileBean(8, app.getPath()), new FileBean(8, sibling))));

        // the folder's entry already holds its files' sizes
        assertEquals(8 * 1024, SDCardUtils.deleteResidualFile(app));

        // The return is 8 * 1024 = 8192, the folder's 8 scaled by 1024, not 16 from counting its
        // files again. The sibling, named App2, survives, so entries are matched as the folder or
        // inside it rather than by bare string prefix.
        List<FileBean> left = ScanSD.getSizePahts().get(0);
        assertEquals(1, left.size());
        assertEquals(sibling, left.get(0).getPath());
    }

    /**
     * Returns the thread without joining it, so the test can answer dialogs while the clean runs.
     */
    private static Thread startClean(final File folder) {
        Thread clean = new Thread(new Runnable() {
            @Override
            public void run() {
                SDCardUtils.deleteResidualFile(folder);
            }
        });
        clean.start();
        return clean;
    }

    private static File write(File file, int size) throws IOException {
        // Creates any missing parent folders, then writes size zero bytes.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    /**
     * Waits for a showing dialog other than previous; passing the last dialog makes each call wait
     * for the next one, and null accepts the first.
     */
    private static Dialog waitForDialog(final Dialog previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != previous && latest.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls for up to ten seconds, failing with "timed out" after that. Between checks it runs
     * pending main-looper tasks so events posted from the clean thread are delivered, then sleeps
     * 20 ms to let that thread move on.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
