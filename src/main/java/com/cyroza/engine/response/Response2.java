package com.cyroza.engine.response;

public interface Response2 {

    int getStatusCode();

    ResponseConnection getConnection();
}
