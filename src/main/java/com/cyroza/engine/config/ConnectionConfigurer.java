/*
 * Copies stored settings onto an HttpURLConnection and falls back to defaults for any key that is
 * unset: 5000 ms connect timeout, 3000 ms read timeout, and the connection's or JVM's current
 * value for everything else. Settings whose sentinel is -1 are applied only when a value is
 * stored, and header entries become request properties.
 */
package com.cyroza.engine.config;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public final class ConnectionConfigurer extends SettingsBase {

    /**
     * Maps header names to values; both are cast to String when they are applied.
     */
    private final HashMap headers = new HashMap();

    /**
     * Must run before conn connects, because several of these setters throw IllegalStateException
     * on a connected connection.
     */
    @Override
    public final void apply(HttpURLConnection conn) {
        conn.setConnectTimeout(super.getInt("CONNECT_TIMEOUT", 5000));
        conn.setReadTimeout(super.getInt("READ_TIMEOUT", 3000));
        // setFollowRedirects is static, so it changes the default for every HttpURLConnection in
        // the JVM, not only conn.
        HttpURLConnection.setFollowRedirects(super.getBoolean("FOLLOW_REDIRECTS", HttpURLConnection.getFollowRedirects()));
        conn.setUseCaches(super.getBoolean("USE_CACHES", conn.getDefaultUseCaches()));
        conn.setInstanceFollowRedirects(super.getBoolean("INSTANCE_FOLLOW_REDIRECTS", conn.getInstanceFollowRedirects()));
        int streamingMode;
        // Chunked mode is set only when the stored value is not -1 and conn is set up for output.
        if ((streamingMode = super.getInt("CHUNKED_STREAMING_MODE", -1)) != -1 && conn.getDoOutput()) {
            conn.setChunkedStreamingMode(streamingMode);
        }

        // Fixed-length mode is set for any stored value other than -1, whether or not doOutput is
        // on.
        if ((streamingMode = super.getInt("FIXED_LENGTH_STREAMING_MODE", -1)) != -1) {
            conn.setFixedLengthStreamingMode(streamingMode);
        }

        conn.setAllowUserInteraction(super.getBoolean("ALLOW_USER_INTERACTION", HttpURLConnection.getDefaultAllowUserInteraction()));
        long ifModifiedSince;
        if ((ifModifiedSince = super.getLong("IF_MODIFIED_SINCE", -1L)) != -1L) {
            conn.setIfModifiedSince(ifModifiedSince);
        }

        if (!this.headers.isEmpty()) {
            Iterator iterator = this.headers.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry entry;
                conn.setRequestProperty((String) (entry = (Entry) iterator.next()).getKey(), (String) entry.getValue());
            }
        }

    }
}
