/*
 * Holds the provider authority and base URI that the four table classes build their URIs from, and
 * moves all of them to a new authority at once.
 */
package com.cyroza.engine.provider;

import android.net.Uri;
import android.text.TextUtils;

public final class ProviderConfig {

    // 四张表的内容提供者URI前缀
    public static String authority = "com.cyroza.engine.security.AVLprovider";
    public static String baseUri = "content://" + authority;

    /**
     * 修改本地四张表的内容提供者URI
     */
    public static void setAuthority(String newAuthority) {
        // 空值不执行
        if (TextUtils.isEmpty(newAuthority)) {
            return;
        }
        // The suffix is always appended, so "x" becomes "x.AVLprovider". baseUri must be rebuilt
        // before the table URIs that are derived from it.
        authority = newAuthority + ".AVLprovider";
        baseUri = "content://" + authority;
        ScanCacheTable.scanCacheUri = Uri.parse(baseUri + "/scan_cache");
        WhiteListTable.whiteListUri = Uri.parse(baseUri + "/white_list");
        VirusDescTable.virDesUri = Uri.parse(baseUri + "/vir_des");
        ScanInfoTable.scanInfoUri = Uri.parse(baseUri + "/scan_info");
    }

}
