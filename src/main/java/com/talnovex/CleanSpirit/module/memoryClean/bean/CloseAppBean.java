/*
 * LiteOrm row in table CloseAppBean keyed by the package name the caller supplies, with the app
 * name kept alongside in _appName; one row per package.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("CloseAppBean")
public class CloseAppBean {
    @Column("_appName")
    private String appName;

    @Column("_packageName")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String packageName;

    public CloseAppBean(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }
}
