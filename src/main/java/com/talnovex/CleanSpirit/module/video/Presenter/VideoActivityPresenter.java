/*
 * Declares the operations a video screen asks of its presenter: scanning for videos, playing one,
 * selecting all, deleting or saving the selected ones, and releasing resources when the screen is
 * destroyed.
 */
package com.talnovex.CleanSpirit.module.video.Presenter;

import android.content.Context;

import com.talnovex.CleanSpirit.model.bean.Date;
import com.talnovex.CleanSpirit.model.bean.VideoData;

import java.util.ArrayList;

public interface VideoActivityPresenter {

    void onDestroy();

    void scanVideosPath();

    void playVideo(Context context, String path);

    void onVibrator(Context contex);

    void onSelectAllVideo(ArrayList<ArrayList<VideoData>> childList, boolean isCheck);

    void delete(ArrayList<ArrayList<VideoData>> childList, ArrayList<Date> groundList);

    void save(ArrayList<ArrayList<VideoData>> childList, Context context);
}
