/*
 * Builds a payment request signature from a sorted parameter map and the fixed key held in
 * API_KEY.
 */
package com.talnovex.CleanSpirit.utils;

import com.cyroza.engine.device.Md5Util;

import java.util.Map;
import java.util.SortedMap;

public class PayCommonUtil {
    private static final String API_KEY = "YOUR_WECHAT_API_KEY";

    /**
     * 微信支付签名: 参数按名排序拼成 k=v&，末尾加 key=商户密钥，MD5 后大写
     */
    public static String createSign(String characterEncoding, SortedMap<String, Object> parameters) {
        // Entries come in the map's key order. Null or empty values and the sign and key entries
        // are left out, and each kept pair ends with '&', so {b=2, a=1, sign=x} gives
        // "a=1&b=2&key=" followed by API_KEY before hashing.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            Object v = entry.getValue();
            if (v != null && !"".equals(v) && !"sign".equals(entry.getKey()) && !"key".equals(entry.getKey())) {
                sb.append(entry.getKey()).append("=").append(v).append("&");
            }
        }
        sb.append("key=").append(API_KEY);
        return Md5Util.md5Hex(sb.toString()).toUpperCase();
    }
}
