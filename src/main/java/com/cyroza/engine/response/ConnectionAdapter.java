/*
 * Exposes an HttpURLConnection through the ResponseConnection interface for reading bodies. The
 * header getters wrap raw header values in Header objects, which turn a missing header into an
 * empty string. getInputStream rethrows the connection's IOException without declaring it, for
 * example when the server answered with an error status.
 */
package com.cyroza.engine.response;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionAdapter implements ResponseConnection {

    private HttpURLConnection connection;

    public ConnectionAdapter(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final InputStream getInputStream() {
        try {
            return this.connection.getInputStream();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final InputStream getErrorStream() {
        // Returns null when there was no error or no error data; readBody uses this to decide
        // whether to read the body.
        return this.connection.getErrorStream();
    }

    @Override
    public final HeaderValue getContentType() {
        HeaderValue adapter = new Header("Content-Type", this.connection.getContentType());
        return adapter;
    }

    @Override
    public final HeaderValue getContentEncoding() {
        HeaderValue adapter = new Header("Content-Encoding", this.connection.getContentEncoding());
        return adapter;
    }

    @Override
    public final void disconnect() {
        this.connection.disconnect();
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
