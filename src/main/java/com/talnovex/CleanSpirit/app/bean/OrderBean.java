/*
 * Response shape with a numeric code and a nested Data block holding appid, prepay_id and
 * nonce_str. The fields are private, with no setters or constructor, so only reflection-based
 * filling gives them values.
 */
package com.talnovex.CleanSpirit.app.bean;

public class OrderBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String appid;
        private String prepay_id;
        private String nonce_str;

        public String getAppid() {
            return appid;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }
    }
}
