/*
 * Singleton holding the LoaderConfig passed to init; getDisplayOptions returns that config's
 * options.
 */
package com.cyroza.engine.support.scan.core.loader;

public final class AppInfoLoader {
    private static final AppInfoLoader instance = new AppInfoLoader();
    private LoaderConfig config;

    public static AppInfoLoader getInstance() {
        return instance;
    }

    /**
     * A later call replaces the config.
     */
    public void init(LoaderConfig config) {
        this.config = config;
    }

    public DisplayOptions getDisplayOptions() {
        // Null before init, or when the config was built without options.
        return config == null ? null : config.displayOptions;
    }
}
