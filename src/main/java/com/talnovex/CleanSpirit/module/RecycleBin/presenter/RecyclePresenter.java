/*
 * Moves an image into the recycle bin: it copies the file into the app's private files/recycle
 * folder, records the move in the database, then deletes the original.
 */
package com.talnovex.CleanSpirit.module.RecycleBin.presenter;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;

/**
 * des 回收站presenter
 */

public class RecyclePresenter {

    /**
     * 删除图片前先备份到回收站并记录，备份失败则不删除
     */
    public static boolean recycle(String path) {
        File file = new File(path);
        File dir = new File(WeChatCacheApplication.getContext().getFilesDir(), "recycle");
        dir.mkdirs();
        long deleteDate = System.currentTimeMillis();
        // The millisecond prefix, as in "<millis>_a.jpg", keeps same-named images from different
        // folders apart.
        String newPath = new File(dir, deleteDate + "_" + file.getName()).getAbsolutePath();
        // Returns false before saving a record or deleting anything when the backup copy fails.
        if (!FileUtils.copyFile(path, newPath)) return false;
        CacheDatabase.getLiteOrm().save(new DeleteImgRecord(path, newPath, deleteDate));
        // The result reflects only the delete; if it fails, the record and backup stay while the
        // original also remains.
        return file.delete();
    }
}
