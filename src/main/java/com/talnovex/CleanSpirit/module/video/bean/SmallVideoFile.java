/*
 * Describes one small video file stored as a LiteOrm row in the SmallVideoFile table, keyed by its
 * original path, which the caller supplies, with its name in a separate column.
 */
package com.talnovex.CleanSpirit.module.video.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

@Table("SmallVideoFile")
public class SmallVideoFile extends AppData {

    public static final String PATH = "_path";

    @Column(PATH)
    @PrimaryKey(AssignType.BY_MYSELF)
    private String path;       //原文件路径

    @Column("_name")
    private String name;

    public SmallVideoFile(String path, long size, String name) {
        this.path = path;
        this.size = size;
        this.name = name;
        // Marks the entry as the small-video kind by enum ordinal and starts it checked.
        type = AppType.SMALL_VIDEO.ordinal();
        isCheck = true;
    }

    @Override
    public void setIconPath(String iconPath) {
        super.setIconPath(iconPath);
    }

    @Override
    public String getPath() {
        return path;
    }

}
