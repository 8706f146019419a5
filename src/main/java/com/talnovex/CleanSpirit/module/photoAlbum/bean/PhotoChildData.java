/*
 * Holds one photo's modification time, path and size, plus a selection flag that starts false.
 * Only the path and the flag are exposed through methods.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.bean;

public class PhotoChildData {
    private long lastModified;
    private String path;
    private long size;
    private boolean isSelect = false;

    public PhotoChildData(long lastModified, String path, long size) {
        this.lastModified = lastModified;
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
