/*
 * Stores one whitelisted app as a row of the WhiteAppBean table, with the package name as the key
 * and the app name and icon path as further columns. PACKAGE_NAME is public so other code can
 * refer to the key column by name in queries.
 */
package com.talnovex.CleanSpirit.module.setting.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("WhiteAppBean")
public class WhiteAppBean {
    public static final String PACKAGE_NAME = "_packageName";
    /**
     * BY_MYSELF means the ORM does not generate the key, so the caller must set packeName before
     * saving, and two beans with the same package name share one row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(PACKAGE_NAME)
    private String packeName;
    @Column("_appName")
    protected String name;
    @Column("_iconPath")
    protected String iconPath;

    public WhiteAppBean(String packeName, String iconPath, String name) {
        this.packeName = packeName;
        this.iconPath = iconPath;
        this.name = name;
    }


    public String getPackeName() {
        return packeName;
    }

    public void setPackeName(String packeName) {
        this.packeName = packeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
