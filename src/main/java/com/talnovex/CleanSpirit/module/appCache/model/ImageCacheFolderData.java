/*
 * Cleanable entry for one folder path and its size. The constructor gives it type
 * AppType.IMAGE_CACHE_FOLDER and marks it checked, so it starts selected.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

public class ImageCacheFolderData extends AppData {

    private String path;

    public ImageCacheFolderData(String path, long size) {
        this.path = path;
        this.size = size;
        this.type = AppType.IMAGE_CACHE_FOLDER.ordinal();
        this.isCheck = true;
    }

    @Override
    public String getPath() {
        return path;
    }
}
