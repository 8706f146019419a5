/*
 * Keeps one process-wide LiteOrm instance for the database "clean.db". inti must run before
 * getLiteOrm, which returns null until then.
 */
package com.talnovex.CleanSpirit.utils.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

/**
 * 数据库缓存便捷操作类
 */
public final class CacheDatabase {
    private static LiteOrm mLiteOrm;

    private CacheDatabase() {
    }

    public static void inti(Context context) {
        // Later calls keep the first instance, but debug mode is switched on again on each call.
        if (mLiteOrm == null) {
            mLiteOrm =   LiteOrm.newSingleInstance(context, "clean.db");
        }
        mLiteOrm.setDebugged(true);
    }


    public static LiteOrm getLiteOrm() {
        return mLiteOrm;
    }
}
