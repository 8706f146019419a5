/*
 * Keeps every setting as a string in one map and parses it back when read, so a key written with
 * setInt can be read with getInt or getLong. Unset keys return the caller's default.
 */
package com.cyroza.engine.config;

import java.util.HashMap;

abstract class SettingsBase implements ConnectionSettings {

    protected final HashMap values = new HashMap();

    @Override
    public long getLong(String key, long defaultVal) {
        final String stored = this.get(key);
        return stored != null ? Long.parseLong(stored) : defaultVal;
    }

    public String get(String key) {
        return (String) this.values.get(key);
    }

    @Override
    public void setInt(String key, int val) {
        this.put(key, String.valueOf(val));
    }

    public void put(String key, String val) {
        this.values.put(key, val);
    }

    @Override
    public void setBoolean(String key, boolean val) {
        this.put(key, String.valueOf(val));
    }

    /**
     * A stored value that is not a valid int makes Integer.parseInt throw NumberFormatException.
     */
    public int getInt(String key, int defaultVal) {
        final String stored = this.get(key);
        return stored != null ? Integer.parseInt(stored) : defaultVal;
    }

    /**
     * Boolean.valueOf gives true only for "true", ignoring case. Any other stored text reads as
     * false, not as the default.
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        final String stored = this.get(key);
        return stored != null ? Boolean.valueOf(stored).booleanValue() : defaultVal;
    }
}
