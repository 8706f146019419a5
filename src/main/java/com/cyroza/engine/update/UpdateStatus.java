package com.cyroza.engine.update;

/**
 * Public result handed to onResult: update flags, versions and package sizes for the engine and
 * the signature library.
 */
public final class UpdateStatus {
    public int engineUpdate;
    public int siglibUpdate;
    public String engineVersion;
    public String siglibVersion;
    public long engineSize;
    public long siglibSize;
}
