/*
 * Runs one upload pass on the sender's thread. It lists every file under the log directory and
 * uploads each existing file over 100 bytes that the policy allows. One ServerStatusRecord tracks
 * the outcome. A failure only changes that record's result code and response, so later files are
 * still tried. If nothing was uploaded, it writes and tries to upload a heartbeat file instead,
 * then hands the record with the total time to the listener.
 */
package com.cyroza.engine.log;

import android.content.Context;

import com.cyroza.engine.appconfig.AppConfig;
import com.cyroza.engine.base.env.EnvironmentCheck;
import com.cyroza.engine.report.error.ReportException;
import com.cyroza.engine.log.entry.ConcatHelper;
import com.cyroza.engine.log.entry.ServerStatusRecord;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;

final class SendTask implements Runnable {
	final LogSender owner;
	private ReportListener listener;

	public SendTask(LogSender sender, ReportListener reportListener) {
		owner = sender;
		listener = reportListener;
	}

	@Override
	public final void run() {
		// With no report key or no files, nothing is sent and no record reaches the listener.
		if (owner.key != null) {
			LogFileStore store = owner.store;
			ArrayList logs = store.listFiles(3);
			if (logs != null && logs.size() != 0) {
				ServerStatusRecord status = new ServerStatusRecord();
				status.setTimestamp(System.currentTimeMillis());
				String channel = AppConfig.getChannel();
				status.setProcessName(channel);
				Context ctx = owner.context;
				String detail = EnvironmentCheck.getNetworkType(ctx);
				status.setNetType(detail);
				// The record starts with result code "00000", and each failure overwrites it, so
				// the record ends with the last failure seen.
				status.setStatusCode(16);
				String key = owner.key;
				status.setDetail(key);
				status.setResultCode("00000");
				long beginTime = System.currentTimeMillis();
				boolean uploaded = false;
				Iterator<File> iterator = logs.iterator();
				while (iterator.hasNext()) {
					File logFile = (File) iterator.next();
					if (logFile.exists()) {
						long size = logFile.length();
						// Files of 100 bytes or less are skipped and do not count as uploaded, so
						// a directory holding only small files leads to the heartbeat path.
						if (size > 100L && owner.policy.canSend(logFile)) {
							String result = null;
							try {
								store = owner.store;
								result = store.uploadFile(owner.key, logFile);
								SendPolicy policy = owner.policy;
								policy.onFileSent(logFile);
								// Set once uploadFile returns, including when the body lacks the
								// "static=0" prefix; that case is marked in finally and the file
								// is kept.
								uploaded = true;
								continue;
							} catch (MalformedURLException e) {
								e.printStackTrace();
								LogSender.recordError(e, status);
								continue;
							} catch (IOException e) {
								e.printStackTrace();
								LogSender.recordError(e, status);
								continue;
							} catch (ReportException e) {
								status.setResultCode(e.getDetail());
								status.setResponse(e.getMessage());
								continue;
							} finally {
								// result is non-null only after uploadFile has returned, so this
								// code is set only when a received body lacks the "static=0"
								// prefix.
								if (result != null && !result.startsWith("static=0")) {
									status.setResultCode(ConcatHelper.concat("3", "0301"));
									status.setResponse("response value is not " + "static=0" + ".value=" + result);
								}
							}
						}
					}
				}
				// nothing was uploaded: send a heartbeat instead
				if (!uploaded) {
					LogFileStore fileStore = owner.store;
					// The heartbeat also goes through canSend and onFileSent, so on mobile data it
					// counts toward the daily quota.
					File beatFile = fileStore.writeHeartBeat("heart_beat");
					if (beatFile != null) {
						boolean exists = beatFile.exists();
						if (exists) {
							SendPolicy policy2 = owner.policy;
							boolean canSend = policy2.canSend(beatFile);
							if (canSend) {
								try {
									store = owner.store;
									key = owner.key;
									store.uploadFile(key, beatFile);
									policy2 = owner.policy;
									policy2.onFileSent(beatFile);
								} catch (IOException e) {
									e.printStackTrace();
									LogSender.recordError(e, status);
								} catch (ReportException e) {
									e.printStackTrace();
									status.setResultCode(e.getDetail());
									status.setResponse(e.getMessage());
								}
							}
						}
					}
				}
				// The elapsed time covers every upload in this pass plus the heartbeat attempt.
				long elapsed = System.currentTimeMillis() - beginTime;
				status.setTotalTime(elapsed);
				if (listener != null) {
					listener.onRecord(status);
				}
			}
		}
	}
}
