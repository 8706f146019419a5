/*
 * Default send policy. On Wi-Fi every file may be sent; on mobile data a daily byte total kept in
 * preferences caps uploads; with neither, nothing is sent. canSend records each file's size on
 * mobile data. onFileSent adds that recorded size to the total and saves it under a key for
 * today's date.
 */
package com.cyroza.engine.log;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.base.env.EnvironmentCheck;
import com.cyroza.engine.util.PrefStore;
import com.cyroza.engine.content.AvContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SendQuota implements SendPolicy {
	/**
	 * Static, so all instances share one total; -1 means it is not loaded yet and forces a read
	 * from preferences.
	 */
	private static long sentBytes = -1;
	private String currentDay;
	private final Map fileSizes = new HashMap();

	private synchronized void refreshDay(Context paramContext) {
		long now = System.currentTimeMillis();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
				.format(new Date(now));
		// Reloads when the formatted day changes or nothing has been loaded; for a new day the
		// total becomes whatever PrefStore returns for that key.
		if (!TextUtils.equals(this.currentDay, day) || sentBytes == -1L) {
			this.currentDay = day;
			PrefStore store = new PrefStore(paramContext);
			sentBytes = store.getLongValue(String.format(
					"log_send_bytes_%s", new Object[] { this.currentDay }));
		}
	}

	private synchronized void saveDailyBytes(Context paramContext) {
		PrefStore store = new PrefStore(paramContext);
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String todayKey = String.format("log_send_bytes_%s", new Object[] { format.format(new Date(now)) });
		store.putLongValue(todayKey, sentBytes);
		String yesterdayKey = String.format("log_send_bytes_%s",
				new Object[] { format.format(new Date(now - 86400000L)) });
		// Only the previous day's key is removed, so totals from two or more days back stay
		// stored.
		store.removeKey(yesterdayKey);
	}

	@Override
	public final boolean canSend(File file) {
		boolean result = true;
		AvContext context = AvContext.getInstance();
		if (!EnvironmentCheck.isWifiConnected(context)) {
			if (EnvironmentCheck.isMobileNetwork(context)) {
				refreshDay(context);
				// The cap is 102400 bytes a day, and reaching it exactly is refused: with 90000
				// bytes sent, a 12400-byte file gives 102400 and is blocked.
				long length = file.length();
				this.fileSizes.put(file.getAbsolutePath(), Long.valueOf(length));
				// daily byte limit
				if (sentBytes + length >= 102400L)
					result = false;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public final void onFileSent(File file) {
		AvContext context = AvContext.getInstance();
		if (EnvironmentCheck.isMobileNetwork(context)) {
			refreshDay(context);
			Long size = (Long) this.fileSizes.get(file.getAbsolutePath());
			// A file with no size recorded by canSend adds 0, so the total grows only by sizes
			// measured there.
			long bytes = size == null ? 0L : size.longValue();
			sentBytes += bytes;
			saveDailyBytes(context);
		}
	}
}
