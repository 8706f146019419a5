/*
 * Contract for a scan engine: it scans a file into an int code and reports its version.
 */
package com.cyroza.engine.util;

public interface ScanEngine {
    int scan(String file, String target);
    String getVersion();
}
