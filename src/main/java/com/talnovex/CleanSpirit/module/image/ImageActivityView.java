/*
 * Callbacks a presenter uses to drive the image screen: scan progress and failure, the grouped
 * photos, and per-item delete and save progress.
 */
package com.talnovex.CleanSpirit.module.image;

import com.talnovex.CleanSpirit.model.bean.Photo;

import java.util.ArrayList;

public interface ImageActivityView {
    void hideProgress();
    void showProgress();
    void scanFail();
    void updateImageListView(ArrayList<ArrayList<Photo>> photos);
    void scanImageNum(int num);
    void refreshList();
    void onDeleteNum(int num);
    void onDeleteOne();
    void onDeleteOver();
    void onSaveNum(int num);
    void onSaveOne();
    void onSaveOver();
}
