/*
 * Callbacks the presenter uses to deliver the background app list and flagged apps.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;

import java.util.ArrayList;

public interface BackAppView {
    void updateListVew(ArrayList<BackAppBean> list);

    void discoverMaliceApps(ArrayList<BackAppBean> malice);
}
