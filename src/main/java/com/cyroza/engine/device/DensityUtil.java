/*
 * Converts dp to whole pixels, rounding to nearest: 10dp at density 1.5 gives 15.5, which
 * truncates to 15.
 */
package com.cyroza.engine.device;

import android.content.Context;

public final class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
