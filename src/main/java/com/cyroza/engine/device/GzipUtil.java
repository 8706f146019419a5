/*
 * Compresses a byte array into gzip format in memory and returns the compressed bytes.
 */
package com.cyroza.engine.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩
 */
public final class GzipUtil
{
    /**
     * GZIP压缩
     *
     * @param  content 将要压缩的内容
     * @return 压缩后的内容
     */
    public static byte[] gzip(byte[] content)
    {
        byte[] byzip = content;
        do
        {
            // Null or empty input is returned as the same reference, uncompressed.
            if (content == null || content.length == 0)
            {
                break;
            }

            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            do
            {
                try
                {
                        GZIPOutputStream gzipStream = new GZIPOutputStream(bytesOut);
                        gzipStream.write(content);
                        // close must run before toByteArray, because it writes the remaining
                        // compressed data and the gzip trailer. On IOException the trace is
                        // printed and the bytes buffered so far are returned.
                        gzipStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            while (false);

            byzip = bytesOut.toByteArray();
        }
        while (false);
        return byzip;
    }
}
