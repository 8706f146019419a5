/*
 * Implements GalleryInteractor with a constructor that takes an OnInteractorListener and a
 * getImagesFromDB method, both with empty bodies.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

import java.util.ArrayList;

public class GalleryInteractorImpl implements GalleryInteractor {
    private static final String TAG = "WClean - GalleryInteractorImpl";
    private ArrayList<String> mPhotoList;

    public GalleryInteractorImpl(OnInteractorListener listener) {
    }

    @Override
    public void getImagesFromDB(Long date) {
    }
}
