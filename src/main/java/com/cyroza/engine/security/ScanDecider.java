package com.cyroza.engine.security;

/**
 * Interface with an int decision and a yes-or-no scan check.
 */
public interface ScanDecider {
    int decide();

    boolean shouldScan();
}
