/*
 * Abstract base for items the user can choose to clean, with size, icon path, type code and
 * checked flag mapped to LiteOrm columns. Subclasses supply getPath, and addSize adds to size, so
 * several sizes can be summed onto one item.
 */
package com.talnovex.CleanSpirit.model.bean;

import com.litesuits.orm.db.annotation.Column;

/**
 * 可清理项的基类
 */
public abstract class AppData {
    @Column("_size")
    protected long size;
    @Column("_iconPath")
    protected String iconPath;
    @Column("_type")
    protected int type;
    @Column("_isCheck")
    protected boolean isCheck;

    public abstract String getPath();

    public long getSize() {
        return size;
    }

    public void addSize(long size) {
        this.size += size;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
