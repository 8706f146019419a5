/*
 * Implements AVLi18nSupport by passing every call straight to the wrapped Resources, so the text
 * follows that object's configuration. The public static defaultInstance is a shared slot that
 * this class does not assign itself.
 */
package com.cyroza.engine.ui;

import android.content.res.Resources;

import com.cyroza.engine.AVLi18nSupport;

/**
 * Delegates internationalisation requests to the given {@link Resources}.
 */
public final class ResourcesI18n implements AVLi18nSupport {

	public static ResourcesI18n defaultInstance;

	private final Resources resources;

	public ResourcesI18n(Resources resources) {
		this.resources = resources;
	}

	@Override
	public final String getQuantityString(int id, int amount) {
		return resources.getQuantityString(id, amount);
	}

	@Override
	public final String getQuantityString(int id, int count, Object... args) {
		// The varargs array becomes the format arguments; for example getQuantityString(id, 3, 3)
		// picks the plural form for 3 and formats it with the value 3.
		return resources.getQuantityString(id, count, args);
	}

	@Override
	public final String getString(int id) {
		return resources.getString(id);
	}

	@Override
	public final String getString(int id, Object... args) {
		return resources.getString(id, args);
	}

	@Override
	public final String[] getStringArray(int id) {
		return resources.getStringArray(id);
	}
}
