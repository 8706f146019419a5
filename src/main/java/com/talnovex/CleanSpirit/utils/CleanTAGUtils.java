/*
 * Ignoring case, a path counts if it contains cache anywhere or ends in .log, .tmp or .temp.
 */
package com.talnovex.CleanSpirit.utils;

/**
 * 根据路径上的清理标记（缓存、日志、临时文件）判断文件是否建议清理
 */
public class CleanTAGUtils {
    public static boolean isCleanCleanTAG(String path) {
        String p = path.toLowerCase();
        return p.contains("cache") || p.endsWith(".log") || p.endsWith(".tmp") || p.endsWith(".temp");
    }
}
