/*
 * Callbacks the video presenter uses to drive the screen: scan progress, the date-grouped list,
 * single thumbnail updates, and delete and save progress.
 */
package com.talnovex.CleanSpirit.module.video;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.model.bean.VideoData;

import java.util.ArrayList;

public interface VideoActivityView {
    void showProgress();

    void hideProgress();

    void showError();

    void showVideoList(SparseArray<ArrayList<VideoData>> list);

    void scanVideoNum(int num);

    void updateImageView(String path);

    void refreshList();

    //删除相应
    void onDeleteNum(int num); //第一步
    /**
     * Called once for each item, after onDeleteNum.
     */
    void onDeleteOne();  //第二步
    void onDeleteOver();   //第三步

    //保存相应
    void onSaveNum(int num);
    void onSaveOne();
    void onSaveOver();
}
