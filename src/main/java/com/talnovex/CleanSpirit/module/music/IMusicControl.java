/*
 * Calls the music screen makes on the service: register or drop one UI callback, play by index,
 * query state, pause, resume, stop before a delete, set play type, stop the service and refresh
 * the list. Stub attaches itself under its descriptor, so asInterface returns that same object.
 * asInterface returns null for a null binder or one with no local interface under this descriptor.
 */
package com.talnovex.CleanSpirit.module.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Control of MusicPlayService from the music screen, handed over as the service's binder (same process).
 */
public interface IMusicControl extends IInterface {
    void registerCallbackUI(ICallbackUI callbackUI) throws RemoteException;

    void unregisterCallbackUI() throws RemoteException;

    void play(int num) throws RemoteException;

    void isPlaying() throws RemoteException;

    void suspend() throws RemoteException;

    void resume() throws RemoteException;

    void stopForDelete() throws RemoteException;

    void setPlayType(int playType) throws RemoteException;

    void stopService() throws RemoteException;

    void refreshList() throws RemoteException;

    abstract class Stub extends Binder implements IMusicControl {
        private static final String DESCRIPTOR = "com.talnovex.CleanSpirit.module.music.IMusicControl";

        public Stub() {
            // Registering here is what lets queryLocalInterface(DESCRIPTOR) return this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicControl asInterface(IBinder binder) {
            return binder == null ? null : (IMusicControl) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
