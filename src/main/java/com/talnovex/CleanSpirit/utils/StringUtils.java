/*
 * Small string helpers for CJK detection, truncation, file names from paths and re-decoding
 * mis-read GB2312 text.
 */
package com.talnovex.CleanSpirit.utils;

import java.nio.charset.Charset;

public class StringUtils {
    public static boolean containsChinese(String str) {
        for (char c : str.toCharArray()) {
            // Only the basic CJK Unified Ideographs range counts; CJK punctuation and extension
            // characters fall outside it.
            if (c >= 0x4E00 && c <= 0x9FA5)
                return true;
        }
        return false;
    }

    /** 超过长度的字符串截断并以...结尾 */
    public static String limitStringLength(String str, int length) {
        if (str == null || str.length() <= length)
            return str;
        // The ellipsis is added on top of length, so ("abcdef", 4) gives "abcd...", which is 7
        // characters.
        return str.substring(0, length) + "...";
    }

    /** 路径或url中的文件名（含扩展名） */
    public static String getUrlFileName(String url) {
        // No '/' gives the whole string, a trailing '/' gives an empty name, and any query is
        // kept: "a/b.png?x=1" gives "b.png?x=1".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** 按 ISO-8859-1 读出的 GB2312 标签文字重新解码；已是其他字符的文字原样返回 */
    public static String toGb2312(String str) {
        Charset latin = Charset.forName("ISO-8859-1");
        // canEncode is true only when every char fits ISO-8859-1, so text already holding wider
        // characters is returned as is. getBytes then recovers the original bytes one per char,
        // and plain ASCII comes back unchanged because GB2312 keeps ASCII.
        if (str == null || !latin.newEncoder().canEncode(str))
            return str;
        return new String(str.getBytes(latin), Charset.forName("GB2312"));
    }
}
