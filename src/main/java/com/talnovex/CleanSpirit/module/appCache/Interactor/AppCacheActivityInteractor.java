/*
 * Interactor contract with one call that starts a scan and one for teardown.
 */
package com.talnovex.CleanSpirit.module.appCache.Interactor;

public interface AppCacheActivityInteractor {

    void onDestroy();

    void scanAppList();
}
