package com.cyroza.engine.base.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class LogCodec {
    private static final byte[] HEADER = {48, 48, 48, 50};

    public static byte[] encode(String line) {
        return Base64.encode(line.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] addHeader(byte[] data) {
        byte[] result = new byte[HEADER.length + data.length];
        System.arraycopy(HEADER, 0, result, 0, HEADER.length);
        System.arraycopy(data, 0, result, HEADER.length, data.length);
        return result;
    }
}
