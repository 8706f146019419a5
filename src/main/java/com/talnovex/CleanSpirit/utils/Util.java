/*
 * Encodes a Bitmap as PNG bytes and can recycle it afterwards.
 */
package com.talnovex.CleanSpirit.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored. Recycling happens only after compress
        // has written every byte, and the bitmap cannot be drawn afterwards.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
            bmp.recycle();
        return output.toByteArray();
    }
}
