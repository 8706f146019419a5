/*
 * Immutable pair of views for IconLoader, made through IconRequestBuilder; the name view may be
 * null, but the icon view can't be, since loadIcon always uses it.
 */
package com.cyroza.engine.core.resolve.impl.icon;

import android.widget.ImageView;
import android.widget.TextView;

public final class IconRequest {
    final ImageView iconView;
    final TextView infoView;

    IconRequest(ImageView iconView, TextView infoView) {
        this.iconView = iconView;
        this.infoView = infoView;
    }
}
