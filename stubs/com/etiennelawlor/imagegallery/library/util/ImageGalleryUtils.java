/* Stand-in for the image-gallery library's ImageGalleryUtils (not served by a registry): the helpers the callers use. */
package com.etiennelawlor.imagegallery.library.util;

import android.content.Context;
import android.content.res.Configuration;

public class ImageGalleryUtils {

    public static boolean isInLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
