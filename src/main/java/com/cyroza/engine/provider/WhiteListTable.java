/*
 * Content URI of the white_list table; ProviderConfig.setAuthority rebuilds it.
 */
package com.cyroza.engine.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WhiteListTable implements BaseColumns {
    public static Uri whiteListUri = Uri.parse(ProviderConfig.baseUri + "/white_list");
}
