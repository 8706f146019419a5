/*
 * LiteOrm row for one entry. The path is the primary key and is assigned by the app; the name is
 * the text that CleanWhiteListAdapter shows.
 */
package com.talnovex.CleanSpirit.module.setting.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 清理白名单
 */
@Table("WhiteCleanBean")
public class WhiteCleanBean {
    @Column("_path")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String path;

    @Column("_name")
    private String name;

    public WhiteCleanBean(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
