/*
 * Static settings: the server base URL, read from the cleanspirit.server system property with a
 * built-in default, app and ad identifiers, a debug flag and a review count.
 */
package com.talnovex.CleanSpirit.config;

public class Config {
    public static final String BASE_URL = System.getProperty("cleanspirit.server", "http://203.0.113.10:8080/csServer");


    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final boolean isDebug = true;

    public static final int go_to_review_times = 2;


    public static final String AD_APPID = "YOUR_AD_APP_ID";
    public static final String AD_SPLASH_KEY = "YOUR_AD_SPLASH_KEY";
    public static final String AD_INSER_KEY = "YOUR_AD_INSERT_KEY";

}
