/*
 * Callbacks the music service sends the UI: current track index, completion, pause, exit, stop
 * finished, and position against duration. Stub is a plain local Binder that returns itself from
 * asBinder and handles no transactions.
 */
package com.talnovex.CleanSpirit.module.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls from MusicPlayService back to the music screen (same process).
 */
public interface ICallbackUI extends IInterface {
    void onIsPlaying(int num) throws RemoteException;

    void onCompletion() throws RemoteException;

    void onExit() throws RemoteException;

    void onStopOver() throws RemoteException;

    void onTime(int position, int duration) throws RemoteException;

    void onPause() throws RemoteException;

    abstract class Stub extends Binder implements ICallbackUI {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
