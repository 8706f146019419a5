/*
 * Converts a string to or from Base64 of its UTF-8 bytes with no line breaks; for example,
 * encoding hi gives aGk=. A null value passes through as null.
 */
package com.cyroza.engine.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class StringCodec {
    public static String transform(String value, boolean encode) {
        if (value == null) {
            return null;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return new String(encode ? Base64.encode(bytes, Base64.NO_WRAP) : Base64.decode(bytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
