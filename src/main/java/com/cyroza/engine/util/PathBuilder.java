/*
 * Joins path segments with a single separator between them. It mutates its builder and returns
 * itself so calls can be chained.
 */
package com.cyroza.engine.util;

import java.io.File;

public final class PathBuilder {
	private StringBuilder path;

	public PathBuilder(String basePath) {
		path = new StringBuilder(basePath);
	}

	public final PathBuilder appendDir(String dir) {
		int len = path.length();
		// For example, "/data/" plus "/x" drops one slash, and "/data" plus "x" adds one; both
		// give "/data/x". A base of just "/" is left alone, so "/" plus "/x" gives "//x".
		if (len > 1 && path.charAt(len - 1) == File.separatorChar) {
			if (dir.startsWith(File.separator)) {
				path.deleteCharAt(len - 1);
			}
		} else {
			if (!dir.startsWith(File.separator)) {
				path.append(File.separator);
			}
		}
		path.append(dir);
		// A directory segment always ends with a separator, so a following appendFile adds none.
		path.append(File.separator);
		return this;
	}

	public final PathBuilder appendFile(String filename) {
		int len = path.length();
		if (len > 1 && path.charAt(len - 1) == File.separatorChar) {
			if (filename.startsWith(File.separator)) {
				path.deleteCharAt(len - 1);
			}
		} else {
			if (!filename.startsWith(File.separator)) {
				path.append(File.separator);
			}
		}
		path.append(filename);
		return this;
	}

	@Override
	public final String toString() {
		return path.toString();
	}
}
