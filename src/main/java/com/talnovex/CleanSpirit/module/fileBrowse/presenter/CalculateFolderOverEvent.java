/*
 * An empty marker event: its type alone is the signal, and it has no fields.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

/**
 *
 * @describe:计算文件夹大小的所有任务完成
 */
public class CalculateFolderOverEvent {
    public CalculateFolderOverEvent() {
    }
}
