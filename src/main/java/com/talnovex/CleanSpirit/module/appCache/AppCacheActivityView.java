/*
 * Callbacks the presenter uses to drive the cache screen: scan progress and the grouped results,
 * then cleaning progress and the final cleaned size.
 */
package com.talnovex.CleanSpirit.module.appCache;

import com.talnovex.CleanSpirit.model.bean.AppData;

import java.util.ArrayList;
import java.util.List;

public interface AppCacheActivityView {

    void cleaning(int totalNum);

    void cleanNum(int num, int totalNum);

    void cleanSize(long size);

    void scanImageNum(int num);

    void showProgress();

    void hideProgress();

    void scanAppListOver(List<ArrayList<AppData>> list, long totalSize);
}
