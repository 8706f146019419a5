/*
 * Process-wide entry point to AvlmScanCore, built lazily from AvContext with the core reading from
 * the lib folder under the SDK update directory. Version, scan and install calls are forwarded to
 * the core, and helpers add a signer certificate hash, a file MD5 and a cached Android ID.
 */
package com.cyroza.engine.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyroza.engine.avlm.AvlmScanCore;
import com.cyroza.engine.content.AvContext;
import com.cyroza.engine.device.Md5Util;
import com.cyroza.engine.identity.DeviceIdCache;
import com.cyroza.engine.util.UrlConfig;

import java.io.File;
import java.util.Locale;

public final class AVLA {
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static AVLA instance;
    private final Context context;
    private final AvlmScanCore core;

    private AVLA(Context context) {
        this.context = context;
        // The core's directory is <SDK update dir>/lib, taken from UrlConfig at construction.
        this.core = new AvlmScanCore(new File(UrlConfig.getSdkUpdateDir(context), "lib"));
    }

    /**
     * Synchronized so threads racing on the first call still get one shared instance.
     */
    public static synchronized AVLA getInstance() {
        if (instance == null) {
            instance = new AVLA(AvContext.getInstance());
        }
        return instance;
    }

    public String getSigLibVersion() {
        return core.getVersion();
    }

    public String getEngineVersion() {
        return core.getEngineVersion();
    }

    public String scan(String path) {
        // The core's raw scan result is passed straight to getThreatName to get the name string.
        return core.getThreatName(core.scan(path, null));
    }

    public int installEngine(String path, String version) {
        return core.installEngine(path, version);
    }

    public int installSignatures(String path, String version) {
        return core.installSignatures(path, version);
    }

    public String getCertHash(String apkPath) {
        // Reads signatures from an APK file that need not be installed; a file that cannot be
        // parsed or carries no signature returns null.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        // Only the first signer counts: its char string is hashed with Md5Util.md5Hex, the first 8
        // characters are kept and lowercased with Locale.US so the device locale cannot change
        // them.
        return Md5Util.md5Hex(info.signatures[0].toCharsString()).substring(0, 8).toLowerCase(Locale.US);
    }

    public String getFileMD5(String path, int length) {
        // length is not used; the whole file is hashed by the util package's Md5Util, not the
        // device Md5Util imported above.
        return com.cyroza.engine.util.Md5Util.md5File(path);
    }

    public String getLocalUID() {
        return DeviceIdCache.getAndroidIdCached(context);
    }
}
