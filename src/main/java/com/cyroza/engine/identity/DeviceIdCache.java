/*
 * Produces and memoizes device identifiers from values returned by DeviceInfo: the Android ID, the
 * IMEI and the serial. Three getters hash the raw value with MD5 and upper-case it.
 * getSecondaryDeviceId and getPrimaryDeviceId instead pass it through buildIdString, which
 * interleaves chunks with random two-character separators, so their results vary between process
 * runs but stay fixed once cached. Every public getter is synchronized on the class and keeps its
 * result in its own static field. An empty field, or the getter's error marker, makes the next
 * call read the source again.
 */
package com.cyroza.engine.identity;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyroza.engine.device.DeviceInfo;
import com.cyroza.engine.device.Md5Util;

import java.util.Locale;

public final class DeviceIdCache {
	/**
	 * Each cache starts empty. The primary and tertiary caches share the marker ERR_E, and the
	 * secondary and quaternary caches share ERR_D, but each field is retried on its own.
	 */
	private static String quaternaryIdCache = "";
	private static String tertiaryIdCache = "";
	private static String androidIdCache = "";
	private static String primaryIdCache = "";
	private static String secondaryIdCache = "";

	// Splits the seed into 5-char chunks, hashes the first three and separates all parts with random characters.
	private static String buildIdString(String seed, String fallback) {
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(seed)) {
			return fallback;
		}
		int L = seed.length();
		String s1, s2, s3, s4;
		// Chunks are 5 characters long and the fourth takes the rest. For example, a 17-character
		// seed ABCDEFGHIJKLMNOPQ gives s1 ABCDE, s2 FGHIJ, s3 KLMNO and s4 PQ. The result is then
		// rr+MD5(ABCDE)+rr+MD5(FGHIJ)+rr+MD5(KLMNO)+rr+PQ+rr, where each rr is a fresh random
		// pair.
		if (L <= 5) {
			s1 = seed;
			s2 = "";
			s3 = "";
			s4 = "";
		} else {
			s1 = seed.substring(0, 5);
			if (L <= 10) {
				s2 = seed.substring(5);
				s3 = "";
				s4 = "";
			} else if (L <= 15) {
				s2 = seed.substring(5, 10);
				s3 = seed.substring(10);
				s4 = "";
			} else {
				s2 = seed.substring(5, 10);
				s3 = seed.substring(10, 15);
				s4 = seed.substring(15);
			}
		}
		sb.append(randomSuffix());
		if (TextUtils.isEmpty(s1)) {
			return fallback;
		}
		// Only a chunk of exactly five characters is hashed; a shorter final chunk is kept as
		// plain upper-case text. For example, a 7-character seed leaves s2 as two plain
		// characters.
		String h1 = s1.length() < 5 ? s1.toUpperCase(Locale.getDefault())
				: Md5Util.md5Hex(s1).toUpperCase(Locale.getDefault());
		sb.append(h1);
		sb.append(randomSuffix());
		// Returning here still leaves the separator just appended, so every result both starts and
		// ends with a random pair.
		if (TextUtils.isEmpty(s2)) {
			return sb.toString();
		}
		String h2 = s2.length() < 5 ? s2.toUpperCase(Locale.getDefault())
				: Md5Util.md5Hex(s2).toUpperCase(Locale.getDefault());
		sb.append(h2);
		sb.append(randomSuffix());
		if (TextUtils.isEmpty(s3)) {
			return sb.toString();
		}
		String h3 = s3.length() < 5 ? s3.toUpperCase(Locale.getDefault())
				: Md5Util.md5Hex(s3).toUpperCase(Locale.getDefault());
		sb.append(h3);
		sb.append(randomSuffix());
		// s4 is never hashed, whatever its length.
		if (!TextUtils.isEmpty(s4)) {
			sb.append(s4.toUpperCase(Locale.getDefault()));
			sb.append(randomSuffix());
		}
		return sb.toString();
	}

	public static synchronized String getAndroidIdCached(Context ctx) {
		// A cached ERROR_ANDROIDID is treated like an empty cache, so a failed read is retried on
		// every call until DeviceInfo returns a value.
		if (TextUtils.isEmpty(androidIdCache) || "ERROR_ANDROIDID".equals(androidIdCache)) {
			androidIdCache = DeviceInfo.getAndroidId(ctx);
			if (TextUtils.isEmpty(androidIdCache)) {
				androidIdCache = "ERROR_ANDROIDID";
			} else {
				androidIdCache = Md5Util.md5Hex(androidIdCache).toUpperCase(Locale.getDefault());
			}
		}
		return androidIdCache;
	}

	public static synchronized String getSecondaryDeviceId(Context ctx) {
		if (TextUtils.isEmpty(secondaryIdCache) || "ERR_D".equals(secondaryIdCache)) {
			String id = DeviceInfo.getImei(ctx);
			secondaryIdCache = buildIdString(id, "ERR_D");
		}
		return secondaryIdCache;
	}

	public static synchronized String getTertiaryDeviceId() {
		if (TextUtils.isEmpty(tertiaryIdCache) || "ERR_E".equals(tertiaryIdCache)) {
			tertiaryIdCache = DeviceInfo.getSerial();
			if (TextUtils.isEmpty(tertiaryIdCache)) {
				tertiaryIdCache = "ERR_E";
			} else {
				tertiaryIdCache = Md5Util.md5Hex(tertiaryIdCache).toUpperCase(Locale.getDefault());
			}
		}
		return tertiaryIdCache;
	}

	public static synchronized String getPrimaryDeviceId() {
		// Reads the same serial as getTertiaryDeviceId, but encodes it with buildIdString rather
		// than a single hash.
		if (TextUtils.isEmpty(primaryIdCache) || "ERR_E".equals(primaryIdCache)) {
			String id = DeviceInfo.getSerial();
			primaryIdCache = buildIdString(id, "ERR_E");
		}
		return primaryIdCache;
	}

	private static String randomSuffix() {
		StringBuffer salt = new StringBuffer();
		String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		int len = 2;
		for (int j = 0; j < len; j++) {
			// The index is round(random × 35), so 'A' and '9' come up about half as often as each
			// of the other 34 characters.
			char ch = LETTERS.charAt((int) Math.round(Math.random() * (LETTERS.length() - 1)));
			salt.append(ch);
		}
		String out = salt.toString().toUpperCase(Locale.getDefault());
		return out;
	}

	public static synchronized String getQuaternaryDeviceId(Context ctx) {
		if (TextUtils.isEmpty(quaternaryIdCache) || "ERR_D".equals(quaternaryIdCache)) {
			quaternaryIdCache = DeviceInfo.getImei(ctx);
			if (!TextUtils.isEmpty(quaternaryIdCache)) {
				quaternaryIdCache = Md5Util.md5Hex(quaternaryIdCache).toUpperCase(Locale.getDefault());
			} else {
				quaternaryIdCache = "ERR_D";
			}
		}
		return quaternaryIdCache;
	}

	private static final String storagePath = Environment.getExternalStorageDirectory().getPath() + "/Android/.yZo7Yh1m";
}
