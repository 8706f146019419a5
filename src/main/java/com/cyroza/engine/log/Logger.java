/*
 * Static front over one LogReporter built by init. Each other method does nothing while the
 * reporter is null, so calls made before init are dropped, not queued.
 */
package com.cyroza.engine.log;

import android.content.Context;

import com.cyroza.engine.log.entry.Record;

public final class Logger {
	private static LogReporter reporter;

	public static void sendPending() {
		if (reporter != null) {
			reporter.sendLogs();
		}
	}

	public static void logEvent(int action) {
		if (reporter != null) {
			reporter.reportEvent(action, null);
		}
	}

	public static void logEventWithFile(int action, String path) {
		if (reporter != null) {
			reporter.reportEvent(action, path);
		}
	}

	/**
	 * Synchronized and guarded by the null check, so repeated or concurrent calls build one store
	 * and one reporter. The application context is used when it is available.
	 */
	public static synchronized void init(Context caller) {
		if (reporter == null) {
			DefaultLogConfig config = CoreLogConfig.create(caller).toLogSettings();
			Context appCtx = caller.getApplicationContext();
			if (appCtx == null) {
				appCtx = caller;
			}
			LogFileStore fileStore = new LogFileStore(appCtx, config);
			reporter = new LogReporter(appCtx, fileStore, config);
		}
	}

	public static void logRecord(Record record) {
		if (reporter != null) {
			reporter.reportRecord(record);
		}
	}
}
