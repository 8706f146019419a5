package com.cyroza.engine.util;

import java.io.File;

/**
 * Deletes a file by path; false for a null path or a failed delete.
 */
public final class FileUtils {
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
