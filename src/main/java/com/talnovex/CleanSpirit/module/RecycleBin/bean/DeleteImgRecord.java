/*
 * LiteOrm entity for one image moved into the recycle bin. It records where the image came from,
 * where its backup copy lives and when it was deleted.
 */
package com.talnovex.CleanSpirit.module.RecycleBin.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * des 被删除图片的具体路径
 */

@Table("DeleteImgRecord")
public class DeleteImgRecord {
    public static final String OLD_PATH = "_path";//原路径
    /**
     * RecycleActivity matches on this column to delete a single record when its image is restored.
     */
    public static final String NEW_PATH = "_newPath";//新路径
    /**
     * AssignType.BY_MYSELF means the caller supplies the key, so the original path identifies a
     * record.
     */
    @Column(OLD_PATH)
    @PrimaryKey(AssignType.BY_MYSELF)
    private String oldPath;
    @Column(NEW_PATH)
    private String newPath;
    /**
     * Milliseconds from System.currentTimeMillis in RecyclePresenter.recycle; the same value
     * prefixes the backup file name.
     */
    @Column("_deleteDate")
    private  long deleteDate;

    public DeleteImgRecord(String oldPath, String newPath, long deleteDate) {
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.deleteDate = deleteDate;
    }

    public String getOldPath() {
        return oldPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public long getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(long deleteDate) {
        this.deleteDate = deleteDate;
    }
}
