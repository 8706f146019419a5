/*
 * Tests of the engine and signature update, the logging, and native library installation.
 * loopbackEngine starts a local HttpServer that serves two config files and the two packages they
 * point to, and overrides EngineBase so both config URLs lead there. update wraps an EngineUpdater
 * in a notifier and waits for UpdateEnd. Results are read through the engine's version getters, a
 * scan with the new signature, the files in the update directory, and the decoded native logs.
 */
package com.cyroza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Base64;
import android.widget.TextView;

import com.cyroza.avllibrary.R;
import com.cyroza.engine.log.Logger;
import com.cyroza.engine.log.entry.ServerStatusRecord;
import com.cyroza.engine.report.crash.CrashHandler;
import com.cyroza.engine.scan.callback.UpdateProgressNotifier;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.update.EngineBase;
import com.cyroza.engine.update.EngineUpdater;
import com.cyroza.engine.util.LibraryInstaller;
import com.cyroza.engine.util.Md5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;

public class EngineUpdateTest extends EngineTestBase {
    private HttpServer server;
    /** Runs when the updater reports, after its last cancellation point. */
    private Runnable onReport;

    /**
     * Collects callbacks; end stays null until UpdateEnd, which is what update() waits on.
     */
    static final class Callback implements AVLUpdateCallback {
        final List<Integer> progress = new ArrayList<>();
        boolean started;
        Integer end;

        public void UpdateStart() { started = true; }
        public void UpdateProgress(int p) { progress.add(p); }
        public void UpdateEnd(int result) { end = result; }
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Tests that never call loopbackEngine leave server null.
            server.stop(0);
        }
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            // The declared length matches the body, so the client sees a complete response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private String conf(String version, File file, String md5, String url, String extra) {
        // One key=value pair per line, with extra lines such as file_type added at the end.
        return "is_new=false\nversion=" + version + "\nsize=" + file.length() + "\nmd5=" + md5 + "\nurl=" + url + "\n" + extra;
    }

    /** An update server on loopback serving both confs and both packages. */
    private EngineBase loopbackEngine(boolean rightSiglibMd5) throws IOException {
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File engine = writeFile("libavlm.so", "engine 3.1");
        File siglib = new File(app.getFilesDir(), "siglib.txt");
        // The new signature library holds a version line and one signature that matches files
        // containing its marker, which the first test scans for.
        Files.write(siglib.toPath(), "version=2026.12.20.1\nTrojan/Android.NewOne.a[prv]=AVL-MARKER-NEWONE\n".getBytes(StandardCharsets.UTF_8));
        serve("/libavlm.so", Files.readAllBytes(engine.toPath()));
        serve("/siglib.txt", Files.readAllBytes(siglib.toPath()));
        // The engine conf gets a lowercased MD5 of the served file. The siglib conf gets the real
        // MD5 or else a fixed digest, which wrongChecksumFailsAndKeepsTheSignatures expects to be
        // rejected.
        serve("/engine.conf", conf("3.1.0.0", engine, Md5Util.md5File(engine.getPath()).toLowerCase(), base + "/libavlm.so", "").getBytes(StandardCharsets.UTF_8));
        String siglibMd5 = rightSiglibMd5 ? Md5Util.md5File(siglib.getPath()) : "00000000000000000000000000000000";
        serve("/siglib.conf", conf("2026.12.20.1", siglib, siglibMd5, base + "/siglib.txt", "file_type=txt\n").getBytes(StandardCharsets.UTF_8));
        server.start();
        return new EngineBase(app) {
            @Override
            public String getCpuConfigPath(String engineVersion) {
                return base + "/engine.conf";
            }

            @Override
            public String getConfigFilePath(String siglibVersion) {
                return base + "/siglib.conf";
            }

            @Override
            public void report(ServerStatusRecord record) {
                if (onReport != null) {
                    onReport.run();
                }
                super.report(record);
            }
        };
    }

    private Callback update(EngineBase engineBase) throws Exception {
        return update(new EngineUpdater(engineBase));
    }

    /**
     * This overload takes an updater, so a test can reuse the same one or cancel it.
     */
    private Callback update(EngineUpdater updater) throws Exception {
        Callback callback = new Callback();
        UpdateProgressNotifier notifier = new UpdateProgressNotifier();
        notifier.setUpdateCallback(callback);
        updater.startUpdate(notifier);
        await(() -> callback.end != null);
        return callback;
    }

    private String logs() throws IOException {
        StringBuilder text = new StringBuilder();
        File[] files = new File(app.getDir("avl", 0), "native_log").listFiles();
        // A missing directory reads as no files.
        for (File file : files == null ? new File[0] : files) {
            String content;
            try {
                content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
            } catch (NoSuchFileException pruned) {
                continue;
            }
            // A leading 0002 is dropped before the file is split into lines.
            for (String line : content.substring(content.startsWith("0002") ? 4 : 0).split("\n")) {
                try {
                    // Each line is Base64-decoded when it can be; lines that are not valid Base64
                    // are kept as they are. All the text is joined without separators.
                    text.append(new String(Base64.decode(line, Base64.NO_WRAP), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException notEncoded) {
                    text.append(line);
                }
            }
        }
        return text.toString();
    }

    @Test
    public void updateDownloadsChecksAndInstallsBothPackages() throws Exception {
        AVLEngine.init(app);
        assertEquals("3.0.0.1", AVLEngine.GetEngineVersion());
        // Starting versions, checked so that the later asserts show a real change.
        assertEquals("2026.12.18.1", AVLEngine.GetVirusDatabaseVersion());

        Callback callback = update(loopbackEngine(true));

        assertTrue(callback.started);
        // A positive result means success here; the failure tests expect -1.
        assertTrue(callback.end > 0);
        assertEquals(Integer.valueOf(100), callback.progress.get(callback.progress.size() - 1));
        // Progress must never go backwards, and it must end at 100.
        for (int i = 1; i < callback.progress.size(); i++) {
            assertTrue(callback.progress.get(i) >= callback.progress.get(i - 1));
        }
        assertEquals("3.1.0.0", AVLEngine.GetEngineVersion());
        assertEquals("2026.12.20.1", AVLEngine.GetVirusDatabaseVersion());
        File sample = writeFile("sample.apk", "AVL-MARKER-NEWONE");
        // The downloaded signature is live: a file containing its marker is now detected.
        assertEquals("Trojan/Android.NewOne.a[prv]", AVLA.getInstance().scan(sample.getPath()));
    }

    @Test
    public void wrongChecksumFailsAndKeepsTheSignatures() throws Exception {
        AVLEngine.init(app);
        Callback callback = update(loopbackEngine(false));

        assertEquals(Integer.valueOf(-1), callback.end);
        assertEquals("2026.12.18.1", AVLEngine.GetVirusDatabaseVersion());
        File updateDir = new File(app.getDir("avl", 0), "sdk/update");
        // No signature file from the failed update is left in the update directory.
        assertFalse(new File(updateDir, "lib/signatures.txt").exists());
    }

    @Test
    public void cancelAfterTheLastStepDoesNotAbortTheNextUpdate() throws Exception {
        AVLEngine.init(app);
        final EngineUpdater updater = new EngineUpdater(loopbackEngine(true));
        // This cancel comes too late to stop the update, which still succeeds.
        onReport = updater::cancel;
        assertTrue(update(updater).end > 0);
        onReport = null;

        // The second update must not see the earlier cancel, and it also succeeds.
        assertTrue(update(updater).end > 0);
    }

    @Test
    public void cancelledDownloadLeavesNoPartialFile() throws Exception {
        AVLEngine.init(app);
        final EngineUpdater updater = new EngineUpdater(loopbackEngine(true));
        final File updateDir = new File(app.getDir("avl", 0), "sdk/update");
        final FileFilter download = file -> file.getName().endsWith("libavlm.so");
        // Replaces the package handler with one that cancels halfway through the body.
        server.removeContext("/libavlm.so");
        server.createContext("/libavlm.so", exchange -> {
            // Declares 2048 bytes but sends only 1024 until the updater has opened its download
            // file.
            exchange.sendResponseHeaders(200, 2048);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                // cancel once the download file is open, then send the rest
                long end = System.currentTimeMillis() + 10000;
                File[] started;
                while (((started = updateDir.listFiles(download)) == null || started.length == 0)
                        && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
                updater.cancel();
                out.write(new byte[1024]);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });

        assertEquals(Integer.valueOf(-1), update(updater).end);
        // The partly written package is removed after the cancel.
        assertEquals(0, updateDir.listFiles(download).length);
    }

    @Test
    public void withoutUrlConfTheUpdateReportsFailure() throws Exception {
        Callback callback = new Callback();
        // AVLEngine.init is not called in this test, and Update reports -1 through the callback.
        AVLEngine.Update(callback);
        await(() -> callback.end != null);
        assertEquals(Integer.valueOf(-1), callback.end);

        // The dialog shows its failure prompt asynchronously, and a server status record reaches
        // the native log.
        AVLEngine.Update(app, null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView prompt = dialog.findViewById(R.id.avl_text_prompt);
        await(() -> "检查更新失败".equals(prompt.getText().toString()));
        await(() -> logs().contains("#SERVERSTATUS"));
    }

    @Test
    public void loggedEventIsWrittenAndOldFilesPruned() throws Exception {
        File dir = new File(app.getDir("avl", 0), "native_log");
        assertTrue(dir.mkdirs());
        for (int i = 0; i < 100; i++) {
            File old = new File(dir, "old_" + i + ".log");
            Files.write(old.toPath(), "0002".getBytes(StandardCharsets.US_ASCII));
            // Modification times rise with i, so old_0 is the oldest file.
            assertTrue(old.setLastModified(1000000L * (i + 1)));
        }
        AVLEngine.init(app);
        // The test expects this event's log record to contain DeepScanEvent and an #ACTION tag.
        Logger.logEvent(5);
        await(() -> logs().contains("DeepScanEvent"));

        assertTrue(logs().contains("#ACTION;"));
        // The boundary is checked: old_0 and old_9 are pruned while old_10 remains.
        assertFalse(new File(dir, "old_0.log").exists());
        assertFalse(new File(dir, "old_9.log").exists());
        assertTrue(new File(dir, "old_10.log").exists());
    }

    @Test
    public void crashIsRecordedByTheLogger() throws Exception {
        AVLEngine.init(app);
        // Calls the handler directly on the test thread; the logger must record an #EXCEPTION
        // entry.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        await(() -> logs().contains("#EXCEPTION"));
    }

    @Test
    public void x86_64DeviceGetsItsOwnLibrary() throws Exception {
        File unpacked = new File(app.getFilesDir(), "unpacked");
        File libs = new File(app.getFilesDir(), "libs");
        assertTrue(unpacked.mkdirs() && libs.mkdirs());
        Files.write(new File(unpacked, "libavlm_x86-v23.so").toPath(), "x86".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(unpacked, "libavlm_x86_64-v23.so").toPath(), "x86_64".getBytes(StandardCharsets.US_ASCII));

        // Both names start with libavlm_x86, so the installer has to tell the x86_64 file apart
        // from the plain x86 one.
        assertTrue(LibraryInstaller.installLibrary(unpacked.getPath(), libs.getPath(), "x86_64"));
        // The chosen file ends up under the platform's mapped name for avlm, and the unpacked
        // directory is then removed.
        assertEquals("x86_64", new String(Files.readAllBytes(new File(libs, System.mapLibraryName("avlm")).toPath()), StandardCharsets.US_ASCII));
        assertFalse(unpacked.exists());
    }
}
