/*
 * Declares an empty public class in the music interactor package.
 */
package com.talnovex.CleanSpirit.module.music.Interactor;

public class MusicActivityInteractor {
}
