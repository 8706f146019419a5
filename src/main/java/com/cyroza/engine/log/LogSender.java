/*
 * Starts upload passes on its own named executor, but only when a context exists, AppConfig is
 * enabled and the network is available. SendTask then does the work with the store, policy and
 * report key held here. A missing send policy falls back to SendQuota. recordError turns upload
 * exceptions into result codes on the shared status record and logs an ExceptionRecord.
 */
package com.cyroza.engine.log;

import android.content.Context;

import com.cyroza.engine.appconfig.AppConfig;
import com.cyroza.engine.base.env.EnvironmentCheck;
import com.cyroza.engine.base.thread.NamedThreadExecutor;
import com.cyroza.engine.log.entry.ConcatHelper;
import com.cyroza.engine.log.entry.ExceptionRecord;
import com.cyroza.engine.log.entry.ServerStatusRecord;

import java.net.MalformedURLException;
import java.util.concurrent.Executor;

public final class LogSender {
	private final Executor executor;
	Context context;
	LogFileStore store;
	final SendPolicy policy;
	final String key;
	private final LogConfig config;

	public LogSender(Context paramContext, LogFileStore paramLogFileStore,
			LogConfig paramLogConfig) {
		this.executor = new NamedThreadExecutor(1, "log-sender-thread");
		this.context = paramContext;
		this.store = paramLogFileStore;
		this.config = paramLogConfig;
		SendPolicy sendPolicy = this.config.getSendPolicy();
		if (sendPolicy == null) {
			this.policy = new SendQuota();
		} else {
			this.policy = sendPolicy;
		}
		this.key = this.config.getReportKey();
	}

	/**
	 * MalformedURLException and all other exceptions get different ConcatHelper result codes. The
	 * status record's encodeCurrentTime result becomes the process name of a new ExceptionRecord,
	 * which Logger.logRecord queues for writing.
	 */
	static void recordError(Exception exc, ServerStatusRecord status) {
		if (exc instanceof MalformedURLException) {
			status.setResultCode(ConcatHelper.concat("3", "0202"));
		} else {
			status.setResultCode(ConcatHelper.concat("3", "0201"));
		}
		String result = status.encodeCurrentTime();
		ExceptionRecord exceptionRecord = new ExceptionRecord();
		exceptionRecord.setTimestamp(System.currentTimeMillis());
		exceptionRecord.setThrowable(exc);
		exceptionRecord.setProcessName(result);
		Logger.logRecord(exceptionRecord);
	}

	/**
	 * When offline or disabled, nothing is queued, so that attempt produces no status record.
	 */
	public final void sendLogs(ReportListener listener) {
		if (this.context != null && AppConfig.isEnabled()) {
			boolean networkConnected = EnvironmentCheck.isNetworkAvailable(this.context);
			if (networkConnected) {
				this.executor.execute(new SendTask(this, listener));
			}
		}
	}
}
