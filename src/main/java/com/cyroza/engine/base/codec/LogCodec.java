package com.cyroza.engine.base.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class LogCodec {
    private static final byte[] HEADER = {48, 48, 48, 50};

    /** One Base64 line per call, so that appended chunks stay readable one by one. */
    public static byte[] encode(String text) {
        return (Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\n").getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] addHeader(byte[] data) {
        byte[] result = new byte[HEADER.length + data.length];
        System.arraycopy(HEADER, 0, result, 0, HEADER.length);
        System.arraycopy(data, 0, result, HEADER.length, data.length);
        return result;
    }
}
