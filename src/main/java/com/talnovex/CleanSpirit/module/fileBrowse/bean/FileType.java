/*
 * Categories an entry can take; the adapter picks each row's icon from it.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

public enum  FileType {
    FOLDER,
    IMAGE,
    VIDEO,
    MUSIC,
    WORD,
    PPT,
    PDF,
    XLS,
    TXT,
    OTHER,
    BIG_FIL,
    APK;

}
