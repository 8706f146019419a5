/*
 * Stand-in for the native scan core (libavlm), which is not available here. It reads the file it
 * is given and looks for the markers of the signature list shipped beside it (signatures.txt, or
 * the list last installed by an update); it answers the matching threat name or none. The engine
 * and signature-library versions come from that list.
 */
package com.cyroza.engine.avlm;

import com.cyroza.engine.util.ScanEngine;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AvlmScanCore implements ScanEngine {
    private final File dataDir;
    private final List<String> names = new ArrayList<>();
    private final List<byte[]> markers = new ArrayList<>();
    private String version;
    private String engineVersion;

    public AvlmScanCore(File dataDir) {
        this.dataDir = dataDir;
        load();
    }

    private synchronized void load() {
        names.clear();
        markers.clear();
        File installed = new File(dataDir, "signatures.txt");
        try (InputStream in = installed.exists() ? new FileInputStream(installed)
                : AvlmScanCore.class.getResourceAsStream("signatures.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("version")) {
                    version = value;
                } else if (key.equals("engine")) {
                    engineVersion = value;
                } else {
                    names.add(key);
                    markers.add(value.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        File engine = new File(dataDir, "engine.ver");
        if (engine.exists()) {
            engineVersion = new String(read(engine), StandardCharsets.UTF_8).trim();
        }
    }

    private static byte[] read(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i <= data.length - marker.length; i++) {
            for (int j = 0; j < marker.length; j++) {
                if (data[i + j] != marker[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Returns the index of the first signature found in the file, or -1 (clean or unreadable). */
    @Override
    public synchronized int scan(String file, String target) {
        byte[] data = file == null ? null : read(new File(file));
        if (data == null) {
            return -1;
        }
        for (int i = 0; i < markers.size(); i++) {
            if (indexOf(data, markers.get(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public synchronized String getThreatName(int index) {
        return index < 0 || index >= names.size() ? null : names.get(index);
    }

    @Override
    public synchronized String getVersion() {
        return version;
    }

    public synchronized String getEngineVersion() {
        return engineVersion;
    }

    /** Installs a downloaded signature list; 1 when it loads with the expected version. */
    public synchronized int installSignatures(String path, String expectedVersion) {
        File target = new File(dataDir, "signatures.txt");
        if (!copy(new File(path), target)) {
            return 0;
        }
        load();
        return expectedVersion != null && expectedVersion.equals(version) ? 1 : 0;
    }

    /** Installs a downloaded engine file and records its version; 1 on success. */
    public synchronized int installEngine(String path, String newVersion) {
        if (newVersion == null || !copy(new File(path), new File(dataDir, "libavlm.so"))) {
            return 0;
        }
        try (OutputStream out = new FileOutputStream(new File(dataDir, "engine.ver"))) {
            out.write(newVersion.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return 0;
        }
        engineVersion = newVersion;
        return 1;
    }

    private boolean copy(File from, File to) {
        byte[] data = read(from);
        if (data == null || !(dataDir.isDirectory() || dataDir.mkdirs())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(to)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
