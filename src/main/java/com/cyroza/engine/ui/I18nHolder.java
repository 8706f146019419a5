/*
 * Holds the one string source the UI reads localized text from. getInstance returns the object
 * given to setInstance, wrapped in this holder, or ResourcesI18n.defaultInstance if none has been
 * set yet. Both static methods synchronize on the class, so the null check in setInstance and the
 * read in getInstance see the same field. Each lookup method forwards its arguments unchanged to
 * the wrapped support.
 */
package com.cyroza.engine.ui;

import com.cyroza.engine.AVLi18nSupport;

public final class I18nHolder implements AVLi18nSupport {
    private static I18nHolder instance;
    private final AVLi18nSupport support;

    private I18nHolder(AVLi18nSupport support) {
        this.support = support;
    }

    public static synchronized AVLi18nSupport getInstance() {
        return instance == null ? ResourcesI18n.defaultInstance : instance;
    }

    public static synchronized void setInstance(AVLi18nSupport support) {
        // Any second call throws, even with the same object, so the source must be chosen before
        // the first screen looks up strings.
        if(instance != null) {
            throw new IllegalStateException("I18N implemenation can only be set once, please set it before displaying UI.");
        } else {
            instance = new I18nHolder(support);
        }
    }

    public final String getQuantityString(int id, int quantity) {
        return this.support.getQuantityString(id, quantity);
    }

    public final String getQuantityString(int id, int quantity, Object... formatArgs) {
        return this.support.getQuantityString(id, quantity, formatArgs);
    }

    public final String getString(int id) {
        return this.support.getString(id);
    }

    public final String getString(int id, Object... formatArgs) {
        return this.support.getString(id, formatArgs);
    }

    public final String[] getStringArray(int id) {
        return this.support.getStringArray(id);
    }
}
