/*
 * Holds a cover image path, an image count, a date and a selection flag; each new instance starts
 * unselected.
 */
package com.talnovex.CleanSpirit.model.bean;

public class ImageData {


    private String coverImagePath;
    private int imageNum;
    /**
     * A boxed Long, so it can be null, unlike the int count.
     */
    private Long date;
    private boolean isSelect;

    public ImageData(String coverImagePath, int imageNum, Long date) {
        this.coverImagePath = coverImagePath;
        this.imageNum = imageNum;
        this.date = date;
        isSelect = false;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * Reports the flag that setSelect changes, which the constructor sets to false.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
