/*
 * Removes a file through the MediaStore files table. The lookup finds the row whose _data column
 * equals the path, or inserts such a row when none exists. The row is then deleted through the
 * content resolver. Every error is swallowed, so callers see only false or a null Uri.
 */
package com.cyroza.engine.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class MediaStoreDeleter {

	public static boolean deleteMediaFile(Context context, String targetPath) {
		Uri uri = getMediaUri(context, targetPath);
		
		if (null != uri) {
			ContentResolver cr = null;
			try{
				cr = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("media_type",
						Integer.valueOf(1));
				// The update's result is ignored. Success depends only on the delete that follows
				// removing at least one row.
				cr.update(uri, values, null, null);
				if (cr.delete(uri, null, null) > 0) {
					return true;
				}
			} catch (Throwable e) {
			}
		}
		return false;
	}

	private static Uri getMediaUri(Context context, String fileName) {
		Uri baseUri = null;
		try{
			ContentResolver resolver = context.getContentResolver();
			if (null == resolver) {
				return baseUri;
			}
	
			baseUri = MediaStore.Files.getContentUri("external");
			Cursor cursor = resolver.query(baseUri, new String[] { "_id",
					"_data" }, "_data = ? ", new String[] { fileName }, "_id");
	
			if (null != cursor) {
				try {
					// Only the first row, ordered by _id, is checked. If its _data does not match
					// the path exactly, the result is null.
					if (cursor.getCount() > 0) {// existing entry
						cursor.moveToFirst();
						String data = cursor.getString(cursor
								.getColumnIndex("_data"));
						if (data.equals(fileName)) {
							long id = cursor.getLong(cursor
									.getColumnIndex("_id"));
							baseUri = MediaStore.Files.getContentUri("external",
									id);
							return baseUri;
						}
						baseUri = null;
					} else {// insert a new entry
						// When no row matches, a new one is inserted for the path, and its Uri
						// (null if the insert fails) becomes the target.
						ContentValues values = new ContentValues();
						values.put("_data", fileName);
						baseUri = resolver.insert(MediaStore.Files
								.getContentUri("external"), values);
						return baseUri;
					}
				} catch (Throwable e) {
					baseUri = null;
				} finally {
					// Runs on every path, including the early returns above, so the cursor is
					// always closed once it was obtained.
					cursor.close();
				}
			}
		} catch (Throwable e) {
			baseUri = null;
		}

		return baseUri;
	}

}
