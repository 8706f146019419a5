/*
 * LiteOrm row in the LocalUnknownApp table pairing an app name with a package name. The package
 * name is the primary key, assigned by the code, so there is one row per package. Its column is
 * spelled _packeName, which is the name any query on it must use.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("LocalUnknownApp")
public class LocalUnknownApp {
    @Column("_appName")
    private String appName;

    @Column("_packeName")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String packageName;

    public LocalUnknownApp(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
