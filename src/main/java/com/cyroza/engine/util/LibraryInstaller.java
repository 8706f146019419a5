/*
 * Moves one native library, chosen by architecture and API level, out of a staging directory into
 * a target directory under the platform-mapped name for "avlm". It then deletes the staging
 * directory tree.
 */
package com.cyroza.engine.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public final class LibraryInstaller {
	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory. Individual delete failures are ignored.
	 */
	private static void deleteRecursively(File root) {
		if (root.isFile()) {
			root.delete();
		} else {
			if (root.isDirectory()) {
				File[] files = root.listFiles();
				if (files != null && files.length != 0) {
					File[] children = files;
					int count = files.length;

					for (int i = 0; i < count; ++i) {
						File f = children[i];
						deleteRecursively(f);
					}

					root.delete();
				} else {
					root.delete();
				}
			}
		}
	}
	// 将path1中对应架构的库移动到path2，并删除path1目录
	public static boolean installLibrary(String path1, String path2, String arch) {
		File file = new File(path1);
		if (!file.exists()) {
			return false;
		} else {
			String libName = "libavlm";
			String libNameExt = ".so";
			// The arch prefix picks the source name. For example, arm64-v8a on API 23 gives
			// libavlm_64-v23.so, and an unknown arch gives libavlm.so or libavlm-v23.so. On
			// Android the target name is libavlm.so.
			String libfile = System.mapLibraryName("avlm");
			StringBuilder sourcelibName = new StringBuilder(libName);
			int version = Build.VERSION.SDK_INT;
			if (!TextUtils.isEmpty(arch)) {
				if (arch.startsWith("armeabi-v7a")) {
					sourcelibName.append("_v7a");
				} else if (arch.startsWith("arm64-v8a")) {
					sourcelibName.append("_64");
				}else if (arch.startsWith("x86_64")) {
					sourcelibName.append("_x86_64");
				}else if (arch.startsWith("x86")) {
					sourcelibName.append("_x86");
				}
			}

			if (version >= 23) {
				sourcelibName.append("-v23");
			}

			sourcelibName.append(libNameExt);
			PathBuilder pathBuilder = new PathBuilder(path2);
			pathBuilder.appendFile(libfile);
			File targetFile = new File(pathBuilder.toString());
			PathBuilder pathBuilder2 = new PathBuilder(path1);
			pathBuilder2.appendFile(sourcelibName.toString());
			File tsourcelibName = new File(pathBuilder2.toString());
			// An existing target is removed first so the rename can take its place.
			if (targetFile.exists()) {
				targetFile.delete();
			}

			boolean res = tsourcelibName.renameTo(targetFile);
			// The staging directory is removed whether or not the rename succeeded, so a failed
			// move also discards the source library.
			deleteRecursively(file);
			return res;
		}
	}
}
