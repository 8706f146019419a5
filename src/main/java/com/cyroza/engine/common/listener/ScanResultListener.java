/*
 * Receives taps on a scan result's item and on its uninstall button.
 */
package com.cyroza.engine.common.listener;

import com.cyroza.engine.content.AvAppInfo;

public interface ScanResultListener {
    void onItemClick(AvAppInfo info);

    void onUninstallClick(AvAppInfo info);
}
