/*
 * Runs the whole app once under Robolectric and prints what its main screen shows instead of
 * asserting on it. The start method first fills the shadowed storage with write and the local
 * cloud tables with row, and sets memory and disk figures. It then builds the launch screen, runs
 * the services it queued through runStartedServices, and polls until the launcher asks for the
 * next activity. The main screen is built from that intent and given time to settle before its
 * texts and latest dialog are printed. The server object lives for the whole run and is stopped
 * last.
 */
package com.talnovex.CleanSpirit;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import csserver.CsServer;

import com.talnovex.CleanSpirit.app.MainActivity;
import com.talnovex.CleanSpirit.config.Config;
import com.talnovex.CleanSpirit.module.MediaTestSupport;
import com.talnovex.CleanSpirit.module.launch.LaunchActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host: a storage tree on storage mounted at a plain folder, the
 * server replacement on loopback and cloud rows in the Bmob replacement, then the launcher, which syncs, scans and opens the main screen.
 * Prints what the main screen shows. Not a test: `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Robolectric's application for this run; its shadow queues the activities and services that
     * get started, which the polling loops below drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // A fresh temp folder named sdcard becomes the external storage root, and the mounted
        // state is set next so storage checks treat it as present.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Held until the end so that it can be stopped once the output is printed; the SoftVersion
        // row below points its apk url at the same base.
        CsServer server = new CsServer(Config.BASE_URL);
        // With Robolectric's 4096-byte shadow blocks, 8×1024×1024 blocks report 32 GiB total, and
        // 3×1024×1024 free and available blocks report 12 GiB each.
        ShadowStatFs.registerStats(SDCardUtils.getSDCardPath(), 8 * 1024 * 1024, 3 * 1024 * 1024, 3 * 1024 * 1024);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2 GiB of available memory.
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Each file is filled with zero bytes of the given size, and its parent folders are
        // created first.
        write("Documents/report.doc", 2048);
        write("Documents/budget.xls", 4096);
        write("Download/manual.pdf", 8192);
        write("Download/old.apk", 16);
        write("applog/run.log", 512);
        write("qqmusic/song/Adele-Hello.m4a", 4096);
        // This 64 KiB folder is the cachePath named in the Path2App row below, tied to the package
        // com.gone.app.
        write("removedApp/data.dat", 64 * 1024);
        // The account folder name is 32 hex characters, the same layout ScanSDTest uses for its
        // account folders.
        write("tencent/MicroMsg/0123456789abcdef0123456789abcdef/image2/ab/cd/pic.dat", 40 * 1024);
        new File(SDCardUtils.getSDCardPath(), "emptyDir").mkdirs();
        MediaTestSupport.jpeg("Download/photo.jpg", 260, System.currentTimeMillis());
        row("Path2App", "\"cachePath\":\"removedApp\",\"packageName\":\"com.gone.app\",\"appName\":\"GoneApp\"");
        row("SoftVersion", "\"versionCode\":2,\"versionName\":\"1.1\",\"character\":\"修复了一些问题\","
                + "\"apk\":{\"filename\":\"CleanSpirit.apk\",\"url\":\"" + Config.BASE_URL + "/CleanSpirit.apk\"}");

        // setup takes the launch screen through create, start and resume; the services it queues
        // are drained just after.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        runStartedServices();
        Intent intent = null;
        // Polls up to 500 times with 20 ms sleeps, about 10 s, for the launcher's next started
        // activity; if none comes, intent stays null.
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        // The main screen is built with the launcher's intent, so it starts the way the launcher
        // asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        runStartedServices();
        // About 2 s of idling (100 × 20 ms) so that results from background work reach the main
        // looper before anything is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // MainActivityTest checks that this click fills discover_other_cache, so it comes before
        // the texts are printed.
        main.findViewById(R.id.one_key_close_backApp).performClick();

        System.out.println("== " + main.getString(R.string.app_name) + " ==");
        for (int id : new int[]{R.id.storage_text, R.id.memory_text, R.id.discover_app_cache, R.id.discover_image_cache,
                R.id.discover_video_cache, R.id.discover_other_cache, R.id.discover_music_cache, R.id.scan_virus_title}) {
            // Each line is labelled with the view's resource entry name, for example storage_text.
            System.out.println(main.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) main.findViewById(id)).getText());
        }
        // Reads the message view of the most recent dialog shown during the run.
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        System.out.println("dialog: " + prompt.getText());
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            IntentServiceController<? extends IntentService> service =
                    Robolectric.buildIntentService(type, intent).create().startCommand(0, 1);
            for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    private void write(String relative, int bytes) throws Exception {
        File file = new File(SDCardUtils.getSDCardPath(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /**
     * Writes one cloud row as table/table.json under Bmob.dir(app). objectId is set to the table
     * name, and fields must be JSON members without braces. For example, table Path2App yields
     * {"objectId":"Path2App","updatedAt":…,"cachePath":"removedApp",…}.
     */
    private void row(String table, String fields) throws Exception {
        File dir = new File(Bmob.dir(app), table);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, table + ".json"))) {
            out.write(("{\"objectId\":\"" + table + "\",\"updatedAt\":\"2020-01-01 00:00:00\"," + fields + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }
}
