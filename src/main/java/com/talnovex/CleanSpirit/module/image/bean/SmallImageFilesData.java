/*
 * Groups several small image paths with their combined size into one AppData entry of type
 * SMALL_IMAGE, checked by default.
 */
package com.talnovex.CleanSpirit.module.image.bean;

import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

import java.util.List;

public class SmallImageFilesData extends AppData {

    private List<String> fileList;

    public SmallImageFilesData(List<String> paths, long size) {
        // The caller's list is kept by reference, so later changes to it show here.
        this.fileList = paths;
        this.size = size;
        this.type = AppType.SMALL_IMAGE.ordinal();
        this.isCheck = true;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    @Override
    public void setIconPath(String iconPath) {
        super.setIconPath(iconPath);
    }

    /**
     * The entry holds many paths rather than one, so it returns null here and callers read
     * getFileList instead.
     */
    @Override
    public String getPath() {
        return null;
    }
}
