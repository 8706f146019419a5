/*
 * Static entry points that share one CertWhitelist instance. Call loadWhitelist first, or
 * isWhitelisted returns false.
 */
package com.cyroza.engine.security.roots;

import com.cyroza.engine.content.AvAppInfo;

public final class WhitelistFacade {
    static final CertWhitelist whitelist = new CertWhitelist();

    public static void loadWhitelist() {
        whitelist.loadWhitelist();
    }

    public static boolean isWhitelisted(AvAppInfo info) {
        return whitelist.isWhitelisted(info);
    }
}
