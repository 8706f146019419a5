/*
 * Fills an icon view and an optional name view for a scan result, caching the loaded icon on the
 * AvAppInfo so that later loads reuse it. Files get their icon from the APK at their path,
 * installed apps from the package manager. When neither gives one, the default icon and label from
 * AppInfoLoader's display options are used, if there are any.
 */
package com.cyroza.engine.core.resolve.impl.icon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.cyroza.engine.apk.info.ApkInfoReader;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.device.BitmapUtil;
import com.cyroza.engine.support.scan.core.loader.AppInfoLoader;
import com.cyroza.engine.support.scan.core.loader.DisplayOptions;

public final class IconLoader {
    private static final IconLoader instance = new IconLoader();

    public static IconLoader getInstance() {
        return instance;
    }

    public void load(AvAppInfo info, IconRequest request) {
        loadIcon(info, request.iconView);
        if (request.infoView != null) {
            DisplayOptions options = AppInfoLoader.getInstance().getDisplayOptions();
            String name = info.isFile() ? info.getFileName() : info.getAppName();
            // Files show their file name and apps their app name; with no name the fail label is
            // shown, or null when there are no display options.
            request.infoView.setText(name != null ? name : options == null ? null : options.failLabel);
        }
    }

    public void loadIcon(AvAppInfo info, ImageView view) {
        // Loads only while no icon is cached; a failed lookup leaves the icon null, so it is tried
        // again on the next load.
        if (info.getIcon() == null) {
            Context context = view.getContext();
            try {
                // An app that isn't installed throws NameNotFoundException, which is swallowed and
                // leads to the default icon below.
                info.setIcon(info.isFile() ? new ApkInfoReader(context).loadIcon(info.getPath())
                        : BitmapUtil.drawableToBitmap(context.getPackageManager().getApplicationIcon(info.getPackageName())));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (info.getIcon() != null) {
            view.setImageBitmap(info.getIcon());
        } else {
            DisplayOptions options = AppInfoLoader.getInstance().getDisplayOptions();
            // With no display options the view keeps whatever image it had.
            if (options != null) {
                view.setImageDrawable(options.iconDrawable);
            }
        }
    }
}
