/*
 * Bmob cloud record with an APK file, an Integer version code, a version name and a character
 * string; the fields are public and also exposed through getters and setters.
 */
package com.talnovex.CleanSpirit.model.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class SoftVersion extends BmobObject {


    public BmobFile apk;
    /**
     * A boxed Integer, so it can be null when a record lacks it.
     */
    public Integer versionCode;
    public String character;
    public String versionName;

    public BmobFile getApk() {
        return apk;
    }

    public void setApk(BmobFile apk) {
        this.apk = apk;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
