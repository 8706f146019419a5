/*
 * Operations the file list screen calls for scanning, bulk selection, deletion and teardown.
 */
package com.talnovex.CleanSpirit.module.other.Presenter;

import android.content.Context;

import com.talnovex.CleanSpirit.model.bean.FileType;
import com.talnovex.CleanSpirit.model.bean.OtherData;

import java.util.ArrayList;

public interface OtherActivityPresenter {
    void scanVideosPath(Context context);

    void onDestroy();

    void onVibrator(Context context);

    void updateAllSelectStatus(ArrayList<ArrayList<OtherData>> childList,boolean isSelect);

    /**
     * The two lists run in parallel by index, one group of items per header.
     */
    void delete(ArrayList<ArrayList<OtherData>> childList, ArrayList<FileType> groundList);
}
