/*
 * Shared helpers for screen tests. open records each controller in OPENED so that closeAll can
 * destroy them all, which takes the screens off the event bus. buildTreeAndScan writes files under
 * the SD card path, clears the white list, the OtherData rows and ScanSD's static state, then runs
 * the real scan and waits for isSCanOver through waitFor. chooseMenu finds the first ListView in
 * the latest NormalListDialog and clicks the entry whose text matches.
 */
package com.talnovex.CleanSpirit.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flyco.dialog.widget.NormalListDialog;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A storage tree with documents, images, an app's folder and a big file, indexed by the real storage scan. */
public final class FilesTestSupport {
    /**
     * Static, so it persists across tests until closeAll empties it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private FilesTestSupport() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens a test opened, so that they leave the event bus. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    public static File file(String relative) {
        return new File(SDCardUtils.getSDCardPath(), relative);
    }

    public static void buildTreeAndScan() throws Exception {
        write("Documents/report.doc", 2000);
        write("Documents/slides.ppt", 3000);
        write("Documents/paper.pdf", 1000);
        write("Pictures/photo.png", 500);
        write("Pictures/logo.png", 600);
        // 1536 KiB, that is 1.5 MiB.
        write("Download/big.bin", 1536 * 1024);
        write("com.example.app/cache/data.tmp", 4000);
        // With no white-list rows no folder is skipped, and OtherData starts empty before the scan
        // fills it.
        CacheDatabase.getLiteOrm().delete(WhiteCleanBean.class);
        CacheDatabase.getLiteOrm().delete(OtherData.class);
        ScanSD.getSizePahts().clear();
        // Reset together with the size index, so that leftovers from an earlier scan don't carry
        // over.
        ScanSD.micromsg32Num = 0;
        new ScanSD().getDuList();
        waitFor(ScanSD::isSCanOver);
    }

    private static void write(String relative, int bytes) throws IOException {
        File f = file(relative);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idle, check and 20 ms sleep, about 10 s. The call after the loop
        // gives one last check before failing with "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Taps the entry with the given text in the latest NormalListDialog. */
    public static void chooseMenu(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NormalListDialog);
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Compares each item's mOperName, which assumes the list holds DialogMenuItem entries;
            // the first match is clicked and the method returns.
            if (text.equals(((com.flyco.dialog.entity.DialogMenuItem) list.getItemAtPosition(i)).mOperName)) {
                // Passes no view, with position and id both set to the index.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /**
     * Depth-first search in child order; returns the first ListView found, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
