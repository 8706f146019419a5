/*
 * Database row naming an app by display name and package, stored in the LocalIgnoreApp table with
 * the package name as a key the app supplies.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("LocalIgnoreApp")
public class LocalIgnoreApp {
    @Column("_appName")
    private String appName;

    public static final String PACKE_NAME = "_packeName";
    @Column(PACKE_NAME)
    @PrimaryKey(AssignType.BY_MYSELF)
    private String packageName;

    public LocalIgnoreApp(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Two records are equal only when both package name and app name match, and two nulls count as
     * a match. Rows that share a package, and so a database key, can still be unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalIgnoreApp that = (LocalIgnoreApp) o;

        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) return false;
        return appName != null ? appName.equals(that.appName) : that.appName == null;

    }

    /**
     * Combines the same two fields that equals compares, package first, with a multiplier of 31,
     * so equal records get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (appName != null ? appName.hashCode() : 0);
        return result;
    }
}
