/*
 * Response-side view of a connection: the body streams, two header values and disconnect.
 */
package com.cyroza.engine.response;

import java.io.InputStream;

public interface ResponseConnection {

    InputStream getInputStream();

    InputStream getErrorStream();

    HeaderValue getContentType();

    HeaderValue getContentEncoding();

    void disconnect();
}
