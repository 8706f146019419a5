/*
 * Deletes a file. If a plain delete fails, the API level is above 11 and a context is given, it
 * falls back to removing the file through the media content provider. Returns false when the file
 * does not exist or every attempt fails.
 */
package com.cyroza.engine.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class FileDeleter {
	public static boolean deleteFile(Context ctx, String path) {
		boolean avlDeleteSuccess = false;
		File f = new File(path);
		if (!f.exists()) {
			return avlDeleteSuccess;
		}

		if (f.delete()) {
			avlDeleteSuccess = true;
		} else if (Build.VERSION.SDK_INT > 11 && ctx != null) {
			if (MediaStoreDeleter.deleteMediaFile(ctx, path)) {
				avlDeleteSuccess = true;
			} else {
				avlDeleteSuccess = false;
			}
		} else {
			avlDeleteSuccess = false;
		}
		return avlDeleteSuccess;
	}
}
