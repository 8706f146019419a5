/*
 * Turns action events and records into log lines by queuing tasks on its own named executor, and
 * starts uploads through a LogSender that shares the same file store. Each task reaches the store
 * through the package-visible store field.
 */
package com.cyroza.engine.log;

import android.content.Context;

import com.cyroza.engine.base.thread.NamedThreadExecutor;
import com.cyroza.engine.report.crash.CrashHandler;
import com.cyroza.engine.log.entry.Record;

import java.util.concurrent.Executor;

public final class LogReporter implements ReportListener {
	private final LogSender sender;
	final LogFileStore store;
	private final Executor executor;

	public LogReporter(Context paramContext, LogFileStore paramLogFileStore,
			LogConfig paramLogConfig) {
		this.sender = new LogSender(paramContext, paramLogFileStore,
				paramLogConfig);
		this.store = paramLogFileStore;
		executor = new NamedThreadExecutor(1, "logReporterThread-1");
		// When a registry key is configured it becomes the CrashHandler filter keyword; without
		// one, the crash handler is left as it is.
		if (paramLogConfig.getRegistryKey() != null) {
			String registryKey = paramLogConfig.getRegistryKey();
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.setFilterKeyword(registryKey);
		}
	}

	public final void sendLogs() {
		this.sender.sendLogs(this);
	}

	public final void reportEvent(int action, String path) {
		executor.execute(new ActionEventTask(this, action, path));
	}

	public final void reportRecord(Record record) {
		executor.execute(new ResultEventTask(this, record));
	}

	/**
	 * As the listener passed to sendLogs, it receives SendTask's status record and queues it for
	 * writing like any other record.
	 */
	@Override
	public final void onRecord(Record record) {
		reportRecord(record);
	}
}
