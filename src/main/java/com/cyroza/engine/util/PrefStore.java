/*
 * Wraps the private (mode 0) "avl_conf" shared preferences file. Every write is committed
 * synchronously and returns commit's success flag.
 */
package com.cyroza.engine.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefStore {
	private SharedPreferences prefs;

	public PrefStore(Context ctx) {
		prefs = ctx.getSharedPreferences("avl_conf", 0);
	}

	public final boolean removeKey(String key) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.remove(key);
		return edt.commit();
	}

	public final boolean putLongValue(String key, long value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putLong(key, value);
		return edt.commit();
	}

	public final boolean putStringValue(String key, String value) {
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString(key, value);
		return edt.commit();
	}

	public final long getLongValue(String key) {
		// A missing key reads as 0, which cannot be told apart from a stored 0.
		return prefs.getLong(key, 0);
	}

	public final String getStringValue(String key, String def) {
		return prefs.getString(key, def);
	}
}
