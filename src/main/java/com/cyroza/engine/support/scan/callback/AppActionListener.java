package com.cyroza.engine.support.scan.callback;

import com.cyroza.engine.content.AvAppInfo;

/**
 * Callbacks for ignoring an app and for confirming its uninstall, with or without its source.
 */
public interface AppActionListener {
    void onIgnore();

    boolean confirmUninstall(AvAppInfo info);

    boolean confirmUninstallWithSource(AvAppInfo info);
}
