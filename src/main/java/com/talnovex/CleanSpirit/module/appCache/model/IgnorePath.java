/*
 * Bmob record holding one path, read through getPath.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import cn.bmob.v3.BmobObject;

public class IgnorePath extends BmobObject {
    private String path;

    public String getPath() {
        return path;
    }
}
