/*
 * Groups several log file paths into one cleanable entry with type AppType.LOG_FILE, checked by
 * default. getPath returns null; getNum gives the number of paths held, and size is whatever the
 * constructor received.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

import java.util.List;

public class LogFilesData extends AppData {

    private List<String> paths;

    public LogFilesData(List<String> paths, long size) {
        this.paths = paths;
        this.size = size;
        this.type = AppType.LOG_FILE.ordinal();
        this.isCheck = true;
    }

    public int getNum() {
        return paths.size();
    }

    @Override
    public String getPath() {
        return null;
    }
}
