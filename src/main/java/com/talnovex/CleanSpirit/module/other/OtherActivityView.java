/*
 * Callbacks the document presenter uses to drive the document screen: progress, the grouped list,
 * the scan count and each step of a delete run.
 */
package com.talnovex.CleanSpirit.module.other;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.model.bean.OtherData;

import java.util.ArrayList;

public interface OtherActivityView {
    void showProgress();

    void hideProgress();

    void showError();

    void showVideoList(SparseArray<ArrayList<OtherData>> list);

    void scanOtherFileNum(int num);

    void refreshList();

    void onDeleteNum(int num);

    void onDeleteOne();

    void onDeleteOver();
}
