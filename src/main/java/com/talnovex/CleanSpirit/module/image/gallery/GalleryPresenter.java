/*
 * Declares what GalleryActivity asks of its presenter. This covers converting paths to ImageData,
 * deleting or saving images, vibration feedback, selecting or clearing all images, and cleanup in
 * onDestroy.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

import android.content.Context;

import com.etiennelawlor.imagegallery.library.bean.ImageData;

import java.util.ArrayList;

public interface GalleryPresenter {
    void deleteImage(ArrayList<ImageData> imageFiles, ArrayList<String> paths);
    void save(ArrayList<ImageData> imageFiles, Context context);//保存
    void onDestroy();
    void setContext(Context context);
    void converList(ArrayList<String> paths);
    void onVibrator(Context context);
    void chooseAll(ArrayList<ImageData> appData,boolean isSelected);
    void onUnSelectAllImages (ArrayList<ImageData> appData);
}
