/*
 * Content URI of the scan_info table; ProviderConfig.setAuthority rebuilds it.
 */
package com.cyroza.engine.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ScanInfoTable implements BaseColumns {
    public static Uri scanInfoUri = Uri.parse(ProviderConfig.baseUri + "/scan_info");
}
