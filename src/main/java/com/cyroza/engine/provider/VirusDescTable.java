/*
 * Content URI of the vir_des table; ProviderConfig.setAuthority rebuilds it.
 */
package com.cyroza.engine.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class VirusDescTable implements BaseColumns {
    public static Uri virDesUri = Uri.parse(ProviderConfig.baseUri + "/vir_des");
}
