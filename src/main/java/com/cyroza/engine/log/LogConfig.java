/*
 * Supplies the log store, reporter and sender with their settings. These are the file naming tags,
 * the directory, the file limit, the send policy, the registry and report keys, and device strings
 * collected from a Context.
 */
package com.cyroza.engine.log;

import android.content.Context;

public abstract interface LogConfig {
	public abstract String getDefaultTag();

	public abstract String getDeviceId(Context paramContext);

	public abstract String getFileKeyword();

	public abstract String getDeviceInfo(Context paramContext);

	public abstract String getLogDir();

	public abstract int getMaxFiles();

	public abstract SendPolicy getSendPolicy();

	public abstract String getRegistryKey();

	public abstract String getReportKey();
}
