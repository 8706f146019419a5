/*
 * Read-only result holder with a numeric code and a message.
 */
package com.talnovex.CleanSpirit.model.bean;

public class Response {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
