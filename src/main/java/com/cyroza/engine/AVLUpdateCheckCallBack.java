/*
 * Receives the start of an update check and what it found.
 */
package com.cyroza.engine;

public interface AVLUpdateCheckCallBack {
    void UpdateCheckStart();

    void UpdateCheckEnd(AVLCheckUpdate checkUpdate);
}
