/*
 * Pairs a FileType with the File met during cleaning. Both values are set once in the constructor
 * and are only read afterwards.
 */
package com.talnovex.CleanSpirit.model.event;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;

import java.io.File;

/**
 * 清理中遇到可能有用的文件，暂停等待用户选择
 */
public class PauseCleanEvent {
    private FileType fileType;
    private File file;

    public PauseCleanEvent(FileType fileType, File file) {
        this.fileType = fileType;
        this.file = file;
    }

    public FileType getFileType() {
        return fileType;
    }

    public File getFile() {
        return file;
    }
}
