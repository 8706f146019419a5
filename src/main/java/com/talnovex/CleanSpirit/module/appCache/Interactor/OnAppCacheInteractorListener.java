package com.talnovex.CleanSpirit.module.appCache.Interactor;

import com.talnovex.CleanSpirit.model.bean.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用缓存Interactor监听器，是 Interactor 执行结果传递给 Presenter 的回调接口
 */
public interface OnAppCacheInteractorListener {

    /**
     * app扫描完毕
     *
     * @param list appList
     */
    void scanAppOver(List<ArrayList<AppData>> list, long totalSize);

}
