/*
 * Callbacks through which the scan-and-clean presenter reports to its screen: scan progress, path
 * and size, grouped results, cleaning counts and the freed byte total.
 */
package com.talnovex.CleanSpirit.module.depthCleanUp;

import com.talnovex.CleanSpirit.model.bean.AppData;

import java.util.ArrayList;
import java.util.List;

public interface DepthCleanView {
    void onSize(long size);
    void onProgress(int progress);
    void onScanningPath(String path);
    void cleaning(int total);
    void cleanNum(int num, int total);
    void cleanSize(long size);
    void showProgress();
    void hideProgress();
    void scanImageNum(int num);

    void onScanOver(List<ArrayList<AppData>> arrayLists,long allSize);
}
