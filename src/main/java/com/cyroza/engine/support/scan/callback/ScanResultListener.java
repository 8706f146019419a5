package com.cyroza.engine.support.scan.callback;

import java.util.List;

/**
 * Receives the malicious and risky app lists when a scan finishes.
 */
public interface ScanResultListener {
    void onScanFinished(List malicious, List risky);
}
