/*
 * Holds one image path, set once in the constructor and read through getPath.
 */
package com.talnovex.CleanSpirit.model.event;

/**
 * 全屏浏览时删除了一张图片
 */
public class DeleteSingeImageEvent {
    private String path;

    public DeleteSingeImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
