/*
 * Database row for a folder left behind by an app, keyed by its path and holding the app's name;
 * both constructors set the residual-folder type and the checked state.
 */
package com.talnovex.CleanSpirit.model.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("AppResidualData")
public class AppResidualData extends AppData {
    public static final String PATH = "_path";

    public AppResidualData(String path, long size, String appName) {
        this.path = path;
        this.size = size;
        this.appName = appName;
        type = AppType.RESIDUAL_FOLDER.ordinal();
        isCheck = true;
    }

    /**
     * The no-argument form gives an empty path and an empty name but the same type and checked
     * state as the other constructor.
     */
    public AppResidualData() {
        path = "";
        appName = "";
        type = AppType.RESIDUAL_FOLDER.ordinal();
        isCheck = true;
    }

    @Column(PATH) @PrimaryKey(AssignType.BY_MYSELF)
    public String path;
    @Column("_appName")
    public String appName;


    @Override
    public String getPath() {
        return path;
    }

    public String getAppName() {
        return appName;
    }


}
