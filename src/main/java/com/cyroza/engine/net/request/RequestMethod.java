package com.cyroza.engine.net.request;

/**
 * Integer constants for four request kinds, numbered 0 to 3.
 */
public final class RequestMethod {
    public static final int GET = 0;
    public static final int MAP = 1;
    public static final int KEY_VALUE = 2;
    public static final int RAW = 3;
}
