/*
 * Cleanable log file entry stored by LiteOrm in the LogFileData table, with an extra name column.
 * The path is the self-assigned primary key, so each file is stored once. The constructor gives it
 * type AppType.LOG_FILE and marks it checked.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

@Table("LogFileData")
public class LogFileData extends AppData {

    @Column("_path")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String path;
    @Column("_name")
    private String name;

    public LogFileData(String path, long size, String name) {
        this.path = path;
        this.size = size;
        this.name = name;
        this.type = AppType.LOG_FILE.ordinal();
        this.isCheck = true;
    }

    @Override
    public String getPath() {
        return path;
    }
}
