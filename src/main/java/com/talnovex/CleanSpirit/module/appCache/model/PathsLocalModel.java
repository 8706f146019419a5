/*
 * Database row linking a cache path to a package and, optionally, an app name in the
 * PathsLocalModel table. The path is the key, so one package can own many rows while each path
 * appears only once. Saving a row whose path already exists therefore targets the same key.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("PathsLocalModel")
public class PathsLocalModel {
    @Column("_appName")
    private String appName;

    public static final String PACKE_NAME = "_packeName";
    @Column(PACKE_NAME)
    private String packeName;

    public static final String CACHE_PATH = "_cahe_path";
    @Column(CACHE_PATH)
    @PrimaryKey(AssignType.BY_MYSELF)
    private String path;

    public PathsLocalModel(String packeName, String appName, String path) {
        this.appName = appName;
        this.packeName = packeName;
        this.path = path;
    }

    /**
     * Leaves appName null for callers that know only the package and the path.
     */
    public PathsLocalModel(String packeName, String path) {
        this.packeName = packeName;
        this.path = path;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackeName() {
        return packeName;
    }

    public void setPackeName(String packeName) {
        this.packeName = packeName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
