/*
 * Empty marker event, posted after the scanned music list is saved.
 */
package com.talnovex.CleanSpirit.module.music.bean;

public class RefreshMusicsEvent {
    //刷新本地音乐信息列表事件
}
