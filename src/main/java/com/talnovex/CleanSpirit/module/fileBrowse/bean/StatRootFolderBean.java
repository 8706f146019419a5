/*
 * Holds one string code, read through getCode, with no setter.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

public class StatRootFolderBean {
    private String code;

    public String getCode() {
        return code;
    }
}
