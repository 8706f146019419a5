/*
 * Contract a presenter uses to request stored file data and later detach from it.
 */
package com.talnovex.CleanSpirit.module.other.Interactor;

import android.content.Context;

public interface OtherActivityInteractor {
    void scanVideosPath(Context context);

    void onDestory();
}
