/*
 * String helpers for forced uppercase, the last segment of a slash-separated path, null
 * normalization, and charset extraction from a content-type style string.
 */
package com.cyroza.engine.device;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字处理辅助类
 */
public final class TextUtil
{
    /**
     * 字符串大写格式化（强制大写）
     *
     * @param str 需要被大写的字符串
     * @return 大写形式字符串
     */
    public static String toUpper(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return "";
        }
        // Locale.US keeps the result the same whatever the device locale is. Null or empty input
        // gives an empty string.
        return str.toUpperCase(Locale.US);
    }

    /**
     * 获取目录或文件路径中的尾节点名称(通常为字符串最后一个“/”符号后面的名称部分)
     * 当路径为多级目录的情况下，返回最后一级目录名称
     *
     * @param name 路径字符串
     * @param alternate 出现空字符串时返回的候补字符串
     * @return 尾节点名称或候补字符串
     */
    public static String lastSegmentOr(String name, String alternate)
    {
        do
        {
            if (TextUtils.isEmpty(name))
            {
                break;
            }

            // split drops trailing empty strings, so a/b/ gives b and a/b/c gives c. A lone slash
            // yields an empty array, so the alternate is returned.
            String[] strArray = name.split("/");
            if (strArray == null || strArray.length == 0)
            {
                break;
            }

            String r = strArray[strArray.length - 1];
            if (TextUtils.isEmpty(r))
            {
                break;
            }

            alternate = r;
        }
        while (false);
        return alternate;
    }

    /**
     * 获取非空字符串
     * 为空或为"null"时返回空字符串
     *
     * @param text 字符串
     * @return 非空字符串
     */
    public static String nullToEmpty(String text)
    {
        // Besides null and empty, the literal text null is also treated as empty.
        if (TextUtils.isEmpty(text) || TextUtils.equals("null", text))
        {
            return "";
        }
        return text;
    }

    /**
     *
     * 解析文字编码
     *
     * @param html 字符串
     * @return 返回编码
     */
    public static String parseCharset(String html)
    {
        String rt = "utf-8";

        String reg = "^(.+?)charset=(.+?)$";
        Pattern pattern = Pattern.compile(reg);
        // html must not be null. Without MULTILINE, ^ and $ anchor to the whole input and . does
        // not match line breaks, so a newline in the middle prevents a match and utf-8 is kept.
        // For text/html; charset=GBK, group 2 is GBK, and at least one character must come before
        // charset=.
        Matcher matcher = pattern.matcher(html);
        if (matcher.find())
        {
            rt = matcher.group(2).trim();
            if (TextUtils.isEmpty(rt))
            {
                rt = "utf-8";
            }
        }

        return rt;
    }
}
