/*
 * View interface for the main screen: progress values and text for storage and memory, sizes for
 * the app cache folder and the image, video, music and other caches, one callback per category
 * when its scan ends, and delivery of an OrderBean.
 */
package com.talnovex.CleanSpirit.app;

import com.talnovex.CleanSpirit.app.bean.OrderBean;

public interface MainView {
    void updateStorageProgress(int progress);

    void updateMemoryProgress(int progress);

    void updateStorageProgressText(String prog);

    void updateMemoryProgressText(String prog);

    void updateAppCacheFolder(long size);

    void updateImageCache(long size);

    void updateVideoCache(long size);

    void updateOtherCache(long size);

    void updateMusicCache(long size);

    void scanAppOver();

    void scanImageOver();

    void scanVideoOver();

    void scanOtherOver();

    void scanMusicOver();

    void onOrder(OrderBean orderBean);
}
