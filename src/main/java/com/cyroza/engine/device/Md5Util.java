/*
 * Computes MD5 digests of strings as uppercase hex. md5Hex encodes the whole digest, and md5Half
 * calls it and keeps only the middle part.
 */
package com.cyroza.engine.device;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要编码
 */
public final class Md5Util
{
    final private static char HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 计算字符串的MD5摘要及其16进制格式的摘要信息
     * 返回结果为大写格式
     */
    public static String md5Hex(String s)
    {
        String r = "";
        final int l = 2;
        // The input is hashed as bytes in the default charset and must not be null. If MD5 is
        // unavailable, the stack trace is printed and an empty string is returned.
        do
        {
            try
            {
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                mdInst.update(s.getBytes(Charset.defaultCharset()));
                byte[] md = mdInst.digest();
                if (md == null)
                {
                    break;
                }

                StringBuilder sb = new StringBuilder(md.length * l);
                for (int i = 0; i < md.length; i++)
                {
                    // Each byte gives two characters, high nibble first, so the 16-byte digest
                    // becomes 32 characters; for example, byte 0x3C gives 3C.
                    sb.append(HEX_DIGITS[(md[i] & 0xf0) >>> 4]);
                    sb.append(HEX_DIGITS[md[i] & 0x0f]);
                }

                r = sb.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }
        while (false);
        return r;
    }

    /**
     * 取得字符串MD5摘要HEX格式的中间16位字符
     */
    public final static String md5Half(String s)
    {
        String r = md5Hex(s);
        do
        {
            if (TextUtils.isEmpty(r))
            {
                break;
            }

            // Keeps characters 8 through 23, the middle 16 of the 32-character hex. An empty
            // result from md5Hex is returned as is.
            r = r.substring(8, 24);
        }
        while (false);
        return r;
    }
}
