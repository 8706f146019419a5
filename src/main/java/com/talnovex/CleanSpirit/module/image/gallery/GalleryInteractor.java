/*
 * Declares loading a gallery's images from the database for a given date.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

public interface GalleryInteractor {
    void getImagesFromDB(Long date);
}
