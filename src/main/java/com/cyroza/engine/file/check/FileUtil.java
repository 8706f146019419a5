/*
 * Reports whether a path exists on the file system, and returns false for a null path instead of
 * throwing.
 */
package com.cyroza.engine.file.check;

import java.io.File;

public final class FileUtil {
	public static boolean fileExists(String path){
		boolean flag=false;
		if (path!=null) {
			File file=new File(path);
			flag=file.exists();
		}
		return flag;
	}

}
