/*
 * Mutable state for one update run: flags for which parts to update and, for the engine and the
 * signature library each, the package's MD5, URL, local path, version and size, plus the owning
 * updater.
 */
package com.cyroza.engine.update;

final class UpdateParams {
    final EngineUpdater updater;
    boolean engineUpdate;
    boolean siglibUpdate;
    String engineMd5;
    String engineUrl;
    String enginePath;
    String engineVersion;
    long engineSize;
    String siglibMd5;
    String siglibUrl;
    String siglibPath;
    String siglibVersion;
    String siglibFileType;
    long siglibSize;

    UpdateParams(EngineUpdater updater) {
        this.updater = updater;
    }
}
