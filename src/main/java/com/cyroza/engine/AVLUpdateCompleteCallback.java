/*
 * Receives only the final result of an engine update.
 */
package com.cyroza.engine;

public interface AVLUpdateCompleteCallback {
    void UpdateComplete(int result);
}
