/*
 * Event carrying a single int count, set once and read by getNum.
 */
package com.talnovex.CleanSpirit.module.music.bean;

public class ScanMusicNumEvent {
    private int num;

    public ScanMusicNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
