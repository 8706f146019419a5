/*
 * Wraps an HttpURLConnection as a Response. getStatusCode asks the connection for its status and
 * rethrows any IOException without declaring it. getConnection returns a new ConnectionAdapter
 * over the same connection on each call, so all adapters share its streams and state.
 */
package com.cyroza.engine.response;

import java.net.HttpURLConnection;

public final class UrlResponse implements Response {
    private HttpURLConnection connection;
    public UrlResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final int getStatusCode() {
        int statusCode;
        try {
            // getResponseCode connects and sends the request if needed, and returns -1 when the
            // reply is not valid HTTP.
            statusCode = this.connection.getResponseCode();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

        return statusCode;
    }

    @Override
    public final ResponseConnection getConnection() {
        ConnectionAdapter response = new ConnectionAdapter(this.connection);
        return response;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
