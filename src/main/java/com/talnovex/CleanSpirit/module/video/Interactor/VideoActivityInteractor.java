/*
 * Contract for loading stored scan results and releasing listener registrations.
 */
package com.talnovex.CleanSpirit.module.video.Interactor;

public interface VideoActivityInteractor {

    /**
     * 加载已扫描到的视频文件列表
     */
    void scanVideosPath();

    void onDestroy();
}
