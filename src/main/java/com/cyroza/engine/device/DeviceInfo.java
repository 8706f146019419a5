/*
 * Reads device identifiers: the hardware serial, the IMEI through TelephonyManager, and ANDROID_ID
 * from secure settings. Each getter returns a lowercase string and falls back to an empty string,
 * never null, when the value is unavailable. lowerOrEmpty does this normalization for all three.
 */
package com.cyroza.engine.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息基础类
 */
public final class DeviceInfo
{
    /**
     * 获取设备硬件序列号
     * API 9 以下平台不支持硬件序列号
     * 该项获取值全为小写
     *
     * @return 返回硬件序列号
     */
    public static String getSerial()
    {
        String rt = "";
        do
        {
            int sdk = Build.VERSION.SDK_INT;
            // Build.SERIAL exists from API level 9, so older platforms return the empty string.
            if (sdk < 9)
            {
                break;
            }

            final String serial = Build.SERIAL;
            rt = lowerOrEmpty(serial);
        }
        while (false);
        return rt;
    }

    /**
     * 获取IMEI号-取访问系统服务的Manager方式
     * 该项获取值全为小写
     *
     * @return IMEI字符串
     */
    public static String getImei(Context context)
    {
        String rt = "";
        do
        {
            if (context == null)
            {
                break;
            }

            // If READ_PHONE_STATE has not been granted to the caller or to this app, the query is
            // skipped and the result is empty.
            int permission = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
            if (permission != PackageManager.PERMISSION_GRANTED)
            {
                break;
            }

            String strImei = "";
            // Any exception, such as a missing service or a SecurityException, is swallowed and
            // leaves strImei empty. A null device id is also turned into an empty string by
            // lowerOrEmpty.
            try
            {
                Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
                TelephonyManager manager = (TelephonyManager) service;
                strImei = manager.getDeviceId();
            }
            catch (Exception e)
            {
            }

            rt = lowerOrEmpty(strImei);
        }
        while (false);
        return rt;
    }

    /**
     * 获取非空字符串或小写字符串
     *
     * @return 为空则返回空字符串，否则返回小写字符串
     */
    private static String lowerOrEmpty(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            return "";
        }
        // Lowercases using the device's default locale.
        return text.toLowerCase();
    }

    /**
     * 获取ANDROID_ID值
     * 该项获取值全为小写
     *
     * @param context 上下文
     * @return 返回ANDROID_ID值
     */
    public static String getAndroidId(Context context)
    {
        String rt = "";
        do
        {
            if (context == null)
            {
                break;
            }

            final ContentResolver resolver = context.getContentResolver();
            final String valueId = "android_id";
            rt = Settings.Secure.getString(resolver, valueId);
            // A null value read from settings becomes an empty string here.
            rt = lowerOrEmpty(rt);
        }
        while (false);
        return rt;
    }
}
