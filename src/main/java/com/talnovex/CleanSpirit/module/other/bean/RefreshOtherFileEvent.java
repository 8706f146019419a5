/*
 * Declares an empty event type that carries no data.
 */
package com.talnovex.CleanSpirit.module.other.bean;

public class RefreshOtherFileEvent {

    public RefreshOtherFileEvent(){

    }
}
