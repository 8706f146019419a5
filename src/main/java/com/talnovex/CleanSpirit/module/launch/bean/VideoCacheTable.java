/*
 * Bmob backend row for videos, exposing only its path field.
 */
package com.talnovex.CleanSpirit.module.launch.bean;

import cn.bmob.v3.BmobObject;

public class VideoCacheTable extends BmobObject {
    private String path;

    public String getPath() {
        return path;
    }
}
