/*
 * List item that groups several empty-folder paths under one checked EMPTY_FOLDER entry. It has no
 * single path, so getPath returns null. getNum reports the current size of the path list, not the
 * num field.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

import java.util.List;

public class EmptyFoldersData extends AppData {

    private List<String> paths;
    private int num;

    public EmptyFoldersData(List<String> mList) {
        paths = mList;
        num = mList.size();
        this.type = AppType.EMPTY_FOLDER.ordinal();
        this.isCheck = true;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public int getNum() {
        return paths.size();
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String getPath() {
        return null;
    }
}
