/*
 * Pairs a file path with the document type that FileUtils assigned to it; ScanTencent adds these
 * to the application's document list.
 */
package com.talnovex.CleanSpirit.app.bean;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;

public class DocFileBean {


    private FileType type;

    private String ptah;

    public DocFileBean(String path, FileType type) {
        ptah = path;
        this.type = type;
    }

    public String getPtah() {
        return ptah;
    }

    public void setPtah(String ptah) {
        this.ptah = ptah;
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }
}
