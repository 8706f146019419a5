/*
 * LiteOrm table LocalImageCacheTable whose single _path column is the primary key, assigned by the
 * caller. Each path occupies at most one row and is readable back through getPath.
 */
package com.talnovex.CleanSpirit.module.launch.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("LocalImageCacheTable")
public class LocalImageCacheTable {
    @Column("_path")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String path;

    public LocalImageCacheTable(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
