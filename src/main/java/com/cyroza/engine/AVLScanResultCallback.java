/*
 * Host hooks for a scan summary and for uninstall or ignore choices.
 */
package com.cyroza.engine;

public interface AVLScanResultCallback {
    void ScanResult(int malwareCount, int riskCount);

    boolean doUninstall(String path, String packageName, String appName);

    void doIgnore();
}
