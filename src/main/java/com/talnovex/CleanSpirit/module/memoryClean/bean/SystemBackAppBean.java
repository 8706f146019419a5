/*
 * LiteOrm table SystemBackAppBean holding only _packageName, which is the caller-assigned primary
 * key, so each package name is stored at most once.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("SystemBackAppBean")
public class SystemBackAppBean {
    @Column("_packageName")
    @PrimaryKey(AssignType.BY_MYSELF)
    private String packageName;

    public SystemBackAppBean(String packageName) {
        this.packageName = packageName;
    }
}
