/*
 * Collects the icon and name views for an IconRequest; a view that is never set stays null.
 */
package com.cyroza.engine.core.resolve.impl.icon;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class IconRequestBuilder {
    private ImageView iconView;
    private TextView infoView;

    public IconRequestBuilder setIconView(ImageView iconView) {
        this.iconView = iconView;
        return this;
    }

    /**
     * Ignores its argument and returns the builder unchanged, so it has no effect on the built
     * request.
     */
    public IconRequestBuilder setTarget(View target) {
        return this;
    }

    public IconRequestBuilder setInfoView(TextView infoView) {
        this.infoView = infoView;
        return this;
    }

    public IconRequest build() {
        return new IconRequest(iconView, infoView);
    }
}
