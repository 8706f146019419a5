/*
 * Builds one action line and writes it to the owning reporter's LogFileStore, on the reporter's
 * executor thread. The line is "#ACTION;", then the current time in whole seconds as hex, then an
 * event name picked from the action code. When the given path names an existing file, it also gets
 * ";" and that file's uppercased AVLA.getFileMD5 result.
 */
package com.cyroza.engine.log;

import com.cyroza.engine.device.TextUtil;
import com.cyroza.engine.security.AVLA;

import java.io.File;

final class ActionEventTask implements Runnable {
	final LogReporter owner;
	private int actionCode;
	private String filePath;

	public ActionEventTask(LogReporter reporter, int code, String path) {
		owner = reporter;
		actionCode = code;
		filePath = path;
	}

	@Override
	public final void run() {
		LogFileStore store = owner.store;
		int action = actionCode;
		String path = filePath;

		// Seconds are rounded rather than truncated: 1700000000600 ms becomes 1700000001 before it
		// is turned into hex.
		String timeHex = Integer.toHexString((int) Math.round(System
				.currentTimeMillis() / 1000.0D));
		String hash = null;
		if (path != null) {
			File f = new File(path);
			if (f.exists()) {
				AVLA avla = AVLA.getInstance();
				hash = avla.getFileMD5(path, 32);
				hash = TextUtil.toUpper(hash);
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append("#ACTION;").append(timeHex).append(";");
		// A code outside 1 to 8 appends no name, so the line ends with the separator that follows
		// the time.
		switch (action) {
		case 1:
			sb.append("IgnoreEvent");
			break;
		case 2:
			sb.append("KillEvent");
			break;
		case 3:
			sb.append("ResultEvent");
			break;
		case 4:
			sb.append("FastScanEvent");
			break;
		case 5:
			sb.append("DeepScanEvent");
			break;
		case 6:
			sb.append("InstallScanEvent");
			break;
		case 7:
			sb.append("StopScanEvent");
			break;
		case 8:
			sb.append("SDCardScan");
			break;
		}
		if (hash != null) {
			sb.append(";").append(hash);
		}
		String log = sb.toString();
		store.writeLog(log);
	}
}
