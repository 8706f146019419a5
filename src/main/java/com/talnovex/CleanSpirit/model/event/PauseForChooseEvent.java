/*
 * The value is a boxed Integer, so it can be null; getFileType returns it unchanged.
 */
package com.talnovex.CleanSpirit.model.event;

/**
 * 文件夹中有可能有用的文件，暂停等待用户选择处理方式；fileType 为 FileType 的序号
 */
public class PauseForChooseEvent {
    private Integer fileType;

    public PauseForChooseEvent(Integer fileType) {
        this.fileType = fileType;
    }

    public Integer getFileType() {
        return fileType;
    }
}
