/*
 * Database row for an installed app, keyed by package name. Its cache folder paths are kept in a
 * list and mirrored as a JSON array string in the _mCachePaths column. The constructor and addPath
 * rebuild that string after each change, and getPath returns the whole string rather than a single
 * path.
 */
package com.talnovex.CleanSpirit.model.bean;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.ArrayList;
import java.util.List;

@Table("AppInstallData")
public class AppInstallData extends AppData {
    public static final String PACKAGE_NAME = "_packageName";

    public AppInstallData(String packageName, String appName, String imagePath, long appSize, String path) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconPath = imagePath;
        size = appSize;
        // Capacity 5 is only a starting size; addPath can grow the list beyond it.
        pathList = new ArrayList<>(5);
        pathList.add(path);
        generateJsonPath();
        paths = getCachePaths();
        type = AppType.INSTALLED_APP.ordinal();
        isCheck = true;
    }

    public String getCachePaths() {
        return paths;
    }

    /**
     * Serializes pathList with Gson; for example, a list holding /a and /b becomes ["/a","/b"].
     */
    private void generateJsonPath() {
        Gson gson = new Gson();
        paths = gson.toJson(pathList);
    }

    @Column(PACKAGE_NAME)
    @PrimaryKey(AssignType.BY_MYSELF)
    public String packageName;
    @Column("_appName")
    public String appName;
    @Column("_mCachePaths")
    private String paths;

    private List<String> pathList;


    @Override
    public String getIconPath() {
        return iconPath;
    }

    @Override
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public String getPath() {
        return paths;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Appends a path and regenerates the JSON string, so paths stays in step with the list.
     */
    public void addPath(String path) {
        pathList.add(path);
        generateJsonPath();
    }
}
