/*
 * Callback contract for reporting video scan results: grouped VideoData lists keyed by an integer,
 * a scan error, a new thumbnail path, and a video count.
 */
package com.talnovex.CleanSpirit.module.video.Interactor;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.model.bean.VideoData;

import java.util.ArrayList;

public interface OnScanVideoFinishedListener {
    /**
     * 更新数据内容到前台显示
     */
    void onScanSuccess(SparseArray<ArrayList<VideoData>> videoData);

    /**
     * 扫描 过程中出现了错误
     */
    void onScanError();

    /**
     * 更新了视频缩略图的显示
     *
     * @param thumbPath --> 视频缩略图的路径
     */
    void updateImageView(String thumbPath);

    /**
     * @param num --> 扫描到的视频的数量
     */
    void onScanVideoNum(int num);

}
