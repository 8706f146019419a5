/*
 * Empty marker event that HomeWatcherReceiver posts on the EventBus.
 */
package com.talnovex.CleanSpirit.module.receive.event;

public class HomeEvent {
}
