/*
 * Callback interface: onRemove receives one AvAppInfo, and onClear takes no arguments.
 */
package com.cyroza.engine.core.resolve.listener;

import com.cyroza.engine.content.AvAppInfo;

public interface ResolveListener {
    void onRemove(AvAppInfo info);

    void onClear();
}
