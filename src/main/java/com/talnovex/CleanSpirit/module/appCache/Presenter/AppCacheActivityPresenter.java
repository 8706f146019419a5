/*
 * Contract for the app-cache screen's presenter: it starts the app scan, cleans checked items,
 * reports whether cleaning runs, and requests a stop.
 */
package com.talnovex.CleanSpirit.module.appCache.Presenter;

import android.content.Context;

import com.talnovex.CleanSpirit.model.bean.AppData;

import java.util.ArrayList;
import java.util.List;

public interface AppCacheActivityPresenter {
    void onDestroy();
    void startScanAppList(Context context);
    void clean(List<ArrayList<AppData>> dataList);
    boolean isCleaning();
    void setStopClean();
}
