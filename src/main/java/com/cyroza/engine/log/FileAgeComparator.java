/*
 * Orders files oldest first by last-modified time, so after sorting, the files to delete sit at
 * the front of the list.
 */
package com.cyroza.engine.log;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator implements Comparator {
	final LogFileStore store;

	FileAgeComparator(LogFileStore store) {
		this.store = store;
	}

	@Override
	public final int compare(Object first, Object second) {
		// Only the sign of the long difference is returned, which keeps a large gap from being cut
		// down to an int.
		long diff = ((File) first).lastModified()
				- ((File) second).lastModified();
		return diff > 0L ? 1 : diff == 0L ? 0 : -1;
	}
}
