/*
 * Callbacks a folder scan-and-clean screen receives: scan results with total size, clean start,
 * per-item progress, stop and completion.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.view;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;

import java.util.ArrayList;

public interface IView {
    void onStopClean();
    void onScanFolderOver(ArrayList<FolderModel> list,long allSize);
    void beginClean(int allNum);
    void cleaningNum(int hasCleaned,int allNum);
    void cleanOver(long cleanedSize);
}
