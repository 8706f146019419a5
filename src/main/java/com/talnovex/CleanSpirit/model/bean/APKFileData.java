/*
 * Database row for an APK file found on storage, keyed by its path in the _path column; the key is
 * assigned by the code, not generated. New instances are typed APK_FILE and start checked.
 */
package com.talnovex.CleanSpirit.model.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("APKFileData")
public class APKFileData extends AppData {

    public APKFileData(String path, long size, String name, String iconPath) {
        this.path = path;
        this.size = size;
        this.name = name;
        this.iconPath = iconPath;
        // The type is stored as the enum ordinal, so reordering AppType would change the meaning
        // of saved rows.
        type = AppType.APK_FILE.ordinal();
        isCheck = true;
    }

    public static final String PATH = "_path";


    @Column(PATH) @PrimaryKey(AssignType.BY_MYSELF) private String path;
    @Column("_name") private String name;


    @Override public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
