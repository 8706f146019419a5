/*
 * Shared Robolectric setup for the engine tests. Before each test it clears the engine's static
 * singletons and removes the active network. It also provides helpers that write files into the
 * app's files directory, register fake packages pointing at them, and poll a condition while
 * draining the main looper. Tests use them in order: install or write files, drive the engine,
 * then await its asynchronous callbacks.
 */
package com.cyroza.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cyroza.engine.content.AvContext;
import com.cyroza.engine.core.EngineManager;
import com.cyroza.engine.log.Logger;
import com.cyroza.engine.provider.ScanResultDbHelper;
import com.cyroza.engine.security.AVLA;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    protected Application app;

    /** The engine keeps its context in singletons; each test gets a fresh application. */
    @Before
    public void freshEngine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each cleared field is rebuilt on next use with this test's application, so state from
        // earlier tests cannot carry over. A renamed field makes clear throw NoSuchFieldException
        // and fails every test.
        clear(AVLEngine.class, null, "appContext");
        clear(AvContext.class, null, "instance");
        clear(AvContext.class, null, "appContext");
        clear(AVLA.class, null, "instance");
        clear(ScanResultDbHelper.class, null, "instance");
        clear(Logger.class, null, "reporter");
        // updater is an instance field, so it is cleared on the current EngineManager instance
        // rather than statically.
        clear(EngineManager.class, EngineManager.getInstance(), "updater");
        // A null active network makes the engine see no connectivity, which the feedback and
        // description tests depend on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void clear(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    protected File writeFile(String name, String content) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file gets the same fixed prefix before its content, and an existing file with
            // the same name is overwritten.
            out.write(("PK\3\4 " + content).getBytes("UTF-8"));
        }
        return file;
    }

    protected File install(String packageName, String label, String content) throws IOException {
        File apk = writeFile(packageName + ".apk", content);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        // The package's sourceDir points at the written file, so scanning the app reads its
        // content marker.
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs work posted to the main thread, so await(() -> true)
            // simply drains the looper once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Polls every 5 ms and fails with "timed out" after about 10 seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
