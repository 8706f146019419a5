package com.cyroza.engine.response;

/**
 * Interface exposing a status code and the ResponseConnection behind a response.
 */
public interface Response {

    int getStatusCode();

    ResponseConnection getConnection();
}
