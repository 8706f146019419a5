/*
 * Holds log settings in package-visible fields and returns them through the LogConfig getters. The
 * two values that need a Context are built by reflection. If the configured class is an InfoRecord
 * or DeviceIdRecord type, a new instance of it collects the value. Otherwise a plain instance of
 * the base type collects it.
 */
package com.cyroza.engine.log;

import android.content.Context;

import com.cyroza.engine.log.entry.DeviceIdRecord;
import com.cyroza.engine.log.entry.InfoRecord;

public final class DefaultLogConfig implements LogConfig {
	String defaultTag;
	String fileKeyword;
	String logDir;
	int maxFiles;
	SendPolicy sendPolicy;
	String registryKey;
	String reportKey;
	String deviceTag;
	Class deviceInfoClass;
	Class versionInfoClass;

	@Override
	public final String getDefaultTag() {
		return defaultTag;
	}

	@Override
	public final String getDeviceId(Context context) {
		// newInstance needs an accessible no-argument constructor. If it fails with one of the two
		// caught exceptions, the stack trace is printed and the code falls through to the default
		// InfoRecord. A class that is not an InfoRecord type falls through the same way.
		if (versionInfoClass != null) {
			try {
				if (InfoRecord.class.isAssignableFrom(versionInfoClass)) {
					InfoRecord version = (InfoRecord) versionInfoClass.newInstance();
					return version.collect(context, this.deviceTag);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		InfoRecord defaultVersion = new InfoRecord();
		return defaultVersion.collect(context, this.deviceTag);
	}

	@Override
	public final String getFileKeyword() {
		String result = fileKeyword;
		return result;
	}

	@Override
	public final String getDeviceInfo(Context context) {
		// Same fallback as getDeviceId: a null class, an unrelated class or a failed instantiation
		// all end with a new DeviceIdRecord collecting the value.
		if (deviceInfoClass != null) {
			try {
				if (DeviceIdRecord.class.isAssignableFrom(deviceInfoClass)) {
					DeviceIdRecord factory = (DeviceIdRecord) deviceInfoClass.newInstance();
					return factory.collect(context);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		DeviceIdRecord defaultFactory = new DeviceIdRecord();
		return defaultFactory.collect(context);
	}

	@Override
	public final String getLogDir() {
		return logDir;
	}

	@Override
	public final int getMaxFiles() {
		return maxFiles;
	}

	@Override
	public final SendPolicy getSendPolicy() {
		return sendPolicy;
	}

	@Override
	public final String getRegistryKey() {
		return registryKey;
	}

	@Override
	public final String getReportKey() {
		return reportKey;
	}
}
