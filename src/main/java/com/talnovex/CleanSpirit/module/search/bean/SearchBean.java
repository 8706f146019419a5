/*
 * Wraps a single File, set in the constructor and read back through getFile.
 */
package com.talnovex.CleanSpirit.module.search.bean;

import java.io.File;

public class SearchBean {
    private File file;

    public SearchBean(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
