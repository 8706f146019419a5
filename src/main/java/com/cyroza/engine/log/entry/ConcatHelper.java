/*
 * Joins two strings in order; a null argument is appended as the text null.
 */
package com.cyroza.engine.log.entry;

/**
 *
 * 字符串拼接辅助类
 */
public final class ConcatHelper
{
    public static String concat(String a, String b)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(a);
        buffer.append(b);
        return buffer.toString();
    }
}
