/*
 * Receives the start, progress and final result of an engine update.
 */
package com.cyroza.engine;

public interface AVLUpdateCallback {
    void UpdateStart();

    void UpdateProgress(int progress);

    void UpdateEnd(int result);
}
