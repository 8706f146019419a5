/*
 * Receives each step of a full-device scan, from start and package count through per-app results
 * to stop, finish or crash.
 */
package com.cyroza.engine;

public interface AVLScanListener {
    void ScanStart();

    void ScanCount(int count);

    void ScanSingleIng(String appName, String packageName, String path);

    void ScanSingleEnd(int level, String virusName, String packageName, String nameOrPath);

    void ScanStop();

    void ScanFinished();

    void onCrash();
}
