/*
 * Event holding one int index, read through getIndex.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

public class FolderSizeEvent {
    private int index;

    public FolderSizeEvent(int index, long size) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
