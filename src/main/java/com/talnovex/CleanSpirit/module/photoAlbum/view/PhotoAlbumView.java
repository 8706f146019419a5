/*
 * Callbacks the presenter uses to drive the album screen: the scan result, showing and hiding the
 * spinner, the total, per-item and completion steps of compression and deletion, and list refresh.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.view;

import com.talnovex.CleanSpirit.module.photoAlbum.bean.PhotoChildData;

import java.util.ArrayList;
import java.util.List;

public interface PhotoAlbumView {
    void showProgress();
    void hideProgress();

    void onCompressNum(int num);
    void onCompressOne();
    void onCompressOver(long saveSize);

    void onDeleteNum(int num);
    void onDeleteOne();
    void onDeleteOver();
    void refreshList();

    void onScanPhotoAlbum(List<String> groupList, List<ArrayList<PhotoChildData>> childList, int canCompressNum, String examplePath, long totalSize);
}
