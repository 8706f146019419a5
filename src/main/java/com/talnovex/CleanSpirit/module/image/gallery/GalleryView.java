/*
 * Callbacks a gallery presenter drives: show and refresh images, then delete and save progress as
 * total, per-item step and finish.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

import com.etiennelawlor.imagegallery.library.bean.ImageData;

import java.util.ArrayList;

public interface GalleryView {
    void showImages(ArrayList<ImageData> images);
    void refreshView();
    void onDeleteNum(int num);
    void onDeleteOne();
    void onDeleteOver();
    void onSaveNum(int num);
    void onSaveOne();
    void onSaveOver();
}
