/*
 * Bridge the updater uses to reach the engine: version getters and installs go to the AVLA
 * singleton, the data directory and update URLs come from UrlConfig, and report forwards a record
 * to Logger.
 */
package com.cyroza.engine.update;

import android.content.Context;
import android.os.Build;

import com.cyroza.engine.log.Logger;
import com.cyroza.engine.log.entry.ServerStatusRecord;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.util.UrlConfig;

/** What EngineUpdater needs from the engine: versions, update addresses (url.conf), installation. */
public class EngineBase {
    protected final Context context;

    public EngineBase(Context context) {
        this.context = context;
    }

    public String getDataDirectory() {
        return UrlConfig.getSdkUpdateDir(context);
    }

    public String getEngineVersion2() {
        return AVLA.getInstance().getEngineVersion();
    }

    public String getSigLibVersion2() {
        return AVLA.getInstance().getSigLibVersion();
    }

    public String getCpuConfigPath(String engineVersion) {
        // The device's primary ABI names the config, e.g. arm64-v8a.conf?version=V for engine
        // version V, resolved against the engine base URL.
        return UrlConfig.buildEngineUrl(context, Build.SUPPORTED_ABIS[0] + ".conf?version=" + engineVersion);
    }

    public String getConfigFilePath(String siglibVersion) {
        String url = UrlConfig.buildSiglibUrl(context);
        // Null when UrlConfig has no signature-library base URL; otherwise
        // base/siglib.conf?version=V.
        return url == null ? null : url + "/siglib.conf?version=" + siglibVersion;
    }

    public int getDeviceType() {
        // The same value, 1, for every device.
        return 1;
    }

    public int installPackage2(String path, String version) {
        return AVLA.getInstance().installEngine(path, version);
    }

    public int installPackageWithConfig(String path, String version, String fileType) {
        // fileType is not forwarded; only path and version reach installSignatures.
        return AVLA.getInstance().installSignatures(path, version);
    }

    public void report(ServerStatusRecord record) {
        Logger.logRecord(record);
    }
}
