/*
 * Content URI of the scan_cache table; ProviderConfig.setAuthority rebuilds it.
 */
package com.cyroza.engine.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ScanCacheTable implements BaseColumns {
    public static Uri scanCacheUri = Uri.parse(ProviderConfig.baseUri + "/scan_cache");
}
