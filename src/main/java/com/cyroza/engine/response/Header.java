/*
 * Holds one header name and value. getValue returns an empty string instead of null, so callers
 * never see null.
 */
package com.cyroza.engine.response;

public final class Header implements HeaderValue {

    String name;
    String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String getValue() {
        return this.value == null ? "" : this.value;
    }
}
