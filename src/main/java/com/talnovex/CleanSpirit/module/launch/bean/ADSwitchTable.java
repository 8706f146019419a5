/*
 * A Bmob-stored record holding one boolean flag, false unless set through the constructor or the
 * setter.
 */
package com.talnovex.CleanSpirit.module.launch.bean;

import cn.bmob.v3.BmobObject;

public class ADSwitchTable extends BmobObject {
    boolean adSwitch = false;

    public ADSwitchTable(boolean adSwitch){
        this.adSwitch = adSwitch;
    }

    public boolean isAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(boolean adSwitch) {
        this.adSwitch = adSwitch;
    }
}
