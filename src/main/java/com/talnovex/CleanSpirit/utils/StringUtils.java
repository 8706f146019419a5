package com.talnovex.CleanSpirit.utils;

import java.nio.charset.Charset;

public class StringUtils {
    public static boolean containsChinese(String str) {
        for (char c : str.toCharArray()) {
            if (c >= 0x4E00 && c <= 0x9FA5)
                return true;
        }
        return false;
    }

    /** 超过长度的字符串截断并以...结尾 */
    public static String limitStringLength(String str, int length) {
        if (str == null || str.length() <= length)
            return str;
        return str.substring(0, length) + "...";
    }

    /** 路径或url中的文件名（含扩展名） */
    public static String getUrlFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** ID3 标签中按 ISO-8859-1 读出的 GB2312 文字重新解码 */
    public static String toGb2312(String str) {
        if (str == null)
            return null;
        for (char c : str.toCharArray()) {
            if (c > 0xFF)
                return str;
        }
        return new String(str.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("GB2312"));
    }
}
