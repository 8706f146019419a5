/* Stand-in for the engine's cloud service client (not available here): the look-up yields no result. */
package com.cyroza.engine.cloud;

import android.content.Context;

import java.util.List;

/**
 * Cloud look-up of the scanned apps. No cloud address is configured, so the look-up keeps the
 * offline path: it yields no results and every app is scanned locally.
 */
public final class CloudManager {
    public CloudManager(Context context, List apkPaths) {
    }

    public void startScan() {
    }

    public CheckResult getResult(String signature) {
        return null;
    }
}
