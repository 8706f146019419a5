/*
 * LiteOrm table of image paths. The path is the primary key and is assigned by the app, so the
 * table holds at most one row per path.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("HasCompressImageBean")
public class HasCompressImageBean {
    @Column("_path")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String path;

    public HasCompressImageBean(String path) {
        this.path = path;
    }
}
