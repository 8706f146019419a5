/*
 * Gives access to the text value of a single response header.
 */
package com.cyroza.engine.response;

public interface HeaderValue {

    String getValue();
}
