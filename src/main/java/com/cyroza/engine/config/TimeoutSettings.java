/*
 * Stores the connect and read timeouts, in milliseconds, under the keys that ConnectionConfigurer
 * reads.
 */
package com.cyroza.engine.config;

public final class TimeoutSettings {

    public static void setConnectTimeout(ConnectionSettings settings, int timeout) {
        settings.setInt("CONNECT_TIMEOUT", timeout);
    }

    public static void setReadTimeout(ConnectionSettings settings, int timeout) {
        settings.setInt("READ_TIMEOUT", timeout);
    }
}
