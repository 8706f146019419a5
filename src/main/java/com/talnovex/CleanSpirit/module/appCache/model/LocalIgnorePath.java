/*
 * LiteOrm row in the LocalIgnorePath table whose only column is the path. That column is also the
 * primary key, assigned by the code, so each path is stored at most once.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("LocalIgnorePath")
public class LocalIgnorePath {
    @Column("_path")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String path;

    public LocalIgnorePath(String path) {
        this.path = path;
    }
}
