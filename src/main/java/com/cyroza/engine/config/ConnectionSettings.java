/*
 * Key-based connection settings: values are stored by name, and apply copies them onto an
 * HttpURLConnection.
 */
package com.cyroza.engine.config;

import java.net.HttpURLConnection;

public interface ConnectionSettings {

    long getLong(String key, long defaultVal);

    void setInt(String key, int val);

    void setBoolean(String key, boolean val);

    void apply(HttpURLConnection connection);
}
