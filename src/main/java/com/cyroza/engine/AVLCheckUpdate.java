/*
 * Copies an update status from the update layer into an object of public fields for host
 * callbacks. Engine fields come from engineUpdate and engineVersion, virus library fields from the
 * siglib ones. A null status gives null, not an empty object.
 */
package com.cyroza.engine;

import com.cyroza.engine.update.UpdateStatus;

public final class AVLCheckUpdate {
    public int engine_update;
    public int virusLib_update;
    public String engine_version;
    public String virusLib_version;

    public static AVLCheckUpdate castFormAAVLCheckUpdate(UpdateStatus status) {
        if (status == null) {
            return null;
        }
        AVLCheckUpdate checkUpdate = new AVLCheckUpdate();
        checkUpdate.engine_update = status.engineUpdate;
        checkUpdate.virusLib_update = status.siglibUpdate;
        checkUpdate.engine_version = status.engineVersion;
        checkUpdate.virusLib_version = status.siglibVersion;
        return checkUpdate;
    }
}
