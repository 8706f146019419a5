/*
 * Callbacks for scan results: month-grouped photo lists, a failure signal and an image count.
 */
package com.talnovex.CleanSpirit.module.image.Interactor;

import com.talnovex.CleanSpirit.model.bean.Photo;

import java.util.ArrayList;

public interface OnScanImageListener {
    void onScanSuccess(ArrayList<ArrayList<Photo>> photoList);

    void onScanError();

    void onScanImageNum(int num);
}
