/*
 * Robolectric tests run UpdateDBService and then UpdateLocalPathDBIntentService against cloud rows
 * kept as JSON files under Bmob.dir, with one folder per table and one file per objectId. They
 * then check the local LiteOrm tables the services fill. The first test also checks that local
 * unknown apps are reported into the UnknownApp folder, and that a second run restores nothing
 * after local tables are emptied. The second test checks that 1001 rows per table all arrive.
 * run() waits for each service to stop itself, so the two services never overlap.
 */
package com.talnovex.CleanSpirit.module.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import cn.bmob.v3.Bmob;

import com.litesuits.orm.LiteOrm;
import com.talnovex.CleanSpirit.module.appCache.model.LocalIgnoreApp;
import com.talnovex.CleanSpirit.module.appCache.model.LocalIgnorePath;
import com.talnovex.CleanSpirit.module.appCache.model.LocalUnknownApp;
import com.talnovex.CleanSpirit.module.appCache.model.PathsLocalModel;
import com.talnovex.CleanSpirit.module.launch.bean.LocalFileCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.LocalImageCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.LocalMusicCacheTable;
import com.talnovex.CleanSpirit.module.launch.bean.LocalVideoCacheTable;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDBServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncsCloudRowsIntoLocalTablesOnceAndReportsUnknownApps() throws Exception {
        LiteOrm orm = CacheDatabase.getLiteOrm();
        // Empties every local table the services write, so counts start from zero.
        for (Class<?> table : new Class<?>[]{PathsLocalModel.class, LocalIgnoreApp.class, LocalIgnorePath.class,
                LocalUnknownApp.class, LocalFileCacheTable.class, LocalImageCacheTable.class,
                LocalVideoCacheTable.class, LocalMusicCacheTable.class}) {
            orm.delete(table);
        }
        // Two path-to-app rows; the first shares its cache path with the old local row saved
        // below.
        row("Path2App", "p1", "\"cachePath\":\"/tencent/MicroMsg\",\"packageName\":\"com.tencent.mm\",\"appName\":\"WeChat\"");
        row("Path2App", "p2", "\"cachePath\":\"/sina\",\"packageName\":\"com.sina\",\"appName\":\"Sina\"");
        row("IgnoreApp", "a1", "\"appName\":\"Keep\",\"packageName\":\"com.keep\"");
        row("IgnorePath", "i1", "\"path\":\"/keep/data\"");
        for (String table : new String[]{"File", "Image", "Video", "Music"}) {
            // One row per media cache table, each path without a leading slash.
            row(table + "CacheTable", "c1", "\"path\":\"Pictures/" + table + "\"");
        }
        // The cloud already holds com.odd with one report.
        row("UnknownApp", "u1", "\"appName\":\"Odd\",\"packageName\":\"com.odd\",\"reportNum\":1");
        // Local row mapping a path to a different package than the cloud does; after the sync only
        // the cloud's package is left for it.
        orm.save(new PathsLocalModel("old.pkg", "Old", "/tencent/MicroMsg"));
        // Odd exists in the cloud and New does not, so the report should raise Odd to 2 and add
        // New at 1.
        orm.save(new LocalUnknownApp("Odd", "com.odd"));
        orm.save(new LocalUnknownApp("New", "com.new"));

        run(UpdateDBService.class);
        run(UpdateLocalPathDBIntentService.class);

        List<PathsLocalModel> paths = orm.query(PathsLocalModel.class);
        // Two cloud rows give two local rows; the old local row does not survive as a third.
        assertEquals(2, paths.size());
        for (PathsLocalModel path : paths) {
            // Each path maps to its cloud package, including the path the old local row gave
            // another package.
            assertEquals(path.getPath().equals("/sina") ? "com.sina" : "com.tencent.mm", path.getPackeName());
        }
        assertEquals(1, orm.queryCount(LocalIgnoreApp.class));
        assertEquals(1, orm.queryCount(LocalIgnorePath.class));
        // The stored media paths gain a leading slash.
        assertEquals("/Pictures/Image", orm.query(LocalImageCacheTable.class).get(0).getPath());
        assertEquals("/Pictures/Music", orm.query(LocalMusicCacheTable.class).get(0).getPath());
        assertEquals(1, orm.queryCount(LocalFileCacheTable.class));
        assertEquals(1, orm.queryCount(LocalVideoCacheTable.class));
        String unknown = rows("UnknownApp");
        // Passing the text as the message prints all UnknownApp rows when the check fails.
        assertTrue(unknown, unknown.contains("\"packageName\":\"com.odd\",\"reportNum\":2"));
        assertTrue(unknown, unknown.contains("\"packageName\":\"com.new\",\"reportNum\":1"));

        // After emptying two tables and running again they stay empty and UnknownApp is unchanged,
        // so the second run neither reloads rows nor raises report counts.
        orm.delete(PathsLocalModel.class);
        orm.delete(LocalImageCacheTable.class);
        run(UpdateDBService.class);
        run(UpdateLocalPathDBIntentService.class);

        assertEquals(0, orm.queryCount(PathsLocalModel.class));
        assertEquals(0, orm.queryCount(LocalImageCacheTable.class));
        assertEquals(unknown, rows("UnknownApp"));
    }

    @Test
    public void syncsMoreRowsThanOneQueryReturns() throws Exception {
        LiteOrm orm = CacheDatabase.getLiteOrm();
        orm.delete(PathsLocalModel.class);
        orm.delete(LocalUnknownApp.class);
        orm.delete(LocalFileCacheTable.class);
        // i runs 0 through 1000 inclusive, giving 1001 rows in each table.
        for (int i = 0; i <= 1000; i++) {
            row("Path2App", "p" + i, "\"cachePath\":\"/app" + i + "\",\"packageName\":\"com.app" + i + "\",\"appName\":\"App\"");
            row("FileCacheTable", "f" + i, "\"path\":\"Files/" + i + "\"");
        }

        run(UpdateDBService.class);
        run(UpdateLocalPathDBIntentService.class);

        assertEquals(1001, orm.queryCount(PathsLocalModel.class));
        assertEquals(1001, orm.queryCount(LocalFileCacheTable.class));
    }

    private void run(Class<? extends IntentService> service) throws InterruptedException {
        // Creates the service and delivers one start command with start id 1.
        IntentServiceController<? extends IntentService> controller =
                Robolectric.buildIntentService(service, new Intent(app, service)).create().startCommand(0, 1);
        // Polls up to 400 times at 50 ms, about 20 seconds, until the service stops itself; the
        // assert fails the test if it never does.
        for (int i = 0; i < 400 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    private void row(String table, String id, String fields) throws Exception {
        // Each row becomes Bmob.dir/table/id.json, with objectId and updatedAt ahead of the given
        // fields.
        File dir = new File(Bmob.dir(app), table);
        dir.mkdirs();
        Files.write(new File(dir, id + ".json").toPath(), ("{\"objectId\":\"" + id
                + "\",\"updatedAt\":\"2020-01-01 00:00:00\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
    }

    private String rows(String table) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = new File(Bmob.dir(app), table).listFiles();
        // Sorting by file name keeps the joined text stable, so two reads can be compared as
        // strings.
        java.util.Arrays.sort(files);
        for (File file : files) {
            text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }
}
