/*
 * Callback contract through which the model returns scanned background apps and detected malicious
 * apps.
 */
package com.talnovex.CleanSpirit.module.memoryClean.persenter;

import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;

import java.util.ArrayList;

public interface BackAppPresenterView {

    void updateListView(ArrayList<BackAppBean> appArray);

    void discoverMaliceApps(ArrayList<BackAppBean> maliceApps);
}
