/*
 * Contract for loading gallery photos and releasing the result listener.
 */
package com.talnovex.CleanSpirit.module.image.Interactor;

public interface ImageActivityInteractor {

    void onDestroy();

    void scanImagesPath();

    void getImagesFromDB();
}
