/*
 * Builds a LoaderConfig; useDefaults sets options with a null label and icon, displayOptions
 * replaces them, and whichever runs later wins.
 */
package com.cyroza.engine.support.scan.core.loader;

import android.content.Context;

public final class LoaderConfigBuilder {
    private DisplayOptions displayOptions;

    public LoaderConfigBuilder(Context context) {
    }

    public LoaderConfigBuilder useDefaults() {
        displayOptions = new DisplayOptions(null, null);
        return this;
    }

    public LoaderConfigBuilder displayOptions(DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    /**
     * With neither call made, the config holds null options, and AppInfoLoader.getDisplayOptions
     * then returns null.
     */
    public LoaderConfig build() {
        return new LoaderConfig(displayOptions);
    }
}
