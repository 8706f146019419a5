/*
 * Pairs a path with its size in KB; the path is fixed, but the size can be replaced later through
 * setSize.
 */
package com.talnovex.CleanSpirit.app.bean;

/**
 * du 扫描得到的文件或文件夹，size 单位为KB
 */
public class FileBean {
    private long size;
    private String path;

    public FileBean(long size, String path) {
        this.size = size;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
