/*
 * Event class with no fields; receivers react to its type alone.
 */
package com.talnovex.CleanSpirit.module.appCache.bean;

public class RefreshAppCacheEvent {
}
