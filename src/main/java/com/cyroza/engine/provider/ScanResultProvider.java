/*
 * ContentProvider over four tables of ScanResultDbHelper, with the table chosen from the URI.
 * Query, insert, delete and update pass selection, arguments and values straight to SQLiteDatabase
 * on that table and return its results.
 */
package com.cyroza.engine.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the scan_info, scan_cache, white_list and vir_des tables of {@link ScanResultDbHelper}
 * under {@link ProviderConfig#authority}.
 */
public final class ScanResultProvider extends ContentProvider {
    /**
     * Taken from the helper's shared instance in onCreate; both the readable and the writable
     * database come from it.
     */
    private ScanResultDbHelper helper;

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if ("scan_info".equals(table) || "scan_cache".equals(table) || "white_list".equals(table) || "vir_des".equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public boolean onCreate() {
        helper = ScanResultDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null here; only projection, selection and sort order come
        // from the caller.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every valid URI gets the directory MIME form, e.g. vnd.android.cursor.dir/white_list.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, reported as null; otherwise the row id is
        // appended, so row 42 in scan_info gives .../scan_info/42.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
