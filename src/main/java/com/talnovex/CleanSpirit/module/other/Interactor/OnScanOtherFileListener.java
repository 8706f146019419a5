/*
 * Callback contract through which a scan reports a running count, a result grouped by integer type
 * key, or a failure.
 */
package com.talnovex.CleanSpirit.module.other.Interactor;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.model.bean.OtherData;

import java.util.ArrayList;

public interface OnScanOtherFileListener {
    void onScanVideoNum(int scanNum);

    void onScanSuccess(SparseArray<ArrayList<OtherData>> list);

    void onScanError();
}
