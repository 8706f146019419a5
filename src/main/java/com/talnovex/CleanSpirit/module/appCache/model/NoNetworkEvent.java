package com.talnovex.CleanSpirit.module.appCache.model;

/**
 * 网络连接丢失事件
 */
public class NoNetworkEvent {
}
