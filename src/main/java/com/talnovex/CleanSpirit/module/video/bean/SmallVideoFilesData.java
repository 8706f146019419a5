/*
 * Bundles a list of file paths and their combined size into one small-video entry that starts
 * checked.
 */
package com.talnovex.CleanSpirit.module.video.bean;

import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

import java.util.List;

public class SmallVideoFilesData extends AppData {

    private List<String> fileList;


    public SmallVideoFilesData(List<String> fileList, long size) {
        this.fileList = fileList;
        this.size = size;
        type = AppType.SMALL_VIDEO.ordinal();
        isCheck = true;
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
     * No single path stands for the whole group, so this returns null; callers that need the files
     * use getFileList.
     */
    @Override
    public String getPath() {
        return null;
    }


}
