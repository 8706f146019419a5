/*
 * Presenter interface for the main screen: scanning and its state, cache counts, storage and
 * memory info, an order request by amount, and onDestroy cleanup.
 */
package com.talnovex.CleanSpirit.app.Presenter;

import android.content.Context;

public interface MainActivityPresenter {
    void onDestroy();

    void updateCacheNum(Context context);

    void startScan(Context context);

    void getMemoryProgress(Context context);

    void getStorageProgress();

    void setStorageInfo(Context context);

    void setMemoryInfo(Context context);

    boolean isScanningApp();

    void getOrder(String amount);
}
