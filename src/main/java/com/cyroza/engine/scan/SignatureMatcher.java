/*
 * Looks up a previously cached AvAppInfo by the file path of the one given.
 */
package com.cyroza.engine.scan;

import com.cyroza.engine.content.AvAppInfo;

import java.util.HashMap;

public final class SignatureMatcher {
    private final HashMap cache;

    public SignatureMatcher(HashMap pathToCachedInfo) {
        this.cache = pathToCachedInfo;
    }

    public AvAppInfo match(AvAppInfo info) {
        // A null map gives null, as does a path with no entry.
        return cache == null ? null : (AvAppInfo) cache.get(info.getPath());
    }
}
