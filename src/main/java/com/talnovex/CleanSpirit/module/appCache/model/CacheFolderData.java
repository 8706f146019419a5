/*
 * Cleanable folder entry with type AppType.CACHE_FOLDER, checked by default and stored by LiteOrm
 * in the CacheFolderData table. The path is the primary key with AssignType.BY_MYSELF, so the
 * caller must supply it, and each row has a distinct path.
 */
package com.talnovex.CleanSpirit.module.appCache.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

@Table("CacheFolderData")
public class CacheFolderData extends AppData {

    @Column("_path")
    @PrimaryKey(AssignType.BY_MYSELF)
    public String path;

    public CacheFolderData(String path, long size) {
        this.path = path;
        this.size = size;
        this.type = AppType.CACHE_FOLDER.ordinal();
        this.isCheck = true;
    }

    @Override
    public String getPath() {
        return path;
    }
}
