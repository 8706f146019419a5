/*
 * Response shape with a numeric code and a nested Data block carrying one integer num, with no
 * setters.
 */
package com.talnovex.CleanSpirit.module.PayReward.bean;

public class PayNumBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int num;

        public int getNum() {
            return num;
        }
    }
}
