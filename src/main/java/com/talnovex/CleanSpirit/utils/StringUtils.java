package com.talnovex.CleanSpirit.utils;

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
}
