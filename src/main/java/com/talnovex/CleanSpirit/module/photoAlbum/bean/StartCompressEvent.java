/*
 * Declares an empty event type with only a no-argument constructor.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.bean;

public class StartCompressEvent {

    public StartCompressEvent(){}
}
