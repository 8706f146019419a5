/*
 * Carries one recycle-bin row for the adapter. newPath is the backup file shown as the thumbnail,
 * and oldPath is where restore copies it back. form holds the source folder or app name from
 * RecycleActivity.getForm. deleteTime is the elapsed-time text from TimeUtils.getPassTime.
 */
package com.talnovex.CleanSpirit.module.RecycleBin.bean;

public class RecycleBean {

    private String newPath;
    private String oldPath;
    private String form;
    private String deleteTime;

    public RecycleBean(String newPath, String oldPath, String form, String deleteTime) {
        this.newPath = newPath;
        this.oldPath = oldPath;
        this.form = form;
        this.deleteTime = deleteTime;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }
}
