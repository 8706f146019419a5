/*
 * Declares the operations of an image-screen presenter. These cover scanning image paths, deleting
 * or saving ImageData entries together with grouped Photo lists, reloading from the database,
 * vibration feedback, and selecting or unselecting all entries.
 */
package com.talnovex.CleanSpirit.module.image.Presenter;

import android.content.Context;

import com.talnovex.CleanSpirit.model.bean.ImageData;
import com.talnovex.CleanSpirit.model.bean.Photo;

import java.util.ArrayList;

public interface ImageActivityPresenter {
    void scanImagesPath();
    void delete(ArrayList<ImageData> imageFiles, ArrayList<ArrayList<Photo>> photoList);
    void save(ArrayList<ImageData> imageFiles, ArrayList<ArrayList<Photo>> photoList, Context context);//保存
    void onDestroy();
    void refreshFormDB();
    void setContext(Context context);
    void onVibrator(Context context);
    void chooseAll(ArrayList<ImageData> appData,boolean isSelected);
    void onUnSelectAllVideo (ArrayList<ImageData> appData);
}
