/*
 * Describes one folder by path, time, FileType, app name and icon, size, a containType code and a
 * checked flag. containType and isCheck start at 0 and false and change only through their
 * setters. compareTo orders by size, largest first: for sizes 10 and 30, Long.compare(30, 10) is
 * positive, so the folder of size 30 sorts ahead.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

public class FolderModel implements Comparable<FolderModel> {
    private String path;
    private long time;
    private FileType type;
    private String appName;
    private String appIcon;
    private long size;
    private int containType;
    private boolean isCheck;

    public FolderModel(String path, long time, FileType type, String appName, String appIcon, long size) {
        this.path = path;
        this.time = time;
        this.type = type;
        this.appName = appName;
        this.appIcon = appIcon;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public FileType getType() {
        return type;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public long getSize() {
        return size;
    }

    public int getContainType() {
        return containType;
    }

    public void setContainType(int containType) {
        this.containType = containType;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int compareTo(FolderModel another) {
        return Long.compare(another.size, size);
    }
}
