/* Stand-in for the image-gallery library's ImageData (not served by a registry): one image path and its selection. */
package com.etiennelawlor.imagegallery.library.bean;

public class ImageData {
    private String path;
    private boolean isSelect;

    public ImageData(String path) {
        this.path = path;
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
