package com.cyroza.engine.support.scan.core.loader;

/**
 * Package-private holder of the DisplayOptions that AppInfoLoader hands out.
 */
public final class LoaderConfig {
    final DisplayOptions displayOptions;

    LoaderConfig(DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }
}
