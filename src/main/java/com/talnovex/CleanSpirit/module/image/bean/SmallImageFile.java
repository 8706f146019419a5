/*
 * Maps one small image file to the LiteOrm table SmallImageFile, keyed by its path. It also
 * presents the file as an AppData entry of type SMALL_IMAGE that starts out checked.
 */
package com.talnovex.CleanSpirit.module.image.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.talnovex.CleanSpirit.model.bean.AppData;
import com.talnovex.CleanSpirit.model.bean.AppType;

@Table("SmallImageFile")
public class SmallImageFile extends AppData {
    /**
     * Column name of the primary key, exposed so queries can filter rows by path.
     */
    public static final String PATH = "_path";

    /**
     * BY_MYSELF means the key is not generated, so the path given to the constructor is the row's
     * identity.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(PATH)
    private String path;

    @Column("_name")
    private String name;

    public SmallImageFile(String path, long size, String name) {
        this.path = path;
        this.size = size;
        this.name = name;
        // The type is stored as the enum's ordinal, so it depends on the declaration order of
        // AppType.
        this.type = AppType.SMALL_IMAGE.ordinal();
        this.isCheck = true;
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
