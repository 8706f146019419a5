/*
 * Receives the start and the end of a scan of one installed package.
 */
package com.cyroza.engine;

import android.os.Bundle;

public interface AVLInstallScanListener {
    void installScanSart(String packageName, String path);

    void installScanEnd(int result, Bundle bundle);
}
