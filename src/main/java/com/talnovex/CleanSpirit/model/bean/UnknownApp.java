/*
 * Bmob record naming an app by name and package, with a report count that starts at 1 and grows by
 * one on each addReportNum call.
 */
package com.talnovex.CleanSpirit.model.bean;

import cn.bmob.v3.BmobObject;

public class UnknownApp extends BmobObject {
    private String appName;
    private String packageName;
    private Integer reportNum;

    public UnknownApp(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
        this.reportNum = 1;
    }

    public void addReportNum() {
        reportNum++;
    }
}
