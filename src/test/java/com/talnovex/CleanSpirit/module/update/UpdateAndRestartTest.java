/*
 * Robolectric tests for DownloadService and RestartService. DownloadService gets a URL in an
 * intent extra and must save the file and open the package installer. The download test serves a
 * 20000-byte body from a JDK HttpServer on a free loopback port and compares the saved bytes; a
 * second request, for a path with no handler, must start nothing. The restart test registers a
 * launcher activity if the package manager has none. It then checks that nothing starts at once
 * and that the launch component starts after the main looper is advanced one second.
 */
package com.talnovex.CleanSpirit.module.update;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talnovex.CleanSpirit.module.restart.RestartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndRestartTest {

    @Test
    public void downloadsTheApkAndOpensTheInstaller() throws Exception {
        final byte[] apk = new byte[20000];
        // Byte i holds i modulo 256 (byte 300 is 44), a pattern the final comparison checks byte
        // for byte.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // Port 0 lets the system choose a free port, which is read back from getAddress; a backlog
        // of 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/WClean_2.0.apk", exchange -> {
            // The length is sent up front, so the client receives a fixed-length body of exactly
            // 20000 bytes.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The extra key must match the key DownloadService reads the URL from.
            Intent intent = new Intent().putExtra("WClean - DownloadService", base + "/WClean_2.0.apk");
            DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
            // onHandleIntent runs directly on the test thread, so the download has finished before
            // the checks below; nothing is queued through the service.
            service.onHandleIntent(intent);

            File file = new File(service.getExternalFilesDir(null), "WClean_2.0.apk");
            Intent install = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer receives a content URI under the app's FileProvider authority, and its
            // last segment is the saved file's name.
            assertEquals("com.talnovex.CleanSpirit.fileprovider", install.getData().getAuthority());
            assertEquals(file.getName(), install.getData().getLastPathSegment());
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

            // No context is registered for this path, so the server answers 404 and no installer
            // may be started.
            service.onHandleIntent(new Intent().putExtra("WClean - DownloadService", base + "/gone.apk"));
            assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Stops with no delay so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void restartServiceStartsTheAppAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The test package may have no launcher activity; in that case one named Launch is
        // registered so getLaunchIntentForPackage below is not null.
        if (app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) == null) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app.getPackageName();
            info.activityInfo.name = "Launch";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), info);
        }
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();

        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(RestartService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Nothing has started yet; idling the main looper for one second runs the service's
        // delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
